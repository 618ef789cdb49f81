/*
 * Holds process-wide state and setup: onCreate stores the application context in a static field,
 * configures the shared image loader, starts Bugsnag and copies two bundled fonts into the files
 * directory. The static path and logging helpers read that context, so they work only after
 * onCreate has run. createDisplayOptions builds per-request image options and does not depend on
 * it.
 */
package ch.obralix.garnoto;

import app.data.SyncRecord;

import app.garnoto.helpers.GarnotoHelpers;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import ch.obralix.garnoto.fragments.R;

import com.bugsnag.android.Bugsnag;
import com.bugsnag.android.Client;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GarnotoApplication extends Application {

	public static SyncRecord settings;

	public static String getDocumentsDirectory() {
		// Builds <external storage>/Documents/<resource name>; nothing here creates the directory.
		return String.valueOf(Environment.getExternalStorageDirectory()) + File.separator + "Documents" + File.separator + appContext.getResources().getString(R.string.garnoto_documents_directory);
	}

	public static Context appContext;

	/**
	 * Each call builds new options with memory and disk caching, full 32-bit colour, and the same
	 * no_thumbnail image while loading, on failure and for an empty URI.
	 */
	public static DisplayImageOptions createDisplayOptions() {

		DisplayImageOptions.Builder displayOptions = new DisplayImageOptions.Builder();

		displayOptions.cacheInMemory(true);
		displayOptions.cacheOnDisk(true);
		Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
		displayOptions.bitmapConfig(bitmapConfig);
		displayOptions.showImageOnFail(R.drawable.no_thumbnail);
		displayOptions.showImageForEmptyUri(R.drawable.no_thumbnail);
		displayOptions.showImageOnLoading(R.drawable.no_thumbnail);

		return displayOptions.build();
	}

	public static void logMessage(int priority, String text) {

		// Null text becomes "no message"; the tag is the app name resource.
		text = text == null ? "no message" : text;
		String tag = appContext.getResources().getString(R.string.app_name);

		// Frame 3 of the current thread's stack is taken as the caller, giving messages like
		// "com.x.Foo save() : text".
		StackTraceElement[] stckTrc = Thread.currentThread().getStackTrace();
		String className = stckTrc[3].getClassName();
		String methodName = stckTrc[3].getMethodName();
		String message = className + " " + methodName + "() : " + text;

		try {

			// DEBUG, INFO, WARN and ERROR map to their Log calls; any other priority, VERBOSE or
			// ASSERT included, goes to Log.v.
			switch (priority) {

				case Log.DEBUG:
					Log.d(tag, message);
					break;
				case Log.INFO:
					Log.i(tag, message);
					break;
				case Log.WARN:
					Log.w(tag, message);
					break;
				case Log.ERROR:
					Log.e(tag, message);
					break;
				default:
					Log.v(tag, message);
					break;
			}
		}

		catch (ArrayIndexOutOfBoundsException aioobe) {
			Log.v(tag, "ClassName and MethodName not specified " + text);
		}
	}

	@Override
	public void onCreate() {

		super.onCreate();

		// Set first, since the static helpers depend on it.
		appContext = getApplicationContext();

		// Initialize the image-loader
		ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(getApplicationContext());
		Bitmap.CompressFormat compFormat = Bitmap.CompressFormat.PNG;
		int compScale = 100;
		// Images written to the disk cache are first limited to 480 × 800, with no extra
		// processor.
		configBuilder.diskCacheExtraOptions(480, 800, null);
		configBuilder.taskExecutor(GarnotoHelpers.newBoundedExecutor(3, 4, 1));
		configBuilder.taskExecutorForCachedImages(GarnotoHelpers.newBoundedExecutor(3, 4, 1));
		File cacheDir = GarnotoHelpers.getDiskCacheDir(getApplicationContext(), true);
		UnlimitedDiskCache diskCache = new UnlimitedDiskCache(cacheDir, null, new HashCodeFileNameGenerator());
		// PNG is lossless, so the quality of 100 does not change the output.
		diskCache.setCompressFormat(compFormat);
		diskCache.setCompressQuality(compScale);
		configBuilder.diskCache(diskCache);
		// The memory cache gets an eighth of the maximum heap; e.g. 256 MB yields 32 MB.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8L);
		configBuilder.memoryCache(new LruMemoryCache(cacheSize));
		configBuilder.imageDownloader(new BaseImageDownloader(getApplicationContext()));
		// false turns off the decoder's logging.
		configBuilder.imageDecoder(new BaseImageDecoder(false));
		configBuilder.defaultDisplayImageOptions(new DisplayImageOptions.Builder().build());

		// A repeated init only logs a warning and keeps the first configuration.
		ImageLoader.getInstance().init(configBuilder.build());

		// Now Bugsnag: reads its configuration from the manifest meta-data; a repeated start logs
		// and keeps the existing client.
		Client client = Bugsnag.start(this);

		// Copy the bundled fonts into the app's files directory
		InputStream fIn = null;
		InputStream fIn2 = null;
		FileOutputStream fOut = null;
		FileOutputStream fOut2 = null;

		// Both assets are opened before either copy starts, so if the second font cannot be
		// opened, neither file is written.
		try {
			fIn = getAssets().open("worksans_regular.otf");
			fIn2 = getAssets().open("worksans_semibold.otf");

			File destDir = getFilesDir();
			File destFile = new File(destDir, "worksans_regular.otf");
			// FileOutputStream truncates, so each launch overwrites the previous copies.
			fOut = new FileOutputStream(destFile);
			destFile = new File(destDir, "worksans_semibold.otf");
			fOut2 = new FileOutputStream(destFile);

			int readBuf;
			byte[] buffer = new byte[1024];
			// read returns -1 at end of stream, ending the loop; only the bytes actually read are
			// written.
			while ((readBuf = fIn.read(buffer)) > 0) {
				fOut.write(buffer, 0, readBuf);
			}

			fOut.flush();
			fOut.close();

			buffer = new byte[1024];
			while ((readBuf = fIn2.read(buffer)) > 0) {
				fOut2.write(buffer, 0, readBuf);
			}

			fOut2.flush();
			fOut2.close();

		} catch (Throwable t) {
			// Any failure is printed and startup continues without the copied fonts.
			t.printStackTrace();
		} finally {
			// Each stream is closed whatever happened; a second close of the output streams has no
			// effect and close errors are ignored.
			if (fIn != null) try {
				fIn.close();
			} catch (IOException e) {
			}
			if (fIn2 != null) try {
				fIn2.close();
			} catch (IOException e) {
			}
			if (fOut != null) try {
				fOut.close();
			} catch (IOException e) {
			}
			if (fOut2 != null) try {
				fOut2.close();
			} catch (IOException e) {
			}
		}
	}
}
