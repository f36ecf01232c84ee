package it.milato.vini.android.services.share_facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import it.milato.vini.android.R;

import java.io.IOException;

/**
 * Wraps one Facebook SDK instance. It restores a saved session on creation and asks for
 * publish_stream at login. The session is saved or cleared through SessionStore as SessionEvents
 * report login and logout.
 */
public class FacebookConnector {

	public String FACEBOOK_APP_ID;
	private static final String FACEBOOK_PERMISSION = "publish_stream";
	private Facebook facebook = null;
	private String[] permissions;
	private SessionListener mSessionListener = new SessionListener();
	private Context context;
	private Handler mHandler;
	private Activity activity;

	public FacebookConnector(Activity context) {
		FACEBOOK_APP_ID = context.getResources().getString(
				R.string.facebook_app_id);
		// facebook SDK for Android
		this.facebook = new Facebook(FACEBOOK_APP_ID);
		// save the current context
		this.context = context;
		// restore the facebook session
		SessionStore.restore(this.facebook, this.context);
		// Each connector registers its own listener, so every new connector adds one more
		// save/clear handler.
		SessionEvents.addAuthListener(mSessionListener);
		SessionEvents.addLogoutListener(mSessionListener);
		this.permissions = new String[] { FACEBOOK_PERMISSION };
		// Bound to the constructing thread, so LogoutRequestListener can hand the logout result
		// back to it.
		mHandler = new Handler();

		this.activity = context;
	}

	/**
	 * Perform user authorization against facebook.
	 */
	public void login() {
		// With a valid session no authorization dialog is opened.
		if (!facebook.isSessionValid()) {
			facebook.authorize(activity, permissions, new LoginDialogListener());
		}
	}

	/**
	 * Logout of facebook.
	 */
	public void logout() {
		SessionEvents.onLogoutBegin();
		AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(facebook);
		asyncRunner.logout(this.context, new LogoutRequestListener());
	}

	/**
	 * Invoke the Graph API's /me/feed. Posts message on wall, and tells whether it was posted.
	 */
	public boolean postMessageOnWall(String msg) {
		if (facebook.isSessionValid()) {

			Bundle params = new Bundle();
			params.putString("message", msg);

			try {
				// Blocking network call; callers have to stay off the UI thread, as FacebookAgent
				// does with its worker thread.
				String resp = facebook.request("me/feed", params, "POST");
				System.out.println(resp);
				return true;
			} catch (IOException e) {
				// Only IOException is caught; it is printed and false is returned.
				e.printStackTrace();
			}
		} else {
			// Without a session nothing is posted: this only starts authorization, and msg is not
			// kept for later.
			login();
		}
		return false;
	}

	/**
	 * Opens the feed dialog. Updates status
	 */
	public void updateStatus(Bundle params) {
		facebook.dialog(this.context, "feed", params,
				new UpdateStatusListener());
	}

	/**
	 * Opens the feed dialog for the given user. Publish to Wall
	 */
	public void postMessageOnWall(Bundle params, String user_id) {
		// The Graph path is user_id followed by "/feed", so "me" gives "me/feed".
		facebook.dialog(this.context, user_id + "/feed", params,
				new UpdateStatusListener());
	}

	/**
	 * Get method to retrieve facebook session.
	 * 
	 * @return Facebook
	 */
	public Facebook getFacebook() {
		return this.facebook;
	}

	/**
	 * Listener to handle the login dialog results.
	 * 
	 */
	private final class LoginDialogListener implements Facebook.DialogListener {

		public void onComplete(Bundle values) {
			SessionEvents.onLoginSuccess();
		}

		public void onFacebookError(FacebookError error) {
			SessionEvents.onLoginError(error.getMessage());
		}

		public void onError(DialogError error) {
			SessionEvents.onLoginError(error.getMessage());
		}

		/**
		 * Cancelling is reported the same way as a failed login, with a fixed message.
		 */
		public void onCancel() {
			SessionEvents.onLoginError("Action Canceled");
		}
	}

	public class LogoutRequestListener extends BaseRequestListener {
		public void onComplete(String response, final Object state) {
			// callback should be run in the original thread, not the background
			// thread
			mHandler.post(new Runnable() {
				public void run() {
					SessionEvents.onLogoutFinish();
				}
			});
		}
	}

	public class UpdateStatusListener extends BaseDialogListener {

		@Override
		public void onComplete(Bundle values) {
			// A result without post_id is shown as a failed post.
			final String postId = values.getString("post_id");
			if (postId != null) {
				Toast.makeText(context.getApplicationContext(),
						context.getString(R.string.facebook_post_made),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context.getApplicationContext(),
						context.getString(R.string.facebook_post_fail),
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onFacebookError(FacebookError error) {
			Toast.makeText(context.getApplicationContext(),
					"Facebook Error: " + error.getMessage(),
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(context.getApplicationContext(),
					"Update status cancelled", Toast.LENGTH_SHORT).show();
		}
	}

	private class SessionListener implements SessionEvents.AuthListener, SessionEvents.LogoutListener {

		public void onAuthSucceed() {
			SessionStore.save(facebook, context);
		}

		public void onAuthFail(String error) {

		}

		public void onLogoutBegin() {

		}

		public void onLogoutFinish() {
			SessionStore.clear(context);
		}
	}
}
