/*
 * Renders a measured tapered U channel through SnapshotActivity, started when Back is pressed on
 * the drawing screen, then decodes the two cached PNG files and compares them pixel by pixel. A
 * second test starts the snapshot without a profile and expects a cancelled result. Native
 * graphics mode makes the drawing produce real pixels, which decode, nonWhitePixels and
 * whiteColumnInside then inspect.
 */
package ch.obralix.garnoto.ui.activities;

import static ch.obralix.garnoto.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import app.data.Annotation;
import app.data.Point2;
import app.data.ProjectRepository;
import app.export.TokenType;
import app.garnoto.helpers.GarnotoHelpers;
import ch.obralix.garnoto.GarnotoApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Job 6: leaving the drawing screen renders the profile into the cached PNG files, once without
 * and once with labels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SnapshotActivityTest {

    @Before
    public void resetRepository() {
        freshRepository();
    }

    /**
     * A missing or unreadable file raises IOException, which fails the test.
     */
    private static Bitmap decode(File png) throws IOException {
        byte[] bytes = Files.readAllBytes(png.toPath());
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Counts pixels whose red, green or blue is below 255; alpha is not looked at. The loops call
     * getPixel once per pixel, width times height.
     */
    private static int nonWhitePixels(Bitmap bitmap) {
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int pixel = bitmap.getPixel(x, y);
                if (Color.red(pixel) != 255 || Color.green(pixel) != 255 || Color.blue(pixel) != 255) count++;
            }
        }
        return count;
    }

    /** Its first label, "110(88.9)", stands out left of its line, with white columns between its digits. */
    private static Annotation measuredTaperedUChannel() {
        Annotation profile = profile("U channel", null, false, System.currentTimeMillis());
        profile.tapered = true;
        ProjectRepository.getInstance().saveProfile(profile);
        // The nodes run from (20,100) down to (20,300), across to (220,300) and up to (220,100),
        // forming a U with two 200-pixel legs and a 200-pixel base.
        Point2 first = element(profile, 0, TokenType.NODE, 20, 100, null, 110.0);
        first.nodeDimensionRear = 88.9;
        // Saved again so that the rear length set after element returned is stored with the node.
        ProjectRepository.getInstance().saveProfileElement(first);
        element(profile, 1, TokenType.NODE, 20, 300, 90.0, 158.8);
        element(profile, 2, TokenType.NODE, 220, 300, 90.0, 63.5);
        element(profile, 3, TokenType.NODE, 220, 100, null, null);
        return ProjectRepository.getInstance().getProfile(profile.elementId);
    }

    private static boolean whiteColumnInside(Bitmap bitmap) {
        // Columns 0 and width-1 are skipped, so only a white gap strictly inside the image counts,
        // not a white crop border.
        for (int x = 1; x < bitmap.getWidth() - 1; x++) {
            // Each column is copied into a one-pixel-wide bitmap; zero non-white pixels means the
            // whole column is white.
            if (nonWhitePixels(Bitmap.createBitmap(bitmap, x, 0, 1, bitmap.getHeight())) == 0) return true;
        }
        return false;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void backOnTheDrawingScreenWritesThePngsWithAndWithoutLabelsAndThenLeaves() throws IOException {
        Annotation profile = measuredTaperedUChannel();
        Intent drawIntent = new Intent(GarnotoApplication.appContext, ProfilesDrawActivity.class);
        drawIntent.putExtra("BUNDLE_PROFILE", profile);
        ProfilesDrawActivity draw = startActivity(drawIntent);

        // Back does not finish the drawing screen directly; it starts SnapshotActivity for a
        // result.
        draw.onBackPressed();
        ShadowActivity.IntentForResult request = shadowOf(draw).getNextStartedActivityForResult();
        assertEquals(SnapshotActivity.class.getName(), request.intent.getComponent().getClassName());

        SnapshotActivity snapshot = Robolectric.buildActivity(SnapshotActivity.class, request.intent).setup().get();
        // Waits at most 20 steps of 50 ms of simulated time. A snapshot that never finishes
        // therefore fails the assertion below instead of looping forever.
        for (int pass = 0; pass < 20 && !snapshot.isFinishing(); pass++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(snapshot.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(snapshot).getResultCode());

        // The boolean selects the file without labels (false) or with labels (true).
        File plain = GarnotoHelpers.getCachedImageFile(snapshot, profile.elementId, false);
        File labelled = GarnotoHelpers.getCachedImageFile(snapshot, profile.elementId, true);
        Bitmap plainImage = decode(plain);
        Bitmap labelledImage = decode(labelled);
        // cropped to the drawing, which is not empty
        int width = snapshot.getWindow().getDecorView().getWidth();
        // Cropped to the drawing, the plain image is narrower than the window, but not empty.
        assertTrue(plainImage.getWidth() > 0 && plainImage.getWidth() < width);
        assertTrue(nonWhitePixels(plainImage) > 0);
        assertTrue(nonWhitePixels(labelledImage) > 0);
        assertFalse(plainImage.sameAs(labelledImage));
        // the crop keeps the labels beside the lines and the white gaps between them
        assertTrue(whiteColumnInside(labelledImage));
        // Labels placed beside the lines make the labelled crop larger in both directions.
        assertTrue(labelledImage.getWidth() > plainImage.getWidth());
        assertTrue(labelledImage.getHeight() > plainImage.getHeight());

        // Delivering RESULT_OK back to the drawing screen is what makes it finish.
        shadowOf(draw).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertTrue(draw.isFinishing());
    }

    @Test
    public void withoutAProfileNothingIsDrawnAndTheCallerIsCancelled() {
        // No "BUNDLE_PROFILE" extra is put on this intent.
        Intent intent = new Intent(GarnotoApplication.appContext, SnapshotActivity.class);
        SnapshotActivity snapshot = Robolectric.buildActivity(SnapshotActivity.class, intent).setup().get();
        // The activity finishes during setup itself, without any idling of the main looper.
        assertTrue(snapshot.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(snapshot).getResultCode());
    }
}
