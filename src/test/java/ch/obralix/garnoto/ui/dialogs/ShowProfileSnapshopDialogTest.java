package ch.obralix.garnoto.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.data.Annotation;
import app.data.Point2;
import app.data.ProjectRepository;
import app.export.TokenType;
import app.garnoto.labels.LabelView;
import ch.obralix.garnoto.GarnotoApplication;
import ch.obralix.garnoto.fragments.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

/**
 * Job 6: the snapshot dialog that a project row's image opens shows the profile with its labels.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowProfileSnapshopDialogTest {

    @Before
    public void resetRepository() {
        ProjectRepository.instance = null;
        GarnotoApplication.imageCache = null;
    }

    @Test
    public void showsTheProfileUnderItsNameWithItsMeasurementsAndCloses() {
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
        Intent intent = new Intent(GarnotoApplication.appContext, ShowProfileSnapshopDialog.class);
        intent.putExtra("BUNDLE_PROFILE", repository.getProfile(profile.elementId));

        ShowProfileSnapshopDialog dialog =
                Robolectric.buildActivity(ShowProfileSnapshopDialog.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Gutter", dialog.getTitle().toString());
        // two lengths, the angle between them and that node's (hidden) hem
        assertEquals(4, dialog.snapshotView.labelViews.size());
        LabelView first = dialog.snapshotView.labelViews.getFirst();
        assertEquals("100", first.valueView.getText().toString());
        assertEquals(dialog.snapshotView, first.getParent());

        dialog.findViewById(R.id.close_BT).performClick();
        assertTrue(dialog.isFinishing());
    }
}
