/*
 * Exercises three screens reached from MainActivity over a fresh repository.
 * ProfilesPreviewActivity is opened from a profile row. ProjectDetailsActivity is opened by the
 * projects list's add action, together with its profile selection list. The send action checks the
 * rows, then offers a PDF and an XML by e-mail. newProjectDetails opens the projects drawer entry,
 * presses add and builds the details activity from the intent MainActivity started, keeping its
 * controller so later steps can drive its lifecycle. addProfile, type and grantStorage repeat user
 * and system steps, and measuredProfile stores profiles whose creation times set their list order.
 * Results are checked by reading back through ProjectRepository.
 */
package ch.obralix.garnoto.ui.activities;

import static ch.obralix.garnoto.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.NavUtils;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.data.Annotation;
import app.data.ProjectRepository;
import app.data.Reference;
import app.data.Row;
import app.data.Sheet;
import app.export.TokenType;
import app.ui.items.ItemListFragment;
import app.ui.items.ProjectDetailsFragment;
import ch.obralix.garnoto.fragments.R;
import ch.obralix.garnoto.ui.dialogs.ShowProfileSnapshopDialog;
import ch.obralix.garnoto.ui.baseclasses.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Date;

/**
 * Jobs 7, 11 and 14 from the main screen: the profile preview, the project details with the
 * profile selection list, and sending a project.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewAndProjectDetailsTest {

    private ProjectRepository repository;
    private MainActivity main;
    /**
     * Kept so that a test can pause, stop, restart and destroy the same details activity it is
     * working with.
     */
    private ActivityController<ProjectDetailsActivity> detailsController;

    @Before
    public void setUp() throws Exception {
        // File provider roots are cleared as well as the repository, so the send test starts
        // without roots left by an earlier test.
        clearFileProviderRoots();
        repository = freshRepository();
    }

    private void startMain(int drawerEntry) {
        main = startActivity(MainActivity.class);
        openDrawerEntry(main, drawerEntry);
    }

    /** The project details as the "+" of the projects list opens them. */
    private ProjectDetailsActivity newProjectDetails() {
        startMain(R.id.nav_action_draw_project);
        pressToolbarItem(main, R.id.action_add);
        // Robolectric only records the intent MainActivity started, so the details activity is
        // built from that intent here. setup() takes it through create, start and resume.
        detailsController = Robolectric.buildActivity(ProjectDetailsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        idle();
        return detailsController.get();
    }

    /** "+" of the details, the ungrouped profiles, the one at the position ticked, Next. */
    private static void addProfile(ProjectDetailsActivity details, int position) {
        ((Toolbar) details.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu()
                .performIdentifierAction(R.id.action_add, 0);
        idle();
        // profilesFragment is the selection list that add brings up; the visible Next button shows
        // the screen is in selection mode.
        ItemListFragment select = details.profilesFragment;
        assertEquals(View.VISIBLE, details.nextButton.getVisibility());
        // showrootitems opens the profiles that belong to no group. position counts newest first,
        // since measuredProfile spaces out the creation times.
        select.getView().findViewById(R.id.showrootitems).performClick();
        idle();
        tapRow(select.listView, position);
        details.nextButton.performClick();
        idle();
    }

    /** Types into a field and leaves it, so the field loses the focus. */
    private static void type(EditText field, String text) {
        // The field gets the focus first, so that clearFocus below is a real loss of focus; the
        // details save a value on that loss, and setText alone would not save.
        field.requestFocus();
        field.setText(text);
        field.clearFocus();
        idle();
    }

    // -- job 7 --------------------------------------------------------------------------------------

    @Test
    public void previewFromTheProfileRowNoteMeasurementsRedrawAndProject() throws Exception {
        // The profile must be complete, since the project button below has to turn it into a
        // project with one row.
        measuredProfile("Eave", true);
        startMain(R.id.nav_action_draw_profile);
        ItemListFragment profiles = shownFragment(main);
        tapRow(profiles.listView, 0);
        // The preview is started from the intent MainActivity recorded for the tapped row, and its
        // title is the profile's label.
        ProfilesPreviewActivity preview = startActivity(shadowOf(main).getNextStartedActivity());
        assertEquals("Eave", preview.getSupportActionBar().getTitle());

        // the note: opened by its button, saved by Done
        preview.noteButton.performClick();
        assertEquals(View.VISIBLE, preview.noteEditText.getVisibility());
        // The note typed here is only saved when Done is pressed in the toolbar, which also brings
        // the drawing back.
        preview.noteEditText.setText("Front edge");
        ((Toolbar) preview.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu()
                .performIdentifierAction(R.id.action_done, 0);
        assertEquals(View.VISIBLE, preview.drawingContainer.getVisibility());
        assertEquals("Front edge", repository.getProfile(preview.profile.elementId).note);

        preview.editButton.performClick();
        assertEquals(ProfilesEditMeasurementsActivity.class.getName(),
                shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
        preview.drawButton.performClick();
        assertEquals(ProfilesDrawActivity.class.getName(),
                shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
        preview.projectButton.performClick();
        Intent project = shadowOf(preview).getNextStartedActivity();
        assertEquals(ProjectDetailsActivity.class.getName(), project.getComponent().getClassName());
        // The project button has already stored a new project; the intent carries it under
        // BUNDLE_PROJECT and is read back by sheetId, holding one row for the previewed profile.
        Sheet made = repository.getProject(((Sheet) project.getSerializableExtra("BUNDLE_PROJECT")).sheetId);
        assertEquals(1, made.rows.size());
    }

    // -- job 11 -------------------------------------------------------------------------------------

    @Test
    public void projectDetailsNameRowsFromTheSelectListValuesMaterialAndDelete() throws Exception {
        measuredProfile("Eave", true);
        // Ridge is saved after Eave, so it is newer and comes first in the list, and it is not
        // complete.
        measuredProfile("Ridge", false);
        Reference steel = new Reference();
        steel.refName = "Steel";
        repository.saveMaterial(steel);
        ProjectDetailsActivity details = newProjectDetails();
        ProjectDetailsFragment fragment = details.detailsFragment;
        Long id = fragment.project.sheetId;

        type(fragment.nameEdit, "Garage");
        assertEquals("Garage", repository.getProject(id).title);
        // Sending stays disabled while the project has no rows.
        assertFalse(details.sendEmailButton.isEnabled());

        // only complete profiles can be ticked; Next adds a copy of each as a row
        ((Toolbar) details.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu()
                .performIdentifierAction(R.id.action_add, 0);
        idle();
        ItemListFragment select = details.profilesFragment;
        // The group row counts both profiles, complete or not, so it shows 2.
        assertEquals("2", ((TextView) select.getView().findViewById(R.id.row_groups_number_of_items_TV)).getText());
        select.getView().findViewById(R.id.showrootitems).performClick();
        idle();
        // Next stays disabled until a complete profile is ticked: ticking Ridge at position 0
        // changes nothing, and ticking Eave at position 1 enables it.
        assertFalse(details.nextButton.isEnabled());
        tapRow(select.listView, 0); // Ridge, the newer one, is incomplete
        assertFalse(details.nextButton.isEnabled());
        tapRow(select.listView, 1);
        assertTrue(details.nextButton.isEnabled());
        details.nextButton.performClick();
        idle();
        assertEquals(View.VISIBLE, details.sendEmailButton.getVisibility());
        Row row = repository.getProject(id).rows.get(0);
        assertEquals("Eave", repository.getProfile(row.profileId).label);
        // The row points to a copy of Eave, not to Eave itself. The list is newest first, so
        // getLast is the original Eave, and its id must differ from the row's profileId.
        assertFalse(row.profileId.equals(repository.listRootProfiles().getLast().elementId));
        assertEquals(1, fragment.itemsContainer.getChildCount());

        // the row's values are saved when their field loses the focus
        EditText length = fragment.fieldViews.get(1), thickness = fragment.fieldViews.get(2),
                material = fragment.fieldViews.get(3), quantity = fragment.fieldViews.get(4);
        type(length, "2000");
        // A decimal comma is read: 0,7 is stored as 0.7.
        type(thickness, "0,7");
        // A quantity that is not a number is not stored: the row keeps a null quantity, and the
        // field is emptied.
        type(quantity, "x");
        row = repository.getProjectItem(row.rowId);
        assertEquals(2000.0, row.length, 0);
        assertEquals(0.7, row.thickness, 0);
        assertNull(row.quantity);
        assertEquals("", quantity.getText().toString());

        // the material comes from the materials list
        material.performClick();
        Intent pick = shadowOf(details).getNextStartedActivity();
        MaterialActivity materials = startActivity(pick);
        tapRow((ListView) materials.findViewById(android.R.id.list), 0);
        shadowOf(details).receiveResult(pick, shadowOf(materials).getResultCode(), shadowOf(materials).getResultIntent());
        idle();
        assertEquals("Steel", repository.getProjectItem(row.rowId).material);
        // a colour typed by hand is saved by Done, as the material is
        EditText colour = fragment.fieldViews.get(5);
        colour.setText("Green");
        // Done on the keyboard saves the colour without the field losing the focus.
        colour.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Green", repository.getProjectItem(row.rowId).color);

        // a second row: the focus goes to the first field of the new row
        addProfile(details, 1);
        assertEquals(2, fragment.itemsContainer.getChildCount());
        // Adding a row moves the focus to the new row's length field, here the second child.
        assertTrue(fragment.itemsContainer.getChildAt(1).findViewById(R.id.project_detail_details_profile_length_ET).isFocused());

        // the row's image opens the snapshot dialog
        fragment.itemsContainer.getChildAt(0).findViewById(R.id.project_detail_details_IV).performClick();
        Intent snapshot = shadowOf(details).getNextStartedActivity();
        assertEquals(ShowProfileSnapshopDialog.class.getName(), snapshot.getComponent().getClassName());
        // The snapshot dialog receives the row's copied profile, the same elementId the row
        // stores.
        assertEquals(row.profileId, ((Annotation) snapshot.getSerializableExtra("BUNDLE_PROFILE")).elementId);

        // delete the rows
        for (int i = 0; i < 2; i++) {
            // Child 0 is clicked each time because deleting the first row moves the second into
            // its place.
            fragment.itemsContainer.getChildAt(0).findViewById(R.id.project_detail_position_delete_BT).performClick();
            idle();
        }
        assertTrue(repository.getProject(id).rows.isEmpty());
        // With no rows left, the details show their empty hint again.
        assertEquals(View.VISIBLE, fragment.emptyHint.getVisibility());

        // Done goes up to the main screen, the activity the manifest names as parent (the
        // system's part of going up does not run here)
        details.findViewById(R.id.done_BT).performClick();
        assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityIntent(details).getComponent().getClassName());
    }

    @Test
    public void backLeavesTheSelectionThenTheDetailsWhichSaveTheNameBeingTyped() throws Exception {
        ProjectDetailsActivity details = newProjectDetails();
        ProjectDetailsFragment fragment = details.detailsFragment;
        Long id = fragment.project.sheetId;

        // back from the selection list: the details with their own buttons
        ((Toolbar) details.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu()
                .performIdentifierAction(R.id.action_add, 0);
        idle();
        // Back while the selection list is shown returns to the details and to their own buttons,
        // Done and send, hiding cancel and Next.
        details.onBackPressed();
        idle();
        assertTrue(fragment.isVisible());
        assertEquals(View.VISIBLE, details.findViewById(R.id.done_BT).getVisibility());
        assertEquals(View.VISIBLE, details.sendEmailButton.getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.cancel_BT).getVisibility());
        assertEquals(View.GONE, details.nextButton.getVisibility());

        // the project deleted elsewhere while the screen is away: on return the screen closes
        detailsController.pause().stop();
        // The project is loaded through a DAO from a new session and deleted while the details are
        // stopped.
        repository.deleteProject(repository.openSession().getProjectDao().load(id));
        detailsController.restart().start().resume();
        idle();
        // On resume the details find their project gone, finish, and start MainActivity.
        assertTrue(details.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        assertNull(repository.getProject(id));

        // once destroyed, the screen no longer follows the selection
        detailsController.pause().stop().destroy();
        // The selection broadcast is sent after destroy; Next must stay disabled, so the destroyed
        // screen no longer reacts to it.
        LocalBroadcastManager.getInstance(details).sendBroadcast(new Intent("ch.obralix.garnoto.singleitemselected"));
        idle();
        assertFalse(details.nextButton.isEnabled());

        // back from the details saves the name still being typed
        ProjectDetailsActivity other = newProjectDetails();
        other.detailsFragment.nameEdit.requestFocus();
        other.detailsFragment.nameEdit.setText("Shed");
        // The name field still has the focus, so no focus loss has saved Shed; back itself must
        // save it before the screen finishes.
        other.onBackPressed();
        assertTrue(other.isFinishing());
        assertEquals("Shed", repository.getProject(other.detailsFragment.project.sheetId).title);
    }

    // -- job 14 -------------------------------------------------------------------------------------

    @Test
    public void sendChecksTheRowsThenOffersThePdfAndTheXmlByEmail() throws Exception {
        measuredProfile("Eave", true);
        ProjectDetailsActivity details = newProjectDetails();
        ProjectDetailsFragment fragment = details.detailsFragment;
        type(fragment.nameEdit, "Barn");
        addProfile(details, 0);
        EditText length = fragment.fieldViews.get(1), thickness = fragment.fieldViews.get(2),
                material = fragment.fieldViews.get(3), quantity = fragment.fieldViews.get(4);
        // The first attempt must fail every check: length 0, thickness 9 (over the 3 mm limit),
        // material typed by hand and quantity left empty.
        type(length, "0");
        type(thickness, "9");
        type(material, "Steel");

        // send asks for the storage, then checks every row before anything is written
        details.sendEmailButton.performClick();
        // The first click only asks for the storage permission. The intent of the system's
        // permission screen is taken off the queue, so that later checks of started activities see
        // only the e-mail intent.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(details).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(details).getNextStartedActivity(); // the system's permission screen
        // The granted permission starts the checks, which put errors on length, thickness and
        // quantity. Since no activity is started, nothing was written or sent.
        grantStorage(details);
        assertEquals(details.getString(R.string.error_input_is_zero), length.getError().toString());
        // The thickness message is the string resource formatted with 3, the limit in millimetres.
        assertEquals(String.format(details.getString(R.string.error_thickness_too_big_mm), 3), thickness.getError().toString());
        assertEquals(details.getString(R.string.error_input_empty), quantity.getError().toString());
        assertNull(shadowOf(details).getNextStartedActivity());
        // a quantity must be whole: "2.5" is not stored
        type(quantity, "2.5");
        assertEquals("", quantity.getText().toString());

        // a length and a thickness with a decimal comma pass as they are stored
        type(length, "2000,5");
        type(thickness, "0,7");
        type(quantity, "3");
        grantStorage(details);
        // The e-mail intent appears only some time after the grant, so the test polls for it with
        // waitFor before reading it.
        waitFor(() -> shadowOf(details).peekNextStartedActivity() != null);
        Intent mail = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The two files are named after the project title: Barn.pdf for the project and
        // BarnPos1.xml for position 1.
        assertEquals(2, files.size());
        assertTrue(files.get(0).getPath().endsWith("Barn.pdf"));
        assertTrue(files.get(1).getPath().endsWith("BarnPos1.xml"));

        // without an e-mail app the files stay in the documents folder, as the dialog says
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        grantStorage(details);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(details.getString(R.string.error_title_email_client_not_found),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith(" stored in /Documents/Garnoto"));
    }

    /** The system's answer after the user allowed the storage. */
    private static void grantStorage(ProjectDetailsActivity details) {
        // The permission callback is called directly with a granted result, as after the system
        // screen. Each call starts a send attempt, which is why the test calls it once per
        // attempt.
        details.onRequestPermissionsResult(111, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        idle();
    }

    // -- data ---------------------------------------------------------------------------------------

    /**
     * A metric profile without colour side, drawn and measured: a line, a bend, a radius and a
     * closing line. An incomplete one is only drawn.
     */
    private Annotation measuredProfile(String label, boolean complete) throws InterruptedException {
        // A 5 ms pause gives each profile a distinct creation time, so newest-first lists order
        // them the same way in every run.
        Thread.sleep(5); // newest first in the lists
        Annotation profile = new Annotation();
        profile.label = label;
        profile.createdAt = profile.modifiedAt = new Date();
        profile.tapered = false;
        // The complete flag decides whether the profile can be ticked in the selection list.
        profile.setComplete(complete);
        profile = repository.saveProfile(profile);
        addLineBendAndRadius(profile, 40.0);
        // After the line, bend and radius, a NODE at 60,50 is stored with index 5 to close the
        // outline.
        element(profile, 5, TokenType.NODE, 60, 50, null, null);
        // The profile is read back from the repository, so the caller gets it together with the
        // elements just added.
        return repository.getProfile(profile.elementId);
    }
}
