/*
 * Default failure callbacks for asynchronous Facebook requests: each of the four failure kinds is
 * logged with its stack trace under one tag, and the state object that came with the request is
 * ignored.
 */
package it.milato.vini.android.services.share_facebook;

import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Logs every request failure. Subclasses give onComplete.
 */
public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {

	/**
	 * Uses the same literal tag as the dialog listener, so request and dialog failures can be
	 * filtered together.
	 */
	private static final String TAG = "Facebook";

	public void onFacebookError(FacebookError e, final Object state) {
		Log.e(TAG, e.getMessage(), e);
	}

	public void onFileNotFoundException(FileNotFoundException e, final Object state) {
		Log.e(TAG, e.getMessage(), e);
	}

	public void onIOException(IOException e, final Object state) {
		Log.e(TAG, e.getMessage(), e);
	}

	public void onMalformedURLException(MalformedURLException e, final Object state) {
		Log.e(TAG, e.getMessage(), e);
	}
}
