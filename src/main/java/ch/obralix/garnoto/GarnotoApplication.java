package ch.obralix.garnoto;

import app.data.SyncRecord;

import app.garnoto.helpers.GarnotoHelpers;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import ch.obralix.garnoto.fragments.R;

import d.b.a.j;
import d.b.a.l;
import d.b.a.s1;
import d.b.a.v;
import d.d.a.a.a.d.b_2;
import d.d.a.b.c_2;
import d.d.a.b.d_2;
import d.d.a.b.e_2;
import d.d.a.b.g_2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GarnotoApplication extends Application {

	public static SyncRecord imageCache;

	public static String getDocumentsDirectory() {
		// This reads appContext, so it works only after onCreate has run. The result is <external
		// storage>/Documents/<directory name resource>.
		return String.valueOf(Environment.getExternalStorageDirectory()) + File.separator + "Documents" + File.separator + appContext.getResources().getString(R.string.garnoto_documents_directory);
	}

	public static Context appContext;

	public static c_2 createDisplayOptions() {

		c_2.b_2 displayOptions = new c_2.b_2();

		displayOptions.h = true;
		displayOptions.i = true;
		Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
		if (bitmapConfig == null) {
			throw new IllegalArgumentException("bitmapConfig can't be null");
		}
		displayOptions.k.inPreferredConfig = bitmapConfig;
		displayOptions.c = R.drawable.no_thumbnail;
		displayOptions.b = R.drawable.no_thumbnail;
		displayOptions.a = R.drawable.no_thumbnail;

		return displayOptions.a();
	}

	public static void logMessage(int priority, String text) {

		// A null text is logged as "no message" instead of failing.
		text = text == null ? "no message" : text;
		String tag = appContext.getResources().getString(R.string.app_name);

		StackTraceElement[] stckTrc = Thread.currentThread().getStackTrace();
		// On Android, frame 3 is expected to be the caller of logMessage, after the VM,
		// getStackTrace and this method.
		String className = stckTrc[3].getClassName();
		String methodName = stckTrc[3].getMethodName();
		String message = className + " " + methodName + "() : " + text;

		try {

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
				// Any other priority, including VERBOSE and ASSERT, logs at verbose level.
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

		// This is set first, because logMessage and getDocumentsDirectory read it.
		appContext = getApplicationContext();

		// Initialize the image-loader
		e_2.b_2 configBuilder = new e_2.b_2(getApplicationContext());
		Bitmap.CompressFormat compFormat = Bitmap.CompressFormat.PNG;
		int compScale = 100;
		configBuilder.b = 480;
		configBuilder.c = 800;
		configBuilder.d = compFormat;
		configBuilder.e = compScale;
		configBuilder.f = null;
		if (configBuilder.g == null) {
			configBuilder.g = GarnotoHelpers.newBoundedExecutor(3, 4, 1);
		} else {
			configBuilder.i = true;
		}
		if (configBuilder.h == null) {
			configBuilder.h = GarnotoHelpers.newBoundedExecutor(3, 4, 1);
		} else {
			configBuilder.j = true;
		}
		if (configBuilder.m == null) {
			if (configBuilder.n == null) {
				configBuilder.n = new d.d.a.a.a.e.a_2();
			}
			Context context = configBuilder.a;
			d.d.a.a.a.e.a_2 fileNameGenerator = configBuilder.n;
			File cacheDir = GarnotoHelpers.getDiskCacheDir(context, true);
			configBuilder.m = new b_2(cacheDir, fileNameGenerator);
		}
		if (configBuilder.l == null) {
			// One eighth of the VM's maximum heap is used; a 256 MiB heap gives 33554432.
			int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8L);
			configBuilder.l = new d.d.a.a.b.b.a_2(cacheSize);
		}
		if (configBuilder.o == null) {
			Context context = configBuilder.a;
			configBuilder.o = new d.d.a.b.q.a_2(context);
		}
		if (configBuilder.p == null) {
			configBuilder.p = new d.d.a.b.o.a_2(false);
		}
		if (configBuilder.q == null) {
			configBuilder.q = new c_2.b_2().a();
		}
		e_2 configuration = new e_2(configBuilder, null);
		d_2 imageLoader = d_2.c();

		// Locking on the shared instance makes initialization happen once; a repeated call only
		// logs the warning.
		synchronized (imageLoader) {
			if (imageLoader.c == null) {
				imageLoader.d_4 = new g_2(configuration);
				imageLoader.c = configuration;
			} else {
				d.d.a.c.c_2.b(5, null, "Try to initialize ImageLoader which had already been initialized before. To re-init ImageLoader with new configuration call ImageLoader.destroy() at first.");
			}
		}  // Now Bugsnag

		Object lock = j.a;
		s1 configLoader = new s1();
		v bugsnagConfig;

		try {
			ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			bugsnagConfig = configLoader.b(applicationInfo.metaData, null);
		} catch (Exception e) {
			// An unreadable manifest configuration aborts application startup.
			throw new IllegalStateException("Bugsnag is unable to read config from manifest.", e);
		}
		// Only the first start creates the client; later calls log and keep the existing one.
		synchronized (j.a) {
			l client = j.b;
			if (client == null) {
				j.b = new l(this, bugsnagConfig);
			} else {
				client.n.f("Multiple Bugsnag.start calls detected. Ignoring.");
			}
		}
		l client = j.b;

		// Copy the bundled fonts into the app's files directory
		InputStream fIn = null;
		InputStream fIn2 = null;
		FileOutputStream fOut = null;
		FileOutputStream fOut2 = null;

		try {
			// Both fonts are rewritten on every launch and overwrite existing copies.
			fIn = getAssets().open("worksans_regular.otf");
			fIn2 = getAssets().open("worksans_semibold.otf");

			File destDir = getFilesDir();
			File destFile = new File(destDir, "worksans_regular.otf");
			fOut = new FileOutputStream(destFile);
			destFile = new File(destDir, "worksans_semibold.otf");
			fOut2 = new FileOutputStream(destFile);

			int readBuf;
			byte[] buffer = new byte[1024];
			// read returns -1 at the end of the stream, which ends the loop.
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
			// Any failure, including a partially written font, is only printed, so startup
			// continues.
			t.printStackTrace();
		} finally {
			// This closes whatever was opened if an exception skipped the explicit closes. Closing
			// an already closed output stream has no effect.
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
