/*
 * Robolectric tests for the screen where a drawn profile's measurements are entered. drawnProfile
 * saves a four-node step profile through ProjectRepository, and start hands it to the activity in
 * an intent under "BUNDLE_PROFILE". The helpers enter, next and title then drive the activity's
 * first field, its Next button and its step label. After each action the tests read the stored
 * profile back from the repository, checking the step order, the validation errors, unit
 * conversion only on confirmation, and the tapered and colour side settings.
 */
package ch.obralix.garnoto.ui.activities;

import static ch.obralix.garnoto.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.view.View;

import app.data.Annotation;
import app.data.Point2;
import app.data.ProjectRepository;
import app.export.TokenType;
import ch.obralix.garnoto.GarnotoApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;
import java.util.LinkedList;

/**
 * Job 5: the measurements of a drawn profile are entered on ProfilesEditMeasurementsActivity,
 * started as the drawing screen's Next starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfilesEditMeasurementsActivityTest {

    /**
     * Set by start; enter, next and title all dereference it, so a test must call start before any
     * of them.
     */
    private ProfilesEditMeasurementsActivity activity;

    @Before
    public void resetRepository() {
        // Called before every test, so each test works from the repository state freshRepository
        // sets up rather than from a profile an earlier test saved.
        freshRepository();
    }

    /** Saves a profile of four nodes forming a step, as the drawing screen leaves it. */
    private Annotation drawnProfile(Boolean tapered, Double firstLength, Double firstRearLength) {
        ProjectRepository repository = ProjectRepository.getInstance();
        Annotation profile = new Annotation();
        profile.createdAt = new Date();
        profile.tapered = tapered;
        // The returned profile is kept because its elementId is what each point's profileId must
        // refer to.
        profile = repository.saveProfile(profile);
        // From (20,200) right to (120,200), up to (120,100) and right to (220,100). That gives
        // three 100-pixel segments joined by two right-angle bends, which is why the first test
        // enters three lengths and two angles of 90.
        int[][] nodes = {{20, 200}, {120, 200}, {120, 100}, {220, 100}};
        for (int[] node : nodes) {
            Point2 point = new Point2(TokenType.NODE);
            point.profileId = profile.elementId;
            point.viewX = node[0];
            point.viewY = node[1];
            // An identity comparison with nodes[0] picks out the first node only, so only it
            // receives the given front and rear lengths.
            if (node == nodes[0]) {
                point.nodeDimension = firstLength;
                point.nodeDimensionRear = firstRearLength;
                // The ratio is the first length over its 100-pixel segment: 254.0 gives 2.54 and
                // 100.0 gives 1.0, while a null length leaves the ratio null.
                point.pixelInputRatio = firstLength == null ? null : firstLength / 100;
            }
            repository.saveProfileElement(point);
        }
        // Read back from the repository so that the returned profile carries the points just
        // saved.
        return repository.getProfile(profile.elementId);
    }

    private void start(Annotation profile) {
        Intent intent = new Intent(GarnotoApplication.appContext, ProfilesEditMeasurementsActivity.class);
        intent.putExtra("BUNDLE_PROFILE", profile);
        activity = startActivity(intent);
    }

    private void enter(String value) {
        activity.et1.setText(value);
    }

    private void next() {
        // idle follows the click so that work posted by it has run before the test inspects the
        // screen.
        activity.next.performClick();
        idle();
    }

    private String title() {
        return activity.label1TV.getText().toString();
    }

    @Test
    public void labelsAreSteppedThroughAndOkSavesTheCompleteProfileAndRendersItsSnapshots() {
        // No length is preset, so every measurement is entered by hand.
        start(drawnProfile(false, null, null));
        // the first step shows the unit, tapered and colour side settings
        assertEquals(View.VISIBLE, activity.taperedUnitsLayout.getVisibility());
        assertEquals(View.GONE, activity.inputOne.getVisibility());

        // The first Next leaves the settings step for the first length.
        next();
        assertEquals("Length", title());
        enter("100");
        next();
        assertEquals("Angle", title());
        enter("90");
        next();
        // the hem of a bent node is skipped
        assertEquals("Length", title());
        enter("80");
        // Going back keeps the angle already entered, and going forward again shows the 80 typed
        // before leaving, so entered values survive stepping in both directions.
        activity.previous.performClick();
        assertEquals("Angle", title());
        assertEquals("90", activity.et1.getText().toString());
        next();
        assertEquals("80", activity.et1.getText().toString());
        // The remaining steps are angle 90 and then length 100, completing the order length,
        // angle, length, angle, length.
        next();
        enter("90");
        next();
        enter("100");
        next();

        // after the last measurement the profile is named
        assertEquals("Profile name", title());
        // Masking with TYPE_MASK_CLASS ignores variation flags and checks only that the field now
        // takes text.
        assertEquals(InputType.TYPE_CLASS_TEXT, activity.et1.getInputType() & InputType.TYPE_MASK_CLASS);
        assertEquals(View.VISIBLE, activity.ok.getVisibility());
        // An empty name is refused with a field error instead of being saved.
        enter("");
        activity.ok.performClick();
        assertEquals("Please enter a value", activity.et1.getError().toString());
        enter("Gutter");
        activity.ok.performClick();

        // Read from the repository rather than from the activity, so the assertions check what was
        // actually stored.
        Annotation saved = ProjectRepository.getInstance().getProfile(activity.profile.elementId);
        assertEquals("Gutter", saved.label);
        assertTrue(saved.getComplete());
        LinkedList<Point2> points = saved.points;
        assertEquals(100.0, points.get(0).nodeDimension, 0.0);
        // Each length lands on the node where its segment starts and each angle on the node of the
        // bend, so node 1 holds both the first angle and the second length.
        assertEquals(80.0, points.get(1).nodeDimension, 0.0);
        assertEquals(100.0, points.get(2).nodeDimension, 0.0);
        // Math.abs lets the check pass whichever sign the stored angle has.
        assertEquals(90.0, Math.abs(points.get(1).nodeAngle), 0.0);
        assertEquals(90.0, Math.abs(points.get(2).nodeAngle), 0.0);
        // the scale of the drawing is fixed by the first length: 100 over 100 pixels
        assertEquals(1.0, points.get(0).pixelInputRatio, 0.0);

        // Confirming the name starts SnapshotActivity with the saved, labelled profile.
        Intent snapshot = shadowOf(activity).getNextStartedActivity();
        assertEquals(SnapshotActivity.class.getName(), snapshot.getComponent().getClassName());
        assertEquals("Gutter", ((Annotation) snapshot.getSerializableExtra("BUNDLE_PROFILE")).label);
    }

    @Test
    public void rejectedInputShowsTheFieldsErrorAndKeepsTheStep() {
        start(drawnProfile(false, null, null));
        next();

        // Zero lies below the length range, so the error names the allowed bounds and the step
        // does not advance.
        enter("0");
        next();
        assertEquals("The length must be between 1.0 and 10000 mm", activity.et1.getError().toString());
        assertEquals("Length", title());
        // A non-numeric entry gets its own error, and neither rejection stores a length.
        enter("ten");
        next();
        assertEquals("This is not a number", activity.et1.getError().toString());
        assertNull(storedPoints(activity.profile).get(0).nodeDimension);

        enter("100");
        next();
        // Zero is also refused for an angle.
        enter("0");
        next();
        assertEquals("The angle must be at least 1°", activity.et1.getError().toString());
        assertEquals("Angle", title());

        // an angle above the largest bend becomes a hem of 180 degrees, with a notice
        enter("175");
        next();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Input changed", shadowOf(notice).getTitle().toString());
        // The stored angle is replaced by 180, not kept at the 175 entered.
        assertEquals(180.0, Math.abs(storedPoints(activity.profile).get(1).nodeAngle), 0.0);
        // so the hem of that node is asked for next
        assertEquals("Hem", title());
        assertEquals(View.VISIBLE, activity.hemControls.getVisibility());
        // Selecting the open hem makes the stored hemType 1, as checked below.
        activity.hemOpenRB.setChecked(true);
        // A zero hem size is rejected like the other zero inputs.
        enter("0");
        next();
        assertEquals("The hem must be longer than 0", activity.et1.getError().toString());
        enter("15");
        next();
        Point2 hemmed = storedPoints(activity.profile).get(1);
        assertEquals(1, hemmed.hemType);
        assertEquals(15.0, hemmed.hemSize, 0.0);
        // The drawing's label for node 1 shows the hem kind and size.
        assertEquals("OH: 15", activity.drawingView.labelViews.get(1).valueView.getText().toString());
    }

    @Test
    public void changingTheUnitConvertsTheMeasurementsOnlyWhenConfirmed() {
        // A first length of 254 gives a pixel ratio of 2.54.
        start(drawnProfile(false, 254.0, null));

        activity.imperialRB.performClick();
        assertEquals("Change units", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The positive answer confirms the conversion.
        answerDialog(null, DialogInterface.BUTTON_POSITIVE);

        Annotation saved = ProjectRepository.getInstance().getProfile(activity.profile.elementId);
        assertFalse(saved.metric);
        // 254 divided by 25.4 is 10, and the ratio 2.54 becomes 0.1. The 1e-9 tolerance allows for
        // floating-point rounding in those divisions.
        assertEquals(10.0, saved.points.get(0).nodeDimension, 1e-9);
        assertEquals(0.1, saved.points.get(0).pixelInputRatio, 1e-9);
        // the screen goes on with the converted profile, so a later setting is stored with it
        activity.taperedYesRB.performClick();
        assertTrue(ProjectRepository.getInstance().getProfile(activity.profile.elementId).tapered);

        // cancelled, the unit stays imperial and the radio buttons say so again
        activity.metricRB.performClick();
        // The negative answer cancels, so nothing is converted and the radio buttons are set back
        // to the stored unit.
        answerDialog(null, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.imperialRB.isChecked());
        assertFalse(activity.metricRB.isChecked());
        saved = ProjectRepository.getInstance().getProfile(activity.profile.elementId);
        assertFalse(saved.metric);
        assertEquals(10.0, saved.points.get(0).nodeDimension, 1e-9);
    }

    @Test
    public void taperedAndColourSideAreStoredAndTaperedOffClearsTheRearLengths() {
        // The profile starts tapered with a rear length of 90, so the rear-length clearing below
        // is observable.
        start(drawnProfile(true, 100.0, 90.0));
        assertTrue(activity.taperedYesRB.isChecked());

        // The dashed line option is stored as colorSide 1.
        activity.dashedLineRB.performClick();
        assertEquals(1, ProjectRepository.getInstance().getProfile(activity.profile.elementId).colorSide);

        activity.taperedNoRB.performClick();
        Annotation saved = ProjectRepository.getInstance().getProfile(activity.profile.elementId);
        assertFalse(saved.tapered);
        assertNull(saved.points.get(0).nodeDimensionRear);

        activity.taperedYesRB.performClick();
        assertTrue(ProjectRepository.getInstance().getProfile(activity.profile.elementId).tapered);
        // Tapered is set again after the rear length was cleared, and the first length step is
        // opened.
        next();
        // a tapered profile asks for the rear length too, which follows the front until set
        assertEquals(View.VISIBLE, activity.inputTwo.getVisibility());
        // With no rear length stored, typing into the front field fills the rear field with the
        // same value, and both are saved.
        enter("120");
        assertEquals("120", activity.et2.getText().toString());
        next();
        Point2 first = storedPoints(activity.profile).get(0);
        assertEquals(120.0, first.nodeDimension, 0.0);
        assertEquals(120.0, first.nodeDimensionRear, 0.0);
    }
}
