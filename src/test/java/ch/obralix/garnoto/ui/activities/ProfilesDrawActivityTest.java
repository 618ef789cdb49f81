/*
 * Drives ProfilesDrawActivity on a new, empty profile saved to a fresh repository and passed as
 * BUNDLE_PROFILE, as the profiles list starts it. Touches are built as MotionEvents in the
 * drawing's own coordinates, shifted by the draw view's screen position and dispatched to the
 * view. A tap is a down and an up, and a drag adds a move in between. After each gesture the tests
 * compare the stored points with the view's children and with whether next, radius and undo are
 * enabled. The last test goes to the measurements screen and back to check that a later drag
 * clears a measured length.
 */
package ch.obralix.garnoto.ui.activities;

import static ch.obralix.garnoto.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.data.Annotation;
import app.data.Point2;
import app.export.TokenType;
import app.garnoto.helpers.GarnotoHelpers;
import app.garnoto.labels.RadiusMarker;
import ch.obralix.garnoto.GarnotoApplication;
import ch.obralix.garnoto.fragments.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Date;
import java.util.LinkedList;

/**
 * Job 4: a new profile is drawn on ProfilesDrawActivity, started as the profiles list starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfilesDrawActivityTest {

    /**
     * The controller is kept so a test can pause and stop the drawing while the measurements
     * screen runs, then restart and resume it.
     */
    private ActivityController<ProfilesDrawActivity> screen;
    private ProfilesDrawActivity activity;

    @Before
    public void startWithNewProfile() {
        Annotation profile = new Annotation();
        profile.createdAt = new Date();
        // The profile gets only a creation date and no label, so the screen shows the title New
        // profile.
        profile = freshRepository().saveProfile(profile);

        Intent intent = new Intent(GarnotoApplication.appContext, ProfilesDrawActivity.class);
        intent.putExtra("BUNDLE_PROFILE", profile);
        screen = Robolectric.buildActivity(ProfilesDrawActivity.class, intent).setup();
        activity = screen.get();
        idle();
    }

    /** Taps at a point of the drawing, given in the drawing's own coordinates. */
    private void tap(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    private void touch(int action, int x, int y) {
        int[] origin = new int[2];
        // The view's screen position is added to the given point: with the view at screen 0,100,
        // tap(40, 250) sends 40,350.
        activity.drawView.getLocationOnScreen(origin);
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and the meta state is 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, x + origin[0], y + origin[1], 0);
        activity.drawView.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    /** A finger put down on empty space adds a node there and drags it along. */
    private void drag(int x, int y, int toX, int toY) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, toX, toY);
        touch(MotionEvent.ACTION_UP, toX, toY);
    }

    @Test
    public void tapsDrawLinesAndARadiusUndoRemovesItAndNextOpensTheMeasurements() {
        assertEquals("New profile", activity.getSupportActionBar().getTitle());

        tap(40, 250);
        // The first point already makes the undo hint visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.hint_undo).getVisibility());
        tap(160, 250);
        tap(160, 120);
        // three points joined by two dimension lines
        assertEquals(5, activity.drawView.getChildCount());
        assertEquals(3, storedPoints(activity.profile).size());
        assertEquals(160, (int) storedPoints(activity.profile).getLast().viewX);
        assertEquals(120, (int) storedPoints(activity.profile).getLast().viewY);
        assertTrue(activity.nextMenuItem.isEnabled());

        activity.radiusButton.performClick();
        assertTrue(activity.drawView.radiusMode);
        // In radius mode a tap stores two points, a RADIUS and a RADIUS_END_NODE, so the count
        // goes from 3 to 5.
        tap(220, 80);
        LinkedList<Point2> points = storedPoints(activity.profile);
        assertEquals(5, points.size());
        assertEquals(TokenType.RADIUS, points.get(3).kind);
        assertEquals(TokenType.RADIUS_END_NODE, points.get(4).kind);
        assertTrue(activity.drawView.getLastElementView().getPrevious() instanceof RadiusMarker);
        // after a radius end node only the ending dimension may follow
        assertFalse(activity.nextMenuItem.isEnabled());
        assertFalse(activity.radiusButton.isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.hint_add_ending_dimension).getVisibility());

        // undo takes the radius end node and its radius away together
        activity.undoButton.performClick();
        assertEquals(3, storedPoints(activity.profile).size());
        assertEquals(5, activity.drawView.getChildCount());
        assertTrue(activity.nextMenuItem.isEnabled());

        // onOptionsItemSelected is called directly with the next item, as a menu press would call
        // it.
        activity.onOptionsItemSelected(activity.nextMenuItem);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfilesEditMeasurementsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(activity.profile.elementId,
                ((Annotation) started.getSerializableExtra("BUNDLE_PROFILE")).elementId);
    }

    @Test
    public void aTapAfterARadiusEndNodeAddsTheEndingDimensionOnTheTangentAtTheRadiusEnd() {
        tap(40, 250);
        tap(160, 250);
        tap(160, 120);
        activity.radiusButton.performClick();
        tap(220, 80);
        RadiusMarker radius = (RadiusMarker) activity.drawView.getLastElementView().getPrevious();
        android.graphics.Point center = radius.getCenter();
        // drawing again draws the arcs at the same place
        RectF bounds = new RectF(radius.arcBounds);
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        radius.draw(canvas);
        radius.draw(canvas);
        assertEquals(bounds, radius.arcBounds);

        // After a radius end node, a tap becomes the ending dimension node and is placed on the
        // tangent at the radius end, not at 300,200.
        tap(300, 200);
        Point2 ending = storedPoints(activity.profile).getLast();
        assertEquals(TokenType.ENDING_DIMENSION_NODE, ending.kind);
        // the ending dimension runs at a right angle to the line from the radius centre to its end
        android.graphics.Point end = new android.graphics.Point(220, 80);
        android.graphics.Point toEnd = GarnotoHelpers.subtractPoints(end, center);
        android.graphics.Point along = GarnotoHelpers.subtractPoints(
                new android.graphics.Point(ending.viewX, ending.viewY), end);
        // The cosine of the angle between the radius direction (centre to end) and the ending
        // dimension is zero for a right angle. The 0.05 tolerance allows about 3 degrees either
        // way.
        double cosine = (toEnd.x * along.x + toEnd.y * along.y)
                / Math.hypot(toEnd.x, toEnd.y) / Math.hypot(along.x, along.y);
        assertEquals(0.0, cosine, 0.05);
        assertTrue(activity.nextMenuItem.isEnabled());
    }

    @Test
    public void aDragAfterMeasuringClearsTheLengthsAgain() {
        tap(40, 250);
        // The finger goes down on empty space at 160,200 and moves to 160,250, so the new node
        // ends where the earlier test's second tap put one.
        drag(160, 200, 160, 250);
        tap(160, 120);
        activity.onOptionsItemSelected(activity.nextMenuItem);
        ProfilesEditMeasurementsActivity measurements = startActivity(shadowOf(activity).getNextStartedActivity());
        // The drawing is paused and stopped as if the measurements screen covered it.
        screen.pause().stop();
        measurements.next.performClick();
        measurements.et1.setText("100");
        // The 100 entered after the first Next is stored on the first point once Next is pressed
        // again.
        measurements.next.performClick();
        idle();
        assertEquals(100.0, storedPoints(activity.profile).getFirst().nodeDimension, 0.0);

        measurements.finish();
        screen.restart().resume();
        idle();
        // A drag on empty space after measuring changes the outline, and the first point's stored
        // length is cleared back to null.
        drag(250, 120, 260, 100);
        assertEquals(null, storedPoints(activity.profile).getFirst().nodeDimension);
    }
}
