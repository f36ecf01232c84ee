/*
 * Shows a WebView that loads the URL argument with JavaScript on, displays a progress bar while a
 * page loads, and shows a tap-to-retry error text on failure. The inner WebViewClient keeps every
 * link inside the WebView and watches each page start for the logout marker URL and the profile
 * page URL, calling ApnManager.apnLogin and tracking a login or logout at most once per fragment
 * instance through the loggedin and exiting flags. On logout it goes back, closes the application
 * context, and, outside EdicolaActivity, starts EdicolaActivity and finishes the current activity.
 */
package it.milato.vini.android.ui.fragment;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import it.milato.vini.android.R;
import it.milato.vini.android.apnmanager.ApnManager;
import it.milato.vini.android.trackers.TrackerManager;
import it.milato.vini.android.trackers.TrackerManager.TrackerEventTypes;
import it.milato.vini.android.ui.activity.EdicolaActivity;
import it.milato.vini.android.ui.application.ViniApplication;

public class BaseWebViewFragment extends BaseFragment {

	public static final String URL = "url";
	protected boolean  		exiting = false;
	protected boolean			loggedin = false;
	/**
	 * Custom-scheme marker matched by substring in onPageStarted.
	 */
	protected static final String LOGGED_OUT_URL = "ovo://logout";
	/**
	 * Matched with contains, so any query string after the trailing ? still counts as a login.
	 */
	protected static final String LOGGED_IN_URL = ApnManager.BASEURL + "guide/android/profile.jsp?";
	private TextView txtConnectionError;
	private ProgressBar progressBar;

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The superclass reads the arguments and inflates LAYOUT, which must contain
		// txtConnectionError, progress and webView.
		final View view = super.onCreateView(inflater, container, savedInstanceState);

		if (view != null) {
			
			// The up arrow is enabled only when hosted by EdicolaActivity.
			if (getActivity() instanceof EdicolaActivity) {
				ActionBar ab = getActivity().getActionBar();
				if (ab != null) ab.setDisplayHomeAsUpEnabled(true);
			}
			
			txtConnectionError=(TextView) view.findViewById(R.id.txtConnectionError);
			progressBar=(ProgressBar)view.findViewById(R.id.progress);
			final WebView webView= (WebView) view.findViewById(R.id.webView);
			webView.setWebViewClient(new BaseWebViewClient());
			webView.getSettings().setJavaScriptEnabled(true);

			txtConnectionError.setVisibility(View.GONE);//Set invisible the TextView
			txtConnectionError.setOnClickListener(new View.OnClickListener() { 
				public void onClick(View view) { //Retry with last URL
					// Retry reloads the original argument URL, not whichever page failed.
					webView.loadUrl(getArguments().getString(URL)); 
					txtConnectionError.setVisibility(View.GONE);
				}
			});

			// Without a URL argument the WebView stays empty.
			if (getArguments().getString(URL) != null) {
				Log.d("URL",getArguments().getString(URL));
				webView.loadUrl(getArguments().getString(URL)); 
			}


		}
		return view;
	};

	@Override
	public void onResume() {
		super.onResume();
	}

	private class BaseWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			view.loadUrl(url);		
			// Returning true after loading the URL here keeps navigation inside this WebView
			// instead of handing it to another app.
			return true;
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {    
			// Handle the error
			super.onReceivedError(view, errorCode, description, failingUrl);
			// The failed page is replaced with a blank one and the retry text is shown.
			view.loadUrl("about:blank");
			txtConnectionError.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) { 
			super.onPageFinished(view, url);
			progressBar.setVisibility(View.GONE);
		}

		// metodo che chiamo quando effettuo un cambio della url
		@Override
		public void onPageStarted(WebView view, String url,  Bitmap favicon) { //web view url 
			// Shown at every page start; hidden again by onPageFinished or onReceivedError.
			progressBar.setVisibility(View.VISIBLE);
			super.onPageStarted(view, url, favicon);
			
			Log.d("WWURL",url);
			// Checked at page start so stopLoading can halt the marker URL; the contains test
			// already covers the equals case.
			if((url.contains(LOGGED_OUT_URL))||(url.equals(LOGGED_OUT_URL))) { //log out by web view (WV)
				view.stopLoading();
				// Runs before the exiting guard, so it repeats for every matching page start.
				ViniApplication.getInstance().getApnManager().apnLogin(view.getContext());
				if (!exiting) {
					// Tracked before going back and closing the context, while the fragment still
					// has its activity.
					trackEvent(TrackerManager.TrackerCluster.profile.toString(), TrackerEventTypes.LOGOUT);
					getActivity().onBackPressed(); //go back to last web view page
					ViniApplication.getInstance().closeContext();
					exiting = true; //this avoid to tracking logouts more time!
					
					if (!(getActivity() instanceof EdicolaActivity)) {
						Intent i = new Intent(getActivity(), EdicolaActivity.class);
						startActivity(i);
						getActivity().finish();
					}
					
				}
			}

			// apnLogin runs for every match; inside the loggedin guard it is called once more
			// along with the single LOGIN event.
			if((url.contains(LOGGED_IN_URL)) || (url.equals(LOGGED_IN_URL))){ //log in by web view (WV)
				ViniApplication.getInstance().getApnManager().apnLogin(view.getContext());
				if (!loggedin) {
					Log.d("WWURL","Logged in");
					ViniApplication.getInstance().getApnManager().apnLogin(view.getContext());
					trackEvent(TrackerManager.TrackerCluster.profile.toString(), TrackerEventTypes.LOGIN); 
					loggedin = true; //this avoid to tracking logins more time!
				}
			}
		}
	};

}
