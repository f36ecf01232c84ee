/*
 * Drives the share actions of a wine detail and the Facebook helper classes under Robolectric,
 * then checks the intents, dialogs, WebView URLs and toasts they produce. A login is completed by
 * handing the login WebView's client the redirect URL that carries a token. SessionStore.restore
 * then shows whether a session was saved.
 */
package it.milato.vini.android.account;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupMenu;

import com.facebook.android.Facebook;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.List;

import it.milato.vini.android.R;
import it.milato.vini.android.services.FragmentResolver;
import it.milato.vini.android.services.share_facebook.FacebookAgent;
import it.milato.vini.android.services.share_facebook.FacebookConnector;
import it.milato.vini.android.services.share_facebook.SessionEvents;
import it.milato.vini.android.services.share_facebook.SessionStore;
import it.milato.vini.android.ui.activity.DrawerActivity;
import it.milato.vini.android.ui.fragment.WineDetailFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 8's share actions and job 23: the Facebook feed dialog, FacebookAgent and SessionStore. The
 * SDK's posts and logouts reach the server stand-in.
 */
public class SharingTest extends GuideTest {

    /** Drops the login and logout listeners that earlier tests' connectors left in the static registry. */
    @Before
    public void grantInternetAndForgetListeners() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.INTERNET);
        for (String name : new String[]{"mAuthListeners", "mLogoutListeners"}) {
            // Each field is static, so it is read with a null target, and its list is emptied in
            // place rather than replaced.
            Field listeners = SessionEvents.class.getDeclaredField(name);
            listeners.setAccessible(true);
            ((List<?>) listeners.get(null)).clear();
        }
    }

    /** Opens the share menu of wine 1 in a signed-in context and picks an entry. */
    private static DrawerActivity share(int entry) throws Exception {
        DrawerActivity activity = openGuide("guidavini2021");
        app().setContext("user-1", "guidavini2021");
        Bundle args = new Bundle();
        args.putString("id_wine", "1");
        push(activity, FragmentResolver.WINE_DETAILS, args, WineDetailFragment.class);
        shadowOf(activity).clickMenuItem(R.id.action_share);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's click listener is called directly with the chosen item, standing for a tap
        // on that entry.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(entry));
        return activity;
    }

    /**
     * True when SessionStore finds a saved session and restores it into a fresh Facebook object
     * built with the app's id.
     */
    private static boolean stored(Context context) {
        return SessionStore.restore(new Facebook(context.getString(R.string.facebook_app_id)), context);
    }

    /**
     * Searches depth first and returns the first WebView in child order, or null when the tree
     * holds none.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView)
            return (WebView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void plainShareStartsAChooserWithTheWine() throws Exception {
        DrawerActivity activity = share(R.id.action_share_normal);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // A chooser intent carries the send intent it offers under EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text has three lines: the denomination, then the wine and winery joined by a
        // space, then the share_url string.
        assertEquals("Barolo\nBricco dei Venti 2015 Cascina dei Venti\n" + activity.getString(R.string.share_url),
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void facebookShareOpensTheFeedDialogWithTheWine() throws Exception {
        share(R.id.action_share_facebook);
        Dialog feed = ShadowDialog.getLatestDialog();
        String url = shadowOf(webView(feed.getWindow().getDecorView())).getLastLoadedUrl();
        assertTrue(url.contains("dialog/feed"));
        // The feed dialog's description differs from the plain share text: wine and winery are
        // joined by a comma, and no URL follows.
        assertEquals("Barolo\nBricco dei Venti 2015, Cascina dei Venti", Uri.parse(url).getQueryParameter("description"));
    }

    @Test
    public void agentStartsTheLoginWithoutASessionAndPostsWithOne() throws Exception {
        DrawerActivity activity = openGuide("guidavini2021");
        FacebookAgent agent = new FacebookAgent(activity);
        agent.postMessage("Bricco dei Venti");
        // With no stored session, posting first opens a login dialog, whose WebView loads the
        // OAuth page for the app's id with the publish_stream scope.
        assertTrue(loop(() -> ShadowDialog.getLatestDialog() != null, 5000));
        WebView login = webView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        String page = shadowOf(login).getLastLoadedUrl();
        assertTrue(page, page.contains("/dialog/oauth?client_id=" + activity.getString(R.string.facebook_app_id)));
        assertTrue(page, page.contains("scope=publish_stream"));

        // Facebook's login page ends by sending the browser to the app's redirect with the token.
        shadowOf(login).getWebViewClient().shouldOverrideUrlLoading(login, "fbconnect://success?access_token=token&expires_in=3600");
        // Once the token arrives, the message still waiting is posted, the success toast shows and
        // the session is saved, all without a second postMessage call.
        assertTrue(loop(() -> ShadowToast.shownToastCount() == 1, 20000));
        assertEquals("Facebook updated !", ShadowToast.getTextOfLatestToast());
        assertTrue(stored(activity));

        // With the session now stored, a second post needs no login and brings the second toast.
        agent.postMessage("Bricco dei Venti");
        assertTrue(loop(() -> ShadowToast.shownToastCount() == 2, 20000));

        // Facebook unreachable: nothing is posted, so no success shows.
        String graph = ReflectionHelpers.getStaticField(Facebook.class, "GRAPH_BASE_URL");
        ReflectionHelpers.setStaticField(Facebook.class, "GRAPH_BASE_URL", "https://graph.facebook.com:1/");
        try {
            agent.postMessage("Bricco dei Venti");
            // The shorter wait must run out without a third toast appearing.
            assertFalse(loop(() -> ShadowToast.shownToastCount() == 3, 2000));
        } finally {
            ReflectionHelpers.setStaticField(Facebook.class, "GRAPH_BASE_URL", graph);
        }

        // Logged out, the next post starts the login again.
        agent.clearCredentials();
        // The earlier login dialog is still the latest one, so a new dialog is told apart by
        // reference.
        Dialog previous = ShadowDialog.getLatestDialog();
        agent.postMessage("Bricco dei Venti");
        assertTrue(loop(() -> ShadowDialog.getLatestDialog() != previous, 5000));
    }

    @Test
    public void sessionStoreSavesAtLoginAndClearsWhenALogoutFinishes() throws Exception {
        DrawerActivity activity = openGuide("guidavini2021");
        FacebookConnector connector = new FacebookConnector(activity);
        // login opens the same OAuth dialog without any message to post.
        connector.login();
        assertTrue(loop(() -> ShadowDialog.getLatestDialog() != null, 5000));
        WebView login = webView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        shadowOf(login).getWebViewClient().shouldOverrideUrlLoading(login, "fbconnect://success?access_token=token&expires_in=3600");
        assertTrue(loop(() -> stored(activity), 5000));

        connector.logout();
        // The stored session is expected to go only once the logout request finishes, so this
        // check waits longer than the login check.
        assertTrue(loop(() -> !stored(activity), 20000));
    }
}
