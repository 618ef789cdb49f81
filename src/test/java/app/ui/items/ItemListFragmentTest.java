/*
 * Drives the profile and project list screens of MainActivity through Robolectric the way a user
 * would. Each test seeds the database through the repository, opens a drawer entry with start,
 * then taps toolbar items, rows, footer buttons and dialogs. It checks both the names the list
 * shows and what the repository stored. Every helper looks up the current ItemListFragment through
 * list(), because drawer entries and groups replace the shown fragment. Background loads are
 * waited out with waitFor or run by idling the main looper. tapGroupWhileTheTopLevelLoads and
 * moveInto take the activity through its lifecycle by hand, to reproduce the pauses and results
 * the system would cause.
 */
package app.ui.items;

import static ch.obralix.garnoto.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import app.data.Annotation;
import app.data.ElementFolder;
import app.data.Entity;
import app.data.ProjectRepository;
import app.data.Sheet;
import ch.obralix.garnoto.AppTestSupport;
import ch.obralix.garnoto.fragments.R;
import ch.obralix.garnoto.ui.activities.ProjectDetailsActivity;
import ch.obralix.garnoto.ui.baseclasses.MainActivity;
import ch.obralix.garnoto.ui.dialogs.ChooseGroupDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Jobs 8 to 10: the actions of the profile and project lists and of their groups, from the main
 * screen as a user reaches them, on the real database.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemListFragmentTest {

    /**
     * Built anew for every test method, so each test starts on the repository and settings cache
     * that freshRepository has just reset; seeding and assertions share this one instance.
     */
    private final ProjectRepository repository = freshRepository();
    /**
     * Kept so the helpers can pause, stop, restart and resume the one MainActivity a test works
     * in.
     */
    private ActivityController<MainActivity> screen;
    private MainActivity main;

    // -- what a user does ------------------------------------------------------------------------

    private void start(int drawerEntry) throws Exception {
        // setup() takes the activity to resumed; start then waits until the fragment for the
        // drawer entry has its list view, since reading or tapping rows before that would fail.
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
        openDrawerEntry(main, drawerEntry);
        waitFor(() -> list().listView != null);
    }

    /**
     * Looked up fresh on every call: after a drawer entry or a group is opened another fragment
     * may sit in the content frame, so a reference kept across steps could be stale.
     */
    private ItemListFragment list() {
        return shownFragment(main);
    }

    private void menu(int item) {
        pressToolbarItem(main, item);
    }

    private void button(int id) {
        View button = list().getView().findViewById(id);
        // A disabled button would ignore the click, so the test fails here instead; idle then runs
        // what the click posted.
        assertTrue(button.isEnabled());
        button.performClick();
        idle();
    }

    /** The shown names, in list order. */
    private String names() {
        // Joins names with a comma and no space, e.g. rows Eave then Ridge give Eave,Ridge, the
        // form the assertions compare against.
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list().adapter.getCount(); i++) {
            names.append(names.length() > 0 ? "," : "").append(list().adapter.getItem(i).getName());
        }
        return names.toString();
    }

    private int position(ListView listView, String name) {
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            // String.valueOf turns a null name into the text null on both sides, so tapRow(null)
            // finds the row of the project that has no title yet.
            if (String.valueOf(name).equals(String.valueOf(((Entity) listView.getAdapter().getItem(i)).getName()))) return i;
        }
        // Fails instead of returning a fallback, so a wrong name never taps another row.
        throw new AssertionError(name + " is not listed");
    }

    private static View row(ListView listView, int position) {
        // getChildAt counts only the views on screen, so the adapter position is shifted by the
        // first visible one; with the first visible at 0, position 1 is the second child, and a
        // row scrolled away gives null.
        return listView.getChildAt(position - listView.getFirstVisiblePosition());
    }

    private void tapRow(String name) {
        AppTestSupport.tapRow(list().listView, position(list().listView, name));
    }

    /**
     * Opens the group while the top level is still loading: the user leaves and comes back twice,
     * the first load shows the groups, and the second one ends only after the tap.
     */
    private void tapGroupWhileTheTopLevelLoads(String group) {
        // The override collects each AsyncTask's work instead of running it, so the test decides
        // when each load finishes.
        List<Runnable> loads = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        // Each pause and resume starts another top-level load; two round trips queue two loads.
        screen.pause().resume();
        screen.pause().resume();
        // Only the first load completes here, so the group rows exist to be tapped.
        loads.remove(0).run();
        idle();
        // The tap comes while the second top-level load is still queued.
        tapRow(group);
        // That stale top-level load finishes only after the group is open; callers then assert the
        // group's title and contents, so this late result must not replace them.
        loads.remove(0).run();
        // Clears the override before the final idle and the rest of the test.
        ShadowPausedAsyncTask.overrideExecutor(null);
        idle();
    }

    /** Types the text into the latest dialog's field and presses its positive button. */
    private static void answer(String text) {
        answerDialog(text, DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Presses Move with the selection, picks the group in the chooser and returns its answer. The
     * system pauses the list under the chooser, and stops it too if the chooser's window is opaque.
     */
    private void moveInto(String group) throws Exception {
        // Move asks for the chooser through startActivity; Robolectric records the intent instead
        // of launching it, so the test takes it back and starts the chooser by hand.
        button(R.id.footer_buttonbar_move_BT);
        Intent request = shadowOf(main).getNextStartedActivity();
        // Pausing before the chooser starts keeps the order the system uses when an activity comes
        // on top.
        screen.pause();
        ChooseGroupDialog chooser = startActivity(request);
        // A floating window leaves the list partly visible, so only a non-floating chooser also
        // stops it.
        boolean covered = !chooser.getWindow().isFloating();
        if (covered) screen.stop();
        ListView groups = (ListView) chooser.findViewById(android.R.id.list);
        waitFor(() -> groups.getChildCount() > 0);
        AppTestSupport.tapRow(groups, position(groups, group));
        // Move must finish the chooser; its result code and intent are then handed to MainActivity
        // as the system would deliver them.
        chooser.findViewById(R.id.move_BT).performClick();
        assertTrue(chooser.isFinishing());
        // Undoes the stop before the result arrives, since a result is delivered before the
        // activity resumes.
        if (covered) screen.restart();
        shadowOf(main).receiveResult(request, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        // Resuming after the result lets the list show the moved entries.
        screen.resume();
        idle();
    }

    /**
     * Saves a root profile whose creation and change time lie the given minutes in the past;
     * minutesAgo 2 gives now minus 120000 ms, so Ridge is older than Eave.
     */
    private Annotation profile(String name, boolean complete, int minutesAgo) {
        Annotation profile = new Annotation();
        profile.label = name;
        profile.createdAt = new Date(System.currentTimeMillis() - minutesAgo * 60000L);
        profile.modifiedAt = profile.createdAt;
        profile.complete = complete;
        return repository.saveProfile(profile);
    }

    // -- the jobs ----------------------------------------------------------------------------------

    @Test
    public void profileListFavouriteRenameDuplicateNewProjectAndDelete() throws Exception {
        // Eave is complete and Ridge is not, which decides the new-project steps below.
        profile("Ridge", false, 2);
        profile("Eave", true, 1);
        start(R.id.nav_action_draw_profile);
        assertEquals("Eave,Ridge", names());

        // the favourite goes first
        CheckBox favourite = (CheckBox) row(list().listView, 1).findViewById(R.id.row_isfavorite);
        favourite.performClick();
        idle();
        assertEquals("Ridge,Eave", names());
        assertTrue(repository.listRootProfiles().getFirst().selected);

        // edit mode: one selected row may be renamed
        menu(R.id.action_edit);
        assertEquals(View.VISIBLE, list().footerButtonBar.getVisibility());
        assertTrue(main.cancelItem.isVisible());
        tapRow("Eave");
        // Saving the name dialog also ends edit mode, as the hidden footer bar shows.
        button(R.id.footer_buttonbar_rename_BT);
        answer("Eave long");
        assertEquals(View.GONE, list().footerButtonBar.getVisibility());
        assertEquals("Ridge,Eave long", names());

        menu(R.id.action_edit);
        tapRow("Eave long");
        // Duplicate stores a third root profile.
        button(R.id.footer_buttonbar_duplicate_BT);
        assertEquals(3, repository.listRootProfiles().size());

        // a new project takes the complete profiles only; with none it tells so
        menu(R.id.action_edit);
        tapRow("Ridge");
        // With only the incomplete Ridge selected, no project is stored and a dialog says so.
        button(R.id.footer_buttonbar_newproject_BT);
        assertEquals(main.getString(R.string.dialog_title_no_project_created),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertTrue(repository.listRootProjects().isEmpty());
        menu(R.id.action_edit);
        tapRow("Ridge");
        tapRow("Eave long");
        // Rename works on exactly one row, so two selected rows disable it.
        assertFalse(list().renameButton.isEnabled());
        // The project stores one row although two profiles are selected: only the complete Eave
        // long is taken.
        button(R.id.footer_buttonbar_newproject_BT);
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(ProjectDetailsActivity.class.getName(), details.getComponent().getClassName());
        Sheet project = repository.listRootProjects().getFirst();
        assertEquals(1, project.rows.size());
        // The details screen gets the stored project as a serializable extra, matched here by id.
        assertEquals(project.sheetId, ((Sheet) details.getSerializableExtra("BUNDLE_PROJECT")).sheetId);

        // delete asks first
        menu(R.id.action_edit);
        tapRow("Ridge");
        button(R.id.footer_buttonbar_delete_BT);
        // null leaves the confirmation dialog's text alone; the positive button confirms the
        // delete.
        answerDialog(null, DialogInterface.BUTTON_POSITIVE);
        assertFalse(names().contains("Ridge"));
        // Three profiles after the duplicate, minus Ridge, leave two.
        assertEquals(2, repository.listRootProfiles().size());
    }
    @Test
    public void profileGroupsCreateOpenMoveDuplicateAndDeleteRecursively() throws Exception {
        // Eave is the only profile; the unsorted drawer entry lists profile groups and shows a
        // hint while there are none.
        profile("Eave", true, 1);
        start(R.id.nav_action_draw_profile_unsorted);
        assertEquals(View.VISIBLE, list().profileGroupHint.getVisibility());

        // the name dialog: an empty name saves nothing
        menu(R.id.action_add);
        // The empty answer is dropped, so only Roofs and Walls are stored, two rows.
        answer("");
        menu(R.id.action_add);
        answer("Roofs");
        menu(R.id.action_add);
        answer("Walls");
        // Groups load in the background, so the count is polled rather than read once.
        waitFor(() -> list().adapter.getCount() == 2);
        assertEquals(View.GONE, list().profileGroupHint.getVisibility());

        // a profile moves into a group from the profiles list
        openDrawerEntry(main, R.id.nav_action_draw_profile);
        menu(R.id.action_edit);
        tapRow("Eave");
        moveInto("Roofs");
        // Eave is now in Roofs and no longer at the root.
        assertTrue(repository.listRootProfiles().isEmpty());
        main.onBackPressed();
        // Back returns to the two profile groups.
        waitFor(() -> list().adapter.getCount() == 2);

        // open a group and go up again
        tapRow("Roofs");
        // An open group puts its name in the toolbar and lists only its own contents.
        assertEquals("Roofs", toolbarTitle(main));
        assertEquals("Eave", names());
        button(R.id.go_up_BT);
        waitFor(() -> list().adapter.getCount() == 2);
        assertEquals("Profile groups", toolbarTitle(main));

        // a group moves into another one, but never into itself or below itself
        menu(R.id.action_edit);
        tapRow("Walls");
        moveInto("Roofs");
        // Walls still shows in the top list, right below Roofs, and now has Roofs as its parent.
        waitFor(() -> "Roofs,Walls".equals(names()));
        ElementFolder roofs = (ElementFolder) list().adapter.getItem(0);
        assertEquals(roofs.folderId, ((ElementFolder) list().adapter.getItem(1)).parentId);
        menu(R.id.action_edit);
        tapRow("Roofs");
        // the group below a selected one shows checked and cannot be picked on its own
        CheckBox below = (CheckBox) row(list().listView, 1).findViewById(R.id.row_selected_CB);
        assertTrue(below.isChecked());
        assertFalse(below.isEnabled());
        // Roofs would move into Walls, its own child; the move is refused and Roofs keeps no
        // parent.
        moveInto("Walls");
        waitFor(() -> list().adapter.getCount() == 2);
        assertNull(repository.getProfileGroup(roofs.folderId).parentId);

        // duplicate copies the group with its profile and its subgroup
        menu(R.id.action_edit);
        tapRow("Roofs");
        button(R.id.footer_buttonbar_duplicate_BT);
        // The copy of Roofs and the copy of its subgroup add two rows, four in all.
        waitFor(() -> list().adapter.getCount() == 4);
        ElementFolder copy = (ElementFolder) list().adapter.getItem(position(list().listView, "Copy of Roofs"));
        assertEquals(1, repository.getProfileGroup(copy.folderId).elements.size());
        assertEquals(1, repository.getProfileGroup(copy.folderId).subfolders.size());

        // delete takes the subgroup and the profiles with it
        menu(R.id.action_edit);
        tapRow("Roofs");
        button(R.id.footer_buttonbar_delete_BT);
        answerDialog(null, DialogInterface.BUTTON_POSITIVE);
        // Deleting Roofs removes it and Walls, leaving the copy and its subgroup; of the two
        // profiles only the copy's one is left.
        waitFor(() -> list().adapter.getCount() == 2);
        assertNull(repository.getProfileGroup(roofs.folderId));
        assertEquals(2, repository.openSession().getProfileGroupDao().count());
        assertEquals(1, repository.openSession().getProfileDao().count());
    }
    @Test
    public void projectsPlusOpensTheDetailsAndProjectGroupsTakeTheListActions() throws Exception {
        // No project exists yet, so the create hint shows.
        start(R.id.nav_action_draw_project);
        assertEquals("Projects", toolbarTitle(main));
        assertEquals(View.VISIBLE, list().createProjectHint.getVisibility());

        // "+" creates a project and opens its details
        menu(R.id.action_add);
        // "+" stores the project before starting details, so the intent already carries its id.
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(ProjectDetailsActivity.class.getName(), details.getComponent().getClassName());
        Sheet created = repository.listRootProjects().getFirst();
        assertEquals(created.sheetId, ((Sheet) details.getSerializableExtra("BUNDLE_PROJECT")).sheetId);
        // Started by hand, the details screen holds that same project; the list row shows the
        // unnamed_project text for it.
        ProjectDetailsActivity opened = startActivity(details);
        assertEquals(created.sheetId, opened.detailsFragment.project.sheetId);
        assertEquals(main.getString(R.string.unnamed_project),
                ((TextView) row(list().listView, 0).findViewById(R.id.row_name)).getText().toString());

        menu(R.id.action_edit);
        // The new project has no title, so its row is found by a null name.
        tapRow(null);
        button(R.id.footer_buttonbar_rename_BT);
        answer("Garage");
        menu(R.id.action_edit);
        tapRow("Garage");
        button(R.id.footer_buttonbar_duplicate_BT);
        // Duplicate prefixes the name with Copy of.
        assertEquals("Copy of Garage,Garage", names());

        // a project group takes the project
        openDrawerEntry(main, R.id.nav_action_draw_project_unsorted);
        assertEquals(View.VISIBLE, list().projectGroupHint.getVisibility());
        menu(R.id.action_add);
        answer("Sites");
        waitFor(() -> "Sites".equals(names()));
        // Back leaves the project groups for the projects list, where Garage can be selected.
        main.onBackPressed();
        idle();
        menu(R.id.action_edit);
        tapRow("Garage");
        moveInto("Sites");
        // Garage has left the root, only its copy remains.
        assertEquals("Copy of Garage", names());
        openDrawerEntry(main, R.id.nav_action_draw_project_unsorted);
        waitFor(() -> "Sites".equals(names()));
        tapGroupWhileTheTopLevelLoads("Sites");
        assertEquals("Sites", toolbarTitle(main));
        assertEquals("Garage", names());

        // deleting the group deletes its project
        button(R.id.go_up_BT);
        waitFor(() -> "Sites".equals(names()));
        menu(R.id.action_edit);
        tapRow("Sites");
        button(R.id.footer_buttonbar_delete_BT);
        answerDialog(null, DialogInterface.BUTTON_POSITIVE);
        // The group is gone and with it Garage; the copy is the only project left, at the root and
        // in the table.
        waitFor(() -> list().adapter.getCount() == 0);
        List<Sheet> left = repository.listRootProjects();
        assertEquals(1, left.size());
        assertEquals(1, repository.openSession().getProjectDao().count());
    }
    @Test
    public void inAGroupANewProjectNeedsCompleteProfilesAndAMoveWithoutAGroupCancels() throws Exception {
        // The local profile helper saves at the root, so each profile gets the group's id and is
        // saved again.
        ElementFolder group = group("Roofs", null);
        Annotation eave = profile("Eave", true, 2);
        eave.folderId = group.folderId;
        repository.saveProfile(eave);
        Annotation ridge = profile("Ridge", false, 1);
        ridge.folderId = group.folderId;
        repository.saveProfile(ridge);
        start(R.id.nav_action_draw_profile_unsorted);
        waitFor(() -> "Roofs".equals(names()));

        // no new project at the top of the groups, only inside one
        menu(R.id.action_edit);
        // The top level of the groups holds no profiles, so New project is hidden there.
        assertEquals(View.GONE, list().newProjectButton.getVisibility());
        menu(R.id.action_cancel);
        // Edit mode is ended before the group is opened.
        tapGroupWhileTheTopLevelLoads("Roofs");
        menu(R.id.action_edit);
        assertEquals(View.VISIBLE, list().newProjectButton.getVisibility());
        tapRow("Eave");
        // Enabled while every selected profile is complete; adding the incomplete Ridge disables
        // it.
        assertTrue(list().newProjectButton.isEnabled());
        tapRow("Ridge");
        assertFalse(list().newProjectButton.isEnabled());

        // Move in the chooser without a group picked changes nothing and ends edit mode
        button(R.id.footer_buttonbar_move_BT);
        Intent request = shadowOf(main).getNextStartedActivity();
        ChooseGroupDialog chooser = startActivity(request);
        // No group is tapped, so Move finishes the chooser with RESULT_CANCELED.
        chooser.findViewById(R.id.move_BT).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(chooser).getResultCode());
        shadowOf(main).receiveResult(request, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        idle();
        assertEquals(View.GONE, list().footerButtonBar.getVisibility());
        // Ridge still belongs to Roofs.
        assertEquals(group.folderId, repository.getProfile(ridge.elementId).folderId);
    }
}
