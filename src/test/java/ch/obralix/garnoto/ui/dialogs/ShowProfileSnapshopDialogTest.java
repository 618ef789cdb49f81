/*
 * Starts the snapshot dialog activity with measuredGutterProfile in its intent. It checks that the
 * title is the profile's name, that the snapshot view holds the four labels with the first showing
 * 100 and attached directly to that view, and that the close button finishes the dialog.
 */
package ch.obralix.garnoto.ui.dialogs;

import static ch.obralix.garnoto.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.garnoto.labels.LabelView;
import ch.obralix.garnoto.GarnotoApplication;
import ch.obralix.garnoto.fragments.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 6: the snapshot dialog that a project row's image opens shows the profile with its labels.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowProfileSnapshopDialogTest {

    @Before
    public void resetRepository() {
        // Runs before the test, so it works from the repository state freshRepository sets up.
        freshRepository();
    }

    @Test
    public void showsTheProfileUnderItsNameWithItsMeasurementsAndCloses() {
        Intent intent = new Intent(GarnotoApplication.appContext, ShowProfileSnapshopDialog.class);
        intent.putExtra("BUNDLE_PROFILE", measuredGutterProfile());

        ShowProfileSnapshopDialog dialog = startActivity(intent);

        assertEquals("Gutter", dialog.getTitle().toString());
        // two lengths, the angle between them and that node's (hidden) hem
        assertEquals(4, dialog.snapshotView.labelViews.size());
        LabelView first = dialog.snapshotView.labelViews.getFirst();
        assertEquals("100", first.valueView.getText().toString());
        // The label is a direct child of the snapshot view, not placed in a separate layer.
        assertEquals(dialog.snapshotView, first.getParent());

        dialog.findViewById(R.id.close_BT).performClick();
        assertTrue(dialog.isFinishing());
    }
}
