package it.milato.vini.android.services.share_facebook;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Posts text to the wall through a FacebookConnector, logging in first when the stored session is
 * not valid.
 */
public class FacebookAgent {
	private Activity activity;
	private FacebookConnector facebookConnector;

	private String post;
	private final Handler mFacebookHandler = new Handler();
	private final Runnable mUpdateFacebookNotification = new Runnable() {
		public void run() {
			Toast.makeText(activity, "Facebook updated !", Toast.LENGTH_LONG)
					.show();
		}
	};

	private static final String TAG = "FacebookSample";
	private static final String MSG = "Message from FacebookSample";

	public FacebookAgent(Activity activity) {
		this.activity = activity;
		this.facebookConnector = new FacebookConnector(activity);
	}

	/**
	 * Posts a message on facebook's wall. It takes care of connecting to
	 * facebook
	 * 
	 */
	public void postMessage(String text) {
		// Kept in a field because the post may only happen later, from the login callback; a
		// second call before then replaces the text.
		this.post = text;
		if (this.facebookConnector.getFacebook().isSessionValid()) {
			postMessageInThread();

		} else {

			SessionEvents.AuthListener listener = new SessionEvents.AuthListener() {
				@Override
				public void onAuthSucceed() {
					postMessageInThread();
				}

				@Override
				public void onAuthFail(String error) {
					Log.d("FacebookAgent", "onAuthFail, error = " + error);

				}
			};
			// Associate the listener with a Session manager and
			// Start a "login session" - session manager will call the
			// listener at the end of the session
			SessionEvents.addAuthListener(listener);
			this.facebookConnector.login();
		}
	}

	private void postMessageInThread() {
		// The Graph request blocks on the network, so it runs on its own thread rather than the
		// caller's.
		Thread t = new Thread() {
			public void run() {
				try {
					// Toasts must be shown on the thread the handler was built on. The notice is
					// posted only when postMessageOnWall says the message was posted, not after
					// its own IOException and missing-session cases.
					if (facebookConnector.postMessageOnWall(post))
						mFacebookHandler.post(mUpdateFacebookNotification);
				} catch (Exception ex) {
					Log.e(TAG, "Error sending msg", ex);
				}
			}
		};
		t.start();
	}

	/**
	 * Clears the existing user credentials and perform a logout from facebook.
	 */
	public void clearCredentials() {
		try {
			facebookConnector.getFacebook().logout(
					activity.getApplicationContext());
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
