/*
 * Registered on the snapshot view's layout, it refits the sketch on each global layout pass and
 * records the measured size in the dialog; when a pass yields the size already recorded, it
 * unregisters, which ends the loop.
 */
package app.ui.snapshot;

import android.annotation.SuppressLint;
import android.view.ViewTreeObserver;

import app.garnoto.labels.SketchView;

import ch.obralix.garnoto.ui.dialogs.ShowProfileSnapshopDialog;

/** Fits the snapshot of the {@link ShowProfileSnapshopDialog} until its measured size stays the same */
public class SnapshotSizeListener implements ViewTreeObserver.OnGlobalLayoutListener
{
    public final ShowProfileSnapshopDialog dialog;
    public final SketchView snapshotView;

    public SnapshotSizeListener(ShowProfileSnapshopDialog dialog, SketchView snapshotView)
    {
        this.dialog = dialog;
        this.snapshotView = snapshotView;
    }

    /**
     * removeOnGlobalLayoutListener exists from API level 16 on; the annotation silences the lint
     * check for lower minimum levels.
     */
    @SuppressLint("NewApi")
    @Override
    public void onGlobalLayout()
    {
        // The fit with factor 0.8 runs on every pass, before the measured size is compared with
        // the one stored in the dialog.
        snapshotView.zoomToFit(0.8F);

        if (dialog.snapshotWidth != snapshotView.getMeasuredWidth() || dialog.snapshotHeight != snapshotView.getMeasuredHeight())
        {
            dialog.snapshotWidth = snapshotView.getMeasuredWidth();
            dialog.snapshotHeight = snapshotView.getMeasuredHeight();
        }
        else
        {
            // Two passes with equal size end the loop by removing the listener stored in the
            // dialog's layoutListener field.
            snapshotView.getViewTreeObserver().removeOnGlobalLayoutListener(dialog.layoutListener);
        }
    }
}
