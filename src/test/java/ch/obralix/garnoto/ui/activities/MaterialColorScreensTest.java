/*
 * Drives MaterialActivity and ColorActivity through Robolectric the way a user would, using the
 * options menu, taps on list rows and answers to dialogs, over a repository reset before each
 * test. menu, rows and tapRow work on the activity's android.R.id.list and its menu.
 * storedMaterials reads the repository directly, so a test can compare what the list shows with
 * what was saved. Each test adds items, enters edit mode to rename and delete, then leaves it. A
 * plain tap then finishes the screen and returns the chosen item as a serializable result extra.
 */
package ch.obralix.garnoto.ui.activities;

import static ch.obralix.garnoto.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.data.ColorInfo;
import app.data.ProjectRepository;
import app.data.Reference;
import ch.obralix.garnoto.fragments.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Jobs 12 and 13: the materials and colours screens, started as ProjectDetailsFragment starts
 * them, over the real database.
 */
@RunWith(RobolectricTestRunner.class)
public class MaterialColorScreensTest {

	@Before
	public void setUp() {
		// Each test starts from the repository freshRepository gives, and the checks that the add
		// hint is visible rely on no materials or colours being stored yet.
		freshRepository();
	}

	private static void menu(Activity activity, int id) {
		// clickMenuItem returns false when the item was not handled, so a missing or ignored menu
		// id fails the test at once instead of at a later assertion.
		assertTrue(shadowOf(activity).clickMenuItem(id));
		idle();
	}

