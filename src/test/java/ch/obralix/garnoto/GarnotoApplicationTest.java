/*
 * Checks what application start leaves behind; Robolectric creates the manifest's application
 * class before the test runs. The test expects the appContext static to point at that application,
 * and the image loader to be set up with a disk cache directory. It also expects a Bugsnag client
 * to exist and each bundled font to have a byte-for-byte copy in the files directory.
 */
package ch.obralix.garnoto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bugsnag.android.Bugsnag;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Job 1, the application part: the manifest's GarnotoApplication starts the image loader and
 * Bugsnag and copies the bundled fonts into the files directory.
 */
@RunWith(RobolectricTestRunner.class)
public class GarnotoApplicationTest {

    @Test
    public void startSetsUpImageLoaderBugsnagAndFonts() throws IOException {
        Application app = RuntimeEnvironment.getApplication();

        assertTrue(app instanceof GarnotoApplication);
        assertSame(app, GarnotoApplication.appContext);
        assertTrue(ImageLoader.getInstance().isInited());
        assertNotNull(ImageLoader.getInstance().getDiskCache().getDirectory());
        assertNotNull(Bugsnag.getClient());
        for (String font : new String[] {"worksans_regular.otf", "worksans_semibold.otf"}) {
            File copy = new File(app.getFilesDir(), font);
            assertTrue(font, copy.exists());
            try (InputStream asset = app.getAssets().open(font); InputStream copied = new FileInputStream(copy)) {
                assertArrayEquals(font, read(asset), read(copied));
            }
        }
    }

    /**
     * Reads the stream to its end in 8 KB chunks; read returns -1 at the end, and the loop also
     * stops on 0.
     */
    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
