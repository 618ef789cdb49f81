/*
 * Starts the app as the launcher does and follows it to the main screen. The package manager's
 * launch intent starts the splash activity, and waitFor polls until the splash has recorded its
 * next activity. That intent is then started by hand. The test prints the toolbar title and every
 * visible text in the content frame. It draws the window's decor view with native graphics into a
 * PNG, at the w360dp-h640dp-xhdpi screen the Config fixes.
 */
package ch.obralix.garnoto;

import static ch.obralix.garnoto.AppTestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.obralix.garnoto.fragments.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README, "Start"): starts the app as the launcher does, lets the splash screen
 * hand over to the main screen, prints what the main screen shows and writes a PNG of it.
 * The plain test run leaves this class out; run it with
 * {@code mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // the launcher's intent for this package, as the manifest declares it
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = startActivity(launch);
        System.out.println("Started " + splash.getClass().getSimpleName());

        // the splash screen opens the next screen after about a second
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Activity main = startActivity(shadowOf(splash).getNextStartedActivity());
        System.out.println("Started " + main.getClass().getSimpleName());

        System.out.println("Title: " + ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
        printTexts(main.findViewById(R.id.content_frame), "  ");

        View screen = main.getWindow().getDecorView();
        // ARGB_8888 at the decor view's laid-out size, so the PNG has the screen's pixel size.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The garnoto.screen system property sets the output path; without it the file goes under
        // target.
        File png = new File(System.getProperty("garnoto.screen", "target/main-screen.png"));
        // getAbsoluteFile gives a relative path a parent, so mkdirs can create the folders.
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
    }

    /** Prints the texts of the visible text views below the given view, in screen order. */
    private static void printTexts(View view, String indent) {
        // A view that is not visible hides its whole subtree, so the walk stops there; children
        // follow in index order, depth first, all with the same indent.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i), indent);
        }
    }
}
