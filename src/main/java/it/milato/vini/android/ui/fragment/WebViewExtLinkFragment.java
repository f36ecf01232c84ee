/*
 * Shows the page given in the url argument in a WebView with JavaScript enabled. Its
 * BaseWebViewClient keeps navigation on that one address and hands every other link to another
 * app.
 */
package it.milato.vini.android.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import it.milato.vini.android.R;
import it.milato.vini.android.apnmanager.ApnManager;

public class WebViewExtLinkFragment extends BaseFragment {

	/**
	 * Argument key for the page address. It is read once when the view is created and again on
	 * each navigation.
	 */
	public static final String URL = "url";
	
	private static final String LOGGED_OUT_URL =  "ovo://logout";
    private static final String LOGGED_IN_URL =  ApnManager.BASEURL + "guide/android/profile.jsp?app_id=it.milato.vini.android&ts=";

    private boolean exiting = false;
    private boolean loggedin = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View layout = super.onCreateView(inflater, container, savedInstanceState);

		WebView webView = (WebView) layout.findViewById(R.id.webView);
		// Because the client is set before loadUrl, link taps and redirects from the first page
		// already pass through shouldOverrideUrlLoading.
		webView.setWebViewClient(new BaseWebViewClient());
		
        webView.getSettings().setJavaScriptEnabled(true);

        // Without a url argument nothing is loaded and the WebView stays empty.
        if (getArguments().getString(URL) != null) {
            Log.d("URL", getArguments().getString(URL));
            webView.loadUrl(getArguments().getString(URL));
        }

		return layout;
	}


    /**
     * It is an inner class so it can read the fragment's arguments and call the fragment's
     * startActivity.
     */
    private class BaseWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Only the exact URL passed as argument loads inside the WebView. Any other link is
            // handed to another app through ACTION_VIEW, and one that no app handles is ignored.
            // Returning true stops the WebView from loading it on its own.
            if (!getArguments().getString(URL).equals(url)) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                }
            }
            else {
                // The matching URL is loaded explicitly because returning true below cancels the
                // WebView's own load.
                view.loadUrl(url);
            }

            return true;
        }
	}
}
