/*
 * Previews a saved profile and routes to the screens that work on it. The Annotation from
 * "BUNDLE_PROFILE" backs an ElementChain and a SketchView. The view is refitted whenever the
 * drawing's height changes and reloaded from the controller on every resume, so edits made in the
 * draw or measurement screens show on return. Buttons open ProfilesDrawActivity,
 * ProfilesEditMeasurementsActivity (only once onModesChanged has set editEnabled) or a new project
 * built from this single profile, and a note button swaps the drawing for an EditText. The Done
 * item's visibility doubles as the note-editing flag, and leaving note editing saves the note
 * through ProjectRepository, replacing profile with the saved copy.
 */
package ch.obralix.garnoto.ui.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import app.data.Annotation;
import app.data.ProjectRepository;
import app.data.Sheet;
import app.export.TokenType;
import app.garnoto.labels.SketchView;
import app.ui.layout.ElementChain;

import ch.obralix.garnoto.fragments.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ProfilesPreviewActivity extends AppCompatActivity
        implements View.OnClickListener, SketchView.OnModesChangedListener {

    public ElementChain profileController;
    public SketchView drawView;
    public RelativeLayout waitScreen;
    public RelativeLayout drawingContainer;
    public Button drawButton;
    public Button editButton;
    public Button projectButton;
    public Button noteButton;
    public EditText noteEditText;
    /**
     * Set only by the SketchView's mode callback; the edit button starts the measurement screen
     * only while it is true.
     */
    public boolean editEnabled = false;
    public MenuItem doneMenuItem;
    /**
     * previousHeight starts at 0, so the first layout pass with a nonzero height always triggers a
     * zoom to fit.
     */
    public int previousHeight;
    public int measuredHeight;

    public Annotation profile= null;

    @Override
    public void onModesChanged(boolean enabled, boolean endDimension) {
        editEnabled = enabled;
    }

    /**
     * Shows the wait screen before closing and slides the activity out to the right; waitScreen is
     * still null when onCreate finishes early with no profile.
     */
    @Override
    public void finish() {
        if (waitScreen != null)
            waitScreen.setVisibility(View.VISIBLE);

        super.finish();
        overridePendingTransition(R.anim.slide_activity_in_from_left, R.anim.slide_activity_out_to_right);
    }

    /**
     * Edit needs at least two points with the last not a RADIUS_END_NODE, so a one-point profile,
     * or one ending on a radius end node, leaves it disabled. Project follows getComplete, and the
     * note button looks pressed whenever a note is stored.
     */
    public final void updateButtons() {

        if (profile == null) {
            finish();
        }
        editButton   .setEnabled(profile.points.size() >= 2 && profile.points.getLast().kind != TokenType.RADIUS_END_NODE);
        projectButton.setEnabled(profile.getComplete());
        noteButton.setPressed(profile.note != null);
    }

    /**
     * The drawing container is made INVISIBLE rather than GONE, so it keeps its space while the
     * editor is shown. Showing or hiding doneMenuItem is what onOptionsItemSelected reads to
     * decide which way to toggle, so the menu must exist before this runs.
     */
    public final void setNoteEditing(boolean enabled) {
        if (enabled) {
            noteEditText.setText(profile.note != null ? profile.note : "");
            // Puts the cursor after the existing text.
            noteEditText.setSelection(noteEditText.getText().length());
            noteEditText.setVisibility(View.VISIBLE);
            drawingContainer.setVisibility(View.INVISIBLE);
            doneMenuItem.setVisible(true);
            noteButton.setActivated(true);
            noteEditText.requestFocus();
        } else {
            noteEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
            noteEditText.setVisibility(View.INVISIBLE);
            drawingContainer.setVisibility(View.VISIBLE);
            noteButton.setActivated(false);
            doneMenuItem.setVisible(false);

            // Save note
            String s = noteEditText.getText().toString();
            // An empty note is stored as null, which makes updateButtons drop the note button's
            // pressed state.
            profile.note = s.length() != 0 ? s : null;
            // The repository's saved copy replaces the local profile.
            profile = ProjectRepository.getInstance().saveProfile(profile);

        }
        updateButtons();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profiles_preview);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(false);
        }

        this.profile = (Annotation)this.getIntent().getSerializableExtra("BUNDLE_PROFILE");

        // Close activity if no profile was passed
        if (profile == null) {
            finish();
            return;
        }

        // set the title
        if (actionBar != null) {
            String title = this.profile.label;
            if (title == null) {
                title = this.getResources().getString(R.string.unnamed_profile);
            }
            actionBar.setTitle(title);
        }

        this.profileController = new ElementChain(this, this.profile);
        this.drawView = new SketchView(this, this.profileController);
        // The first draw happens here, before the view is added; later refreshes come from
        // onResume.
        this.drawView.refresh(false, true, false);

        waitScreen = (RelativeLayout) findViewById(R.id.wait_screen);

        // add drawView to container
        drawingContainer = (RelativeLayout) findViewById(R.id.activity_profiles_preview_container_for_drawinglayout);
        drawingContainer.addView(this.drawView);

        noteEditText = (EditText) findViewById(R.id.activity_profiles_preview_note_ET);

        ViewTreeObserver viewTreeObserver = drawView.getViewTreeObserver();

        // Zoom to fit whenever the drawing's height changes
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                measuredHeight = drawView.getMeasuredHeight();
                // Only a change refits. Example: heights 0, 1200, 1200, 800 over four passes zoom
                // on the second and fourth pass only, each time with the 0.9f factor.
                if (previousHeight != measuredHeight) {
                    drawView.zoomToFit(0.9f);
                    previousHeight = measuredHeight;
                }
            }
        });

        drawButton = (Button) findViewById(R.id.activity_profiles_preview_draw_BT);
        drawButton.setOnClickListener(this);
        editButton = (Button) findViewById(R.id.activity_profiles_preview_edit_BT);
        editButton.setOnClickListener(this);
        projectButton = (Button) findViewById(R.id.activity_profiles_preview_project_BT);
        projectButton.setOnClickListener(this);
        noteButton = (Button) findViewById(R.id.activity_profiles_preview_note_BT);
        noteButton.setOnClickListener(this);
        // Initial button states; onResume recomputes them after reloading.
        updateButtons();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_done, menu);
        doneMenuItem = menu.findItem(R.id.action_done);
        // Done starts hidden and only appears while a note is being edited.
        doneMenuItem.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        super.onOptionsItemSelected(item);

        // Handle item selection
        int id = item.getItemId();
        if (id == android.R.id.home) {
            this.finish();
        } else if (id == R.id.action_done) {
            // Done is only visible during note editing, so selecting it ends editing and saves the
            // note.
            setNoteEditing(!doneMenuItem.isVisible());
        }
        return true;
    }

    @Override
    public void onResume() {

        super.onResume();

        // Close activity if no profile is set
        if(profile == null)
            this.finish();

        else {
            // The reloaded profile replaces the field, picking up changes made in the draw or
            // measurement screens.
            this.profile = this.profileController.reloadProfile();
            this.drawView.refresh(false, true, false);
            this.updateButtons();
        }
    }


    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.activity_profiles_preview_edit_BT:
                if (editEnabled) {
                    // go to edit measurement
                    Intent intent = new Intent(this, ProfilesEditMeasurementsActivity.class);
                    intent.putExtra("BUNDLE_PROFILE", this.profile);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_activity_in_from_right, R.anim.slide_activity_out_to_left);
                }
                break;
            case R.id.activity_profiles_preview_project_BT:
                // An incomplete profile only gets an alert; updateButtons normally keeps this
                // button disabled in that state.
                if (!this.profile.getComplete()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Ooops!");
                    builder.setMessage("The Profiles measurement are not yet set!");
                    builder.setPositiveButton("ok", null);
                    builder.show();
                    break;
                }

                ProjectRepository repo = ProjectRepository.getInstance();
                // The project is built from a one-element list holding this profile and passed on
                // as "BUNDLE_PROJECT".
                ArrayList<Annotation> profiles = new ArrayList<>();
                if (this.profile != null) {
                    profiles.add(this.profile);
                }
                Sheet project = repo.createProjectFromProfiles(profiles);

                Intent intentProfiles = new Intent(this, ProjectDetailsActivity.class);
                intentProfiles.putExtra("BUNDLE_PROJECT", project);
                startActivity(intentProfiles);
                overridePendingTransition(R.anim.slide_activity_in_from_right, R.anim.slide_activity_out_to_left);

                break;
            case R.id.activity_profiles_preview_draw_BT:
                // go to draw profile
                Intent intentDraw = new Intent(this, ProfilesDrawActivity.class);
                intentDraw.putExtra("BUNDLE_PROFILE", this.profile);
                startActivity(intentDraw);
                overridePendingTransition(R.anim.slide_activity_in_from_right, R.anim.slide_activity_out_to_left);

                // Clear the cached state of the shared instance
                ImageLoader.getInstance().clearDiskCache();
                ImageLoader.getInstance().clearMemoryCache();
                break;

            case R.id.activity_profiles_preview_note_BT:
                // Only opens the editor; closing it goes through the Done menu item.
                if (noteEditText.getVisibility() != View.VISIBLE) {
                    setNoteEditing(true);
                }
                break;
        }
    }
}
