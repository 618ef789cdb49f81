package ch.obralix.garnoto.ui.activities;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Date;

/**
 * Job 6: leaving the drawing screen renders the profile into the cached PNG files, once without
 * and once with labels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SnapshotActivityTest {

    @Before
    public void resetRepository() {
        ProjectRepository.instance = null;
        GarnotoApplication.imageCache = null;
    }

    private Annotation measuredProfile() {
        ProjectRepository repository = ProjectRepository.getInstance();
        Annotation profile = new Annotation();
        profile.createdAt = new Date();
        profile.label = "Gutter";
        profile = repository.saveProfile(profile);
        int[][] nodes = {{20, 200}, {120, 200}, {120, 100}};
        for (int[] node : nodes) {
            Point2 point = new Point2(TokenType.NODE);
            point.elementId = profile.elementId;
            point.kindCode = node[0];
            point.groupIndex = node[1];
            point.startY = 100.0;
            point.endX = 90.0;
            repository.saveProfileElement(point);
        }
        return repository.getProfile(profile.elementId);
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
        Annotation profile = measuredProfile();
        Intent drawIntent = new Intent(GarnotoApplication.appContext, ProfilesDrawActivity.class);
        drawIntent.putExtra("BUNDLE_PROFILE", profile);
        ActivityController<ProfilesDrawActivity> draw =
                Robolectric.buildActivity(ProfilesDrawActivity.class, drawIntent).setup();
        shadowOf(Looper.getMainLooper()).idle();

        draw.get().onBackPressed();
        ShadowActivity.IntentForResult request = shadowOf(draw.get()).getNextStartedActivityForResult();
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

        shadowOf(draw.get()).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertTrue(draw.get().isFinishing());
    }

    @Test
    public void withoutAProfileNothingIsDrawnAndTheCallerIsCancelled() {
        Intent intent = new Intent(GarnotoApplication.appContext, SnapshotActivity.class);
        SnapshotActivity snapshot = Robolectric.buildActivity(SnapshotActivity.class, intent).setup().get();
        assertTrue(snapshot.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(snapshot).getResultCode());
    }
}
