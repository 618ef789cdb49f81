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
import app.garnoto.helpers.GarnotoHelpers;
import ch.obralix.garnoto.GarnotoApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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

    private static Bitmap decode(File png) throws IOException {
        byte[] bytes = Files.readAllBytes(png.toPath());
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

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

    @Test
    public void backOnTheDrawingScreenWritesThePngsWithAndWithoutLabelsAndThenLeaves() throws IOException {
        Annotation profile = measuredGutterProfile();
        Intent drawIntent = new Intent(GarnotoApplication.appContext, ProfilesDrawActivity.class);
        drawIntent.putExtra("BUNDLE_PROFILE", profile);
        ProfilesDrawActivity draw = startActivity(drawIntent);

        draw.onBackPressed();
        ShadowActivity.IntentForResult request = shadowOf(draw).getNextStartedActivityForResult();
        assertEquals(SnapshotActivity.class.getName(), request.intent.getComponent().getClassName());

        SnapshotActivity snapshot = Robolectric.buildActivity(SnapshotActivity.class, request.intent).setup().get();
        for (int pass = 0; pass < 20 && !snapshot.isFinishing(); pass++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(snapshot.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(snapshot).getResultCode());

        File plain = GarnotoHelpers.getCachedImageFile(snapshot, profile.elementId, false);
        File labelled = GarnotoHelpers.getCachedImageFile(snapshot, profile.elementId, true);
        Bitmap plainImage = decode(plain);
        Bitmap labelledImage = decode(labelled);
        // cropped to the drawing, which is not empty
        int width = snapshot.getWindow().getDecorView().getWidth();
        assertTrue(plainImage.getWidth() > 0 && plainImage.getWidth() < width);
        assertTrue(nonWhitePixels(plainImage) > 0);
        assertTrue(nonWhitePixels(labelledImage) > 0);
        assertFalse(plainImage.sameAs(labelledImage));

        shadowOf(draw).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertTrue(draw.isFinishing());
    }

    @Test
    public void withoutAProfileNothingIsDrawnAndTheCallerIsCancelled() {
        Intent intent = new Intent(GarnotoApplication.appContext, SnapshotActivity.class);
        SnapshotActivity snapshot = Robolectric.buildActivity(SnapshotActivity.class, intent).setup().get();
        assertTrue(snapshot.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(snapshot).getResultCode());
    }
}
