/*
 * Lets the user draw a profile. The Annotation passed as "BUNDLE_PROFILE" feeds an ElementChain,
 * and a SketchView in the drawing container displays it. Toggle buttons switch between line and
 * radius input, and an undo button removes the last element. The SketchView reports mode changes
 * through onModesChanged, which sets the Next item, the radius button and the hint views. Next
 * opens ProfilesEditMeasurementsActivity, while Back and Up open SnapshotActivity for a result and
 * only leave once it returns RESULT_OK; the wait screen shown for each of these starts is hidden
 * again in onResume.
 */
package ch.obralix.garnoto.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import app.data.Annotation;
import app.data.ProjectRepository;
import app.ui.group.BaseFragment;
import app.garnoto.labels.SketchView;
import app.ui.layout.ElementChain;

import ch.obralix.garnoto.fragments.R;

public class ProfilesDrawActivity extends AppCompatActivity
        implements View.OnClickListener, SketchView.OnModesChangedListener {

    public ElementChain drawController;
    public SketchView drawView;
    public RelativeLayout drawingContainer;
    public ToggleButton lineButton;
    public ToggleButton radiusButton;
    public Button undoButton;
    public MenuItem nextMenuItem;
    public View tapNextHint;
    public View undoHint;
    public View tapCircleHint;
    public View endingDimensionHint;

    public RelativeLayout waitScreen;

    /**
     * Read from the intent in onCreate; its label sets the title and its folderId picks the
     * profile group when navigating up.
     */
    public Annotation profile = null;
    /**
     * Every mode change first drops back to line mode. Next and the radius button are then enabled
     * only when enabled is true and endDimension is false, and the final branch overrides the
     * earlier setEnabled calls. Example: enabled=true, endDimension=true leaves both disabled,
     * while true/false enables both with the radius button unchecked.
     */
    @Override
    public void onModesChanged(boolean enabled, boolean endDimension) {
        // Next button
        if (nextMenuItem != null) nextMenuItem.setEnabled(false);

        // Radius button
        this.radiusButton.setEnabled(false);
        setRadiusMode(false);
        this.radiusButton.setEnabled(!endDimension);
        this.radiusButton.setChecked(false);
        if (enabled && !endDimension) {
            if (nextMenuItem != null) nextMenuItem.setEnabled(true);
            this.radiusButton.setEnabled(true);
        } else {
            this.radiusButton.setEnabled(false);
        }

        updateHintVisibility();
    }

    /**
     * The next hint shows only with exactly 3 element views outside radius mode, and the undo hint
     * only with exactly 1. The circle and ending-dimension hints follow the view's radiusMode and
     * endDimensionMode flags.
     */
    public final void updateHintVisibility() {
        tapNextHint.setVisibility(drawView.getNumberOfElementViews() == 3 && !drawView.radiusMode ? View.VISIBLE : View.GONE);
        undoHint.setVisibility(drawView.getNumberOfElementViews() == 1 ? View.VISIBLE : View.GONE);
        tapCircleHint.setVisibility(drawView.radiusMode ? View.VISIBLE : View.GONE);
        endingDimensionHint.setVisibility(drawView.endDimensionMode ? View.VISIBLE : View.GONE);
    }

    /**
     * Exactly one of the two toggle buttons ends up checked, matching the mode given to the view,
     * and the hints are recomputed for it.
     */
    public final void setRadiusMode(boolean radius) {
        drawView.setModeRadius(radius);
        lineButton.setChecked(!radius);
        radiusButton.setChecked(radius);
        updateHintVisibility();
    }

    /**
     * Completes the leave that onBackPressed or Up began by starting SnapshotActivity; any result
     * other than RESULT_OK keeps the user on this screen.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // we don't need the data so ignore
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                // Request code 0 comes from Up: the parent is opened on the profiles section,
                // carrying the profile group of this profile's folder.
                case 0:
                    Intent parent = NavUtils.getParentActivityIntent(this);
                    parent.putExtra("SLIDINGMENU_FRAGMENTTYPE", BaseFragment.FragmentType.PROFILES);

                    // Add profile group to intent
                    parent.putExtra("BUNDLE_PROFILEGROUP", ProjectRepository.getInstance().getProfileGroup(this.profile.folderId));

                    NavUtils.navigateUpTo(this, parent);
                    overridePendingTransition(R.anim.slide_activity_in_from_left, R.anim.slide_activity_out_to_right);
                    break;
                // Request code 1 comes from Back, so the default back handling runs only now.
                case 1:
                    super.onBackPressed();
                    overridePendingTransition(R.anim.slide_activity_in_from_left, R.anim.slide_activity_out_to_right);
                default:
                    break;
            }
        }
    }

    /**
     * Defers leaving: SnapshotActivity is started with request code 1 and no transition, and
     * super.onBackPressed runs later from onActivityResult.
     */
    @Override
    public void onBackPressed() {
        waitScreen.setVisibility(View.VISIBLE);
        Intent i = new Intent(this, SnapshotActivity.class);
        i.putExtra("BUNDLE_PROFILE", this.profile);
        startActivityForResult(i, 1);
        overridePendingTransition(0,0);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.activity_profiles_draw_line_BT:
                setRadiusMode(false);
                break;
            case R.id.activity_profiles_draw_radius_BT:
                setRadiusMode(true);
                break;
            case R.id.activity_profiles_draw_undo_BT:
                // Removes the last element through the controller, then redraws the view so the
                // removal shows.
                drawController.deleteLast();
                drawView.refresh(true, false, false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profiles_draw);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(false);
        }
        this.waitScreen = (RelativeLayout) findViewById(R.id.wait_screen);
        tapNextHint = findViewById(R.id.hint_tap_next);
        undoHint = findViewById(R.id.hint_undo);
        tapCircleHint  = findViewById(R.id.hint_tap_circle);
        endingDimensionHint = findViewById(R.id.hint_add_ending_dimension);

        this.profile = (Annotation)getIntent().getSerializableExtra("BUNDLE_PROFILE");
        if (actionBar != null) {
            String title = this.profile.label;
            // A null label falls back to the new-profile title string.
            if (title == null) {
                title = this.getResources().getString(R.string.activity_title_draw_new_profiles);
            }
            actionBar.setTitle(title);
        }
        this.drawController = new ElementChain(this, this.profile);
        this.drawView = new SketchView(this, this.drawController);

        // add drawView to container
        drawingContainer = (RelativeLayout) findViewById(R.id.activity_profiles_draw_container_drawinglayout);
        drawingContainer.addView(this.drawView);

        lineButton = (ToggleButton) findViewById(R.id.activity_profiles_draw_line_BT);
        lineButton.setOnClickListener(this);
        radiusButton = (ToggleButton) findViewById(R.id.activity_profiles_draw_radius_BT);
        radiusButton.setOnClickListener(this);
        // Radius input stays off until onModesChanged enables it.
        radiusButton.setEnabled(false);
        undoButton = (Button) findViewById(R.id.activity_profiles_draw_undo_BT);
        undoButton.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.profiles_draw, menu);

        // nextMenuItem is null until here, so onModesChanged calls made before the menu exists
        // skip the Next item; the view is refreshed only after the item is set.
        this.nextMenuItem = menu.findItem(R.id.action_next);

        drawView.refresh(true, false, false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        super.onOptionsItemSelected(item);

        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_next:
                waitScreen.setVisibility(View.VISIBLE);
                Intent intent = new Intent(this, ProfilesEditMeasurementsActivity.class);
                intent.putExtra("BUNDLE_PROFILE", this.profile);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_activity_in_from_right, R.anim.slide_activity_out_to_left);
                break;
            // Up also goes through SnapshotActivity, with request code 0, and onActivityResult
            // then navigates to the parent.
            case android.R.id.home:
                waitScreen.setVisibility(View.VISIBLE);
                Intent intentBack = new Intent(this, SnapshotActivity.class);
                intentBack.putExtra("BUNDLE_PROFILE", this.profile);
                startActivityForResult(intentBack, 0);
                overridePendingTransition(0,0);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onResume() {

        super.onResume();
        // A non-null nextMenuItem means the menu already exists, so the profile is reloaded and an
        // auto zoom requested only on later resumes, such as returning from the measurements
        // screen. The first draw comes from onCreateOptionsMenu.
        if (this.nextMenuItem != null) {
            this.drawController.reloadProfile();
            this.drawView.autoZoomPending = true;
            this.drawView.refresh(true, false, false);
        }
        // Hides the wait screen shown before another activity was started.
        if (waitScreen != null)
            waitScreen.setVisibility(View.GONE);
    }
}