	private static List<String> rows(Activity activity) {
		ListView list = activity.findViewById(android.R.id.list);
		ShadowListView shadow = shadowOf(list);
		// populateItems makes the ListView build its child rows from the adapter, since no layout
		// pass runs in the test; without it getChildCount could stay 0.
		shadow.populateItems();
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Names are read from each row's row_name text in list order, so adding Steel then
			// Copper gives [Steel, Copper].
			names.add(((TextView) list.getChildAt(i).findViewById(R.id.row_name)).getText().toString());
		}
		return names;
	}

	private static void tapRow(Activity activity, int position) {
		ListView list = activity.findViewById(android.R.id.list);
		// The rows are built again before the click, so the position refers to the rows as they
		// are after the last add or delete changed the adapter.
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(position);
		idle();
	}

	private static List<String> storedMaterials() {
		List<String> names = new ArrayList<>();
		// The repository order is compared as is: renaming Steel to Inox must leave it first,
		// giving [Inox, Copper].
		for (Reference ref : ProjectRepository.getInstance().getAllMaterials()) {
			names.add(ref.refName);
		}
		return names;
	}

	@Test
	public void materialsListAddRenameDeleteAndPick() {
		MaterialActivity activity = startActivity(MaterialActivity.class);
		View hint = activity.findViewById(R.id.hint_add_material);
		// The hint shows only while the list is empty; after the two adds below it must be GONE.
		assertEquals(View.VISIBLE, hint.getVisibility());

		menu(activity, R.id.action_add);
		answerDialog("Steel", AlertDialog.BUTTON_POSITIVE);
		menu(activity, R.id.action_add);
		answerDialog("Copper", AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("Steel", "Copper"), rows(activity));
		assertEquals(View.GONE, hint.getVisibility());

		// edit, select Steel, rename it to Inox
		menu(activity, R.id.action_edit);
		// Edit mode shows the footer with rename and delete and puts the cancel item in the menu.
		assertEquals(View.VISIBLE, activity.footerBar.getVisibility());
		assertTrue(activity.cancelMenuItem.isVisible());
		tapRow(activity, 0);
		assertTrue(activity.renameButton.isEnabled());
		activity.renameButton.performClick();
		idle();
		// The rename dialog's view is an EditText filled in with the selected name, here Steel,
		// before the new name is typed.
		assertEquals("Steel", ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString());
		answerDialog("Inox", AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("Inox", "Copper"), storedMaterials());
		// A finished rename leaves edit mode, which is why the next block enters it again before
		// selecting.
		assertEquals(View.GONE, activity.footerBar.getVisibility());

		// select Copper, cancel the confirmation, then confirm the delete
		menu(activity, R.id.action_edit);
		tapRow(activity, 1);
		activity.deleteButton.performClick();
		idle();
		// The negative answer to the delete confirmation must leave both materials stored; only
		// the positive answer deletes.
		answerDialog(null, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(Arrays.asList("Inox", "Copper"), storedMaterials());
		activity.deleteButton.performClick();
		idle();
		answerDialog(null, AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("Inox"), storedMaterials());
		assertEquals(Arrays.asList("Inox"), rows(activity));

		// cancel leaves selection mode; a tap then picks the material for the caller
		menu(activity, R.id.action_edit);
		menu(activity, R.id.action_cancel);
		assertEquals(View.GONE, activity.footerBar.getVisibility());
		assertTrue(activity.editMenuItem.isVisible());
		tapRow(activity, 0);
		// Outside edit mode a tap picks instead of selecting: the screen finishes with RESULT_OK
		// and the Reference under BUNDLE_MATERIAL.
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Reference picked = (Reference) shadowOf(activity).getResultIntent().getSerializableExtra("BUNDLE_MATERIAL");
		assertEquals("Inox", picked.refName);
	}

	@Test
	public void emptyNameSavesNothingAndRenameNeedsASingleSelection() {
		MaterialActivity activity = startActivity(MaterialActivity.class);
		menu(activity, R.id.action_add);
		// An empty name confirmed with the positive button stores nothing, and the hint stays
		// visible.
		answerDialog("", AlertDialog.BUTTON_POSITIVE);
		assertTrue(storedMaterials().isEmpty());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.hint_add_material).getVisibility());

		menu(activity, R.id.action_add);
		answerDialog("Steel", AlertDialog.BUTTON_POSITIVE);
		menu(activity, R.id.action_add);
		answerDialog("Zinc", AlertDialog.BUTTON_POSITIVE);
		menu(activity, R.id.action_edit);
		tapRow(activity, 0);
		tapRow(activity, 1);
		// Two rows ticked: delete works on both, but rename needs exactly one. Tapping row 1 again
		// unticks it and enables rename.
		assertFalse(activity.renameButton.isEnabled());
		assertTrue(activity.deleteButton.isEnabled());
		tapRow(activity, 1);
		assertTrue(activity.renameButton.isEnabled());
	}

	@Test
	public void colorsListAddRenameDeleteAndPick() {
		ColorActivity activity = startActivity(ColorActivity.class);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.hint_add_color).getVisibility());

		menu(activity, R.id.action_add);
		answerDialog("Red", AlertDialog.BUTTON_POSITIVE);
		menu(activity, R.id.action_add);
		answerDialog("Blue", AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("Red", "Blue"), rows(activity));

		menu(activity, R.id.action_edit);
		tapRow(activity, 0);
		activity.renameButton.performClick();
		idle();
		answerDialog("Green", AlertDialog.BUTTON_POSITIVE);

		menu(activity, R.id.action_edit);
		tapRow(activity, 1);
		activity.deleteButton.performClick();
		idle();
		answerDialog(null, AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("Green"), rows(activity));
		// The delete reached the repository too: of Red, Blue and Green only one colour is left.
		assertEquals(1, ProjectRepository.getInstance().getAllColors().size());

		// No cancel is pressed here: the confirmed delete already left edit mode, so this tap
		// picks Green and finishes the screen.
		tapRow(activity, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		ColorInfo picked = (ColorInfo) shadowOf(activity).getResultIntent().getSerializableExtra("BUNDLE_COLOR");
		assertEquals("Green", picked.name);
		assertTrue(activity.isFinishing());
	}
}
