package app.ui.listeners;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import app.garnoto.labels.ElementView;
import app.garnoto.labels.SketchView;
import ch.obralix.garnoto.GarnotoApplication;
import ch.obralix.garnoto.fragments.R;
import ch.obralix.garnoto.ui.activities.SnapshotActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import app.garnoto.helpers.GarnotoHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * This class provides an OnGlobalLayoutListener that, once the size of the sketch view has settled,
 * renders the view into a PNG file cropped to its non-white content.
 * If finishOnSave is false, the view is refreshed afterwards and a listener that finishes the activity is registered.
 */

public class SnapshotLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final SnapshotActivity activity;
    private final SketchView drawingView;
    private final boolean finishOnSave;



    /**
     *
     * @param activity the activity holding the profile and the layout listener
     * @param drawingView the view to render
     * @param finishOnSave if true, the activity finishes after saving
     */
    public SnapshotLayoutListener(SnapshotActivity activity, SketchView drawingView, boolean finishOnSave) {
        this.activity = activity;
        this.drawingView = drawingView;
        this.finishOnSave = finishOnSave;
    }

    /**
     * Runs on every global layout pass. It renders only after two consecutive passes report the
     * same measured size.
     */
    @Override
    @SuppressLint("NewApi")
    public void onGlobalLayout() {
        drawingView.zoomToFit(0.8f);

        if (activity.snapshotWidth != drawingView.getMeasuredWidth() || activity.snapshotHeight != drawingView.getMeasuredHeight()) {
            activity.snapshotWidth = drawingView.getMeasuredWidth();
            activity.snapshotHeight = drawingView.getMeasuredHeight();
            return;
        }

        final int apiLevel = Build.VERSION.SDK_INT;

        // Unregistered before rendering so the work below runs once. This relies on
        // activity.layoutListener being this instance.
        drawingView.getViewTreeObserver().removeOnGlobalLayoutListener(activity.layoutListener);

        Long profileId = activity.profile.elementId;

        ImageLoader.getInstance().clearDiskCache();
        ImageLoader.getInstance().clearMemoryCache();

        // getColor(int, Theme) exists from API 23 on. The white background makes empty areas pure
        // white for the crop scan below.
        if (apiLevel >= 23) {
            drawingView.setBackgroundColor(activity.getResources().getColor(R.color.garnoto_white, null));
        } else {
            drawingView.setBackgroundColor(activity.getResources().getColor(R.color.garnoto_white));
        }

        for (int index = 0; index < drawingView.getChildCount(); index++) {
            View child = drawingView.getChildAt(index);
            if (child instanceof ElementView) {
                ElementView element = (ElementView) child;
                // The first pass draws 15-pixel strokes, and the pass with finishOnSave draws
                // 5-pixel strokes.
                element.setStrokeWidth(finishOnSave ? 5 : 15);
                element.setActive(true);
                element.invalidate();
            }
        }

        drawingView.setDrawingCacheEnabled(true);
        drawingView.buildDrawingCache();
        Bitmap drawingCache = drawingView.getDrawingCache();
        int width = drawingCache.getWidth();
        int height = drawingCache.getHeight();
        System.out.println("doing work on " + Thread.currentThread().getName());

        // find the white rows above and below the drawing
        int topWhite = 0;
        int bottomWhite = 0;
        boolean rowContentFound = false;
        // Only pure white counts, and alpha is ignored. topWhite ends at the last white row before
        // the first content, and bottomWhite at the first white row after the last content. For
        // example, rows 0–9 white, 10–50 content and 51 white give 9 and 51. A white row inside
        // the drawing, such as the gap between a label and its line, is kept.
        for (int row = 0; row < height; row++) {
            boolean rowWhite = true;
            for (int column = 0; column < width; column++) {
                int pixel = drawingCache.getPixel(column, row);
                if (Color.red(pixel) != 255 || Color.green(pixel) != 255 || Color.blue(pixel) != 255) {
                    rowWhite = false;
                    break;
                }
            }
            if (rowWhite) {
                if (rowContentFound) {
                    if (bottomWhite == 0) bottomWhite = row;
                    continue;
                }
                topWhite = row;
            } else {
                rowContentFound = true;
                bottomWhite = 0;
            }
        }

        // find the white columns left and right of the drawing
        int leftWhite = 0;
        int rightWhite = 0;
        boolean columnContentFound = false;
        // Same scan as the rows above, applied to columns.
        for (int column = 0; column < width; column++) {
            boolean columnWhite = true;
            for (int row = 0; row < height; row++) {
                int pixel = drawingCache.getPixel(column, row);
                if (Color.red(pixel) != 255 || Color.green(pixel) != 255 || Color.blue(pixel) != 255) {
                    columnWhite = false;
                    break;
                }
            }
            if (columnWhite) {
                if (columnContentFound) {
                    if (rightWhite == 0) rightWhite = column;
                    continue;
                }
                leftWhite = column;
            } else {
                columnContentFound = true;
                rightWhite = 0;
            }
        }

        // Zero means no white column followed content, so the crop runs to the right edge.
        if (rightWhite == 0) {
            GarnotoApplication.logMessage(3, "RightWhite is 0 -> set to width");
            rightWhite = width;
        }
        if (bottomWhite == 0) {
            GarnotoApplication.logMessage(3, "BottomWhite is 0 -> set to height");
        } else {
            height = bottomWhite;
        }
        GarnotoApplication.logMessage(3, "Leftwhite: " + leftWhite);
        GarnotoApplication.logMessage(3, "Topwhite: " + topWhite);
        GarnotoApplication.logMessage(3, "RighWhite: " + rightWhite);
        int croppedWidth = rightWhite - leftWhite;
        GarnotoApplication.logMessage(3, "Width: " + croppedWidth);
        // Continuing the example, 51 - 9 = 42 rows, including the white row 9. An all-white bitmap
        // gives a 1×1 crop.
        int croppedHeight = height - topWhite;
        GarnotoApplication.logMessage(3, "Height: " + croppedHeight);
        Bitmap bitmap = Bitmap.createBitmap(drawingCache, leftWhite, topWhite, croppedWidth, croppedHeight);

        File file = GarnotoHelpers.getCachedImageFile(activity, profileId, finishOnSave);
        GarnotoHelpers.deleteCachedImage(profileId, finishOnSave);

        FileOutputStream stream = null;
        try {
            // createNewFile returns false if the file exists. That failure, like any other here,
            // is only printed.
            if (!file.createNewFile()) {
                throw new IOException("Cannot create file");
            }
            stream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.flush();
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // The transparent background is restored whether or not saving worked. A missing
                // color resource is ignored.
                if (Build.VERSION.SDK_INT >= 23) {
                    drawingView.setBackgroundColor(activity.getResources().getColor(R.color.garnoto_transparent, null));
                } else {
                    drawingView.setBackgroundColor(activity.getResources().getColor(R.color.garnoto_transparent));
                }
            } catch (Resources.NotFoundException e) {
            }
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // After the first pass, the view is refreshed and a second listener is registered. That
        // listener renders again with thin strokes and then finishes the activity.
        if (!finishOnSave) {
            drawingView.refresh(false, true, false);
            ViewTreeObserver viewTreeObserver = drawingView.getViewTreeObserver();
            activity.layoutListener = new SnapshotLayoutListener(activity, drawingView, true);
            viewTreeObserver.addOnGlobalLayoutListener(activity.layoutListener);
        }

        if (finishOnSave) {
            // RESULT_OK is set even if writing the file failed.
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }
}
