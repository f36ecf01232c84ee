/*
 * Default callbacks for Facebook dialogs: a failure reaches the error log with its stack trace,
 * and a cancel produces only a debug line.
 */
package it.milato.vini.android.services.share_facebook;

import android.util.Log;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

/**
 * Logs dialog errors and cancellation. Subclasses give onComplete.
 */
public abstract class BaseDialogListener implements Facebook.DialogListener {

	private static final String TAG = "Facebook";

	public void onFacebookError(FacebookError e) {
		Log.e(TAG, e.getMessage(), e);
	}

	public void onError(DialogError e) {
		Log.e(TAG, e.getMessage(), e);
	}

	/**
	 * A cancel is only logged; nothing is undone or retried.
	 */
	public void onCancel() {
		Log.d(TAG, "dialog cancelled");
	}
}
