/*
 * Exports a PDF and then the profile files on a background thread, collecting their URIs, and
 * reports the outcome to the fragment on the UI thread. The first failure ends the run: a
 * SyncException is returned unchanged, while any other exception becomes a ParseException in the
 * PDF step or an AuthException in the profile step. The fragment passed in must implement
 * LoadCallback, which is told about the loading state before and after the work.
 */
package app.export;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

import app.data.Sheet;
import app.error.AuthException;
import app.error.ParseException;
import app.error.SyncException;

/**
 * Runs the exporters in the background and hands the resulting URIs or the error to the fragment.
 */
public class DataLoadTask extends AsyncTask<Void, Void, Object> {
	public Context context;
	public Sheet listener;
	public LoadCallback callback;

	public DataLoadTask(Fragment fragment, Sheet sheet) {
		super();
		listener = sheet;
		context = fragment.getActivity();

		try {
			// A fragment that does not implement LoadCallback fails this cast and is rejected with
			// a clearer message.
			callback = (LoadCallback) fragment;
		} catch (ClassCastException e) {
			throw new ClassCastException(fragment.toString()
					+ " must implement OnTaskCompleted interface");
		}
	}

	@Override
	public Object doInBackground(Void...params) {
		// The result is either this URI list or an exception; onPostExecute tells them apart with
		// instanceof.
		ArrayList<Uri> outputs = new ArrayList<>();
		try {
			Uri pdf = new PdfInvoice(context, listener).exportPdf();
			outputs.add(pdf);
		} catch (SyncException e) {
			return e;
		} catch (Exception e) {
			e.printStackTrace();
			return new ParseException();
		}
		try {
			outputs.addAll(new ProfileXmlWriter(context, listener).exportProfiles());
		} catch (SyncException e) {
			return e;
		} catch (Exception e) {
			e.printStackTrace();
			return new AuthException();
		}
		return outputs;
	}


	@Override
	public void onPostExecute(Object result) {
		super.onPostExecute(result);
		// The loading flag is cleared before either outcome is delivered, so the callback sees it
		// off on both paths.
		callback.onLoadingChanged(false);
		if (result instanceof Exception)
			callback.onError((Exception) result);
		else
			callback.onFilesLoaded((ArrayList<Uri>) result);
	}


	@Override
	public void onPreExecute() {
		super.onPreExecute();
		// Runs on the UI thread before doInBackground starts.
		callback.onLoadingChanged(true);
	}


	public interface LoadCallback {
		void onFilesLoaded(ArrayList<Uri> documents);

		void onLoadingChanged(Boolean isLoading);

		void onError(Exception error);
	}
}
