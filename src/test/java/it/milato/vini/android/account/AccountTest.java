/*
 * Exercises the account menu of the 2021 guide through the base tests' helpers: each row's
 * section, the profile page's sign-in and logout links, the editions and library lists with their
 * promotion alert, and the favourites activity. Sections are awaited rather than assumed, because
 * fragments change and replies land only while the main looper runs. Analytics events are counted
 * from the log lines under the Analytics tag.
 */
package it.milato.vini.android.account;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import it.milato.vini.android.R;
import it.milato.vini.android.apnmanager.ApnManager;
import it.milato.vini.android.ui.activity.AddFavoriteActivity;
import it.milato.vini.android.ui.activity.DrawerActivity;
import it.milato.vini.android.ui.activity.EdicolaActivity;
import it.milato.vini.android.ui.fragment.AccountFragment;
import it.milato.vini.android.ui.fragment.BaseEdicolaFragment;
import it.milato.vini.android.ui.fragment.BaseWebViewFragment;
import it.milato.vini.android.ui.fragment.EdicolaFragment;
import it.milato.vini.android.ui.fragment.FavoriteListFragment;
import it.milato.vini.android.ui.fragment.LibreriaFragment;
import it.milato.vini.android.ui.fragment.WebViewExtLinkFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 14: the account section of a guide; job 18: my library and all editions; job 19:
 * AddFavoriteActivity.
 */
public class AccountTest extends GuideTest {

    /**
     * Reads the URL that the section's web view last loaded, as recorded by its shadow.
     */
    private static String loaded(Fragment page) {
        return shadowOf((WebView) page.getView().findViewById(R.id.webView)).getLastLoadedUrl();
    }

    /**
     * Counts the logged analytics lines that end with the event name, so an event fired twice
     * counts 2.
     */
    private static int tracked(String event) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics"))
            if (item.msg.endsWith(event))
                count++;
        return count;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void everyAccountRowOpensItsSection() throws Exception {
        DrawerActivity activity = openGuide("guidavini2021");
        AccountFragment account = menu(activity, ACCOUNT_2021, AccountFragment.class);
        // A raw array of classes, hence the unchecked suppression; each index is a menu row.
        Class<? extends Fragment>[] opened = new Class[]{BaseWebViewFragment.class, FavoriteListFragment.class,
                LibreriaFragment.class, BaseEdicolaFragment.class, BaseWebViewFragment.class,
                WebViewExtLinkFragment.class, BaseWebViewFragment.class};
        String asset = "file:///android_asset/%s.guidavini2021.html";
        // A null page means the section is checked only by its class.
        String[] pages = {app().getApnManager().getProfileUrl(), null, null, null,
                String.format(asset, "info"), String.format(asset, "legend"), String.format(asset, "faq")};
        for (int row = 0; row < opened.length; row++) {
            tap(list(account, R.id.mainList), row);
            Fragment section = await(activity, opened[row]);
            if (pages[row] != null)
                assertEquals(pages[row], loaded(section));
            // Back returns to the account list, which is fetched again before the next tap.
            activity.onBackPressed();
            account = await(activity, AccountFragment.class);
        }
    }

    @Test
    public void profilePageSignsInAgainAndItsLogoutReturnsToTheNewsstand() throws Exception {
        DrawerActivity activity = openGuide("guidavini2021");
        tap(list(menu(activity, ACCOUNT_2021, AccountFragment.class), R.id.mainList), 0);
        WebView page = (WebView) await(activity, BaseWebViewFragment.class).getView().findViewById(R.id.webView);
        final int[] logins = {0};
        // Counts queued requests to the login URL, so the test sees whether a page start triggered
        // a sign-in.
        app().getRequestQueue().addRequestEventListener(new RequestQueue.RequestEventListener() {
            @Override
            public void onRequestEvent(Request<?> request, int event) {
                if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && request.getUrl().equals(ApnManager.LOGINURL))
                    logins[0]++;
            }
        });

        WebViewClient client = shadowOf(page).getWebViewClient();
        String profile = ApnManager.BASEURL + "guide/android/profile.jsp?id=user-1";
        // The profile URL starts twice, yet the assertion below expects one tracked login, so the
        // repeat is not tracked again.
        client.onPageStarted(page, profile, null);
        client.onPageStarted(page, profile, null);
        assertTrue(logins[0] > 0);
        assertEquals(1, tracked(".account.profilo.profile.login"));

        // Sets a signed-in context so that logout has something to clear.
        app().setContext("user-1", "guidavini2021");
        logins[0] = 0;
        // The logout link also fires twice; it must sign in again, be tracked once, drop the
        // context and start the newsstand while this activity finishes.
        client.onPageStarted(page, "ovo://logout", null);
        client.onPageStarted(page, "ovo://logout", null);
        assertTrue(logins[0] > 0);
        assertEquals(1, tracked(".account.profilo.profile.logout"));
        assertNull(app().getContext());
        Intent newsstand = shadowOf(activity).getNextStartedActivity();
        assertEquals(EdicolaActivity.class.getName(), newsstand.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void editionsOpenThePaywallAndTheLibraryOpensAGuideAfterOnePromoAlert() throws Exception {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        // 84 hours ahead is three and a half days; the alert below expects 3 days left.
        String promoEnd = iso.format(new Date(System.currentTimeMillis() + 84 * 60 * 60 * 1000L));
        // In the stored reply s21 is unavailable and s20 is available with a promotion ending
        // then, and a profile id is included for the library.
        gatewayUnreachable("{\"products\":[{\"id\":\"guidavini2020\",\"description\":\"Guida Vini 2020\","
                + "\"service_ids\":[\"s20\"],\"end_promo_period\":\"" + promoEnd + "\"},"
                + "{\"id\":\"guidavini2021\",\"description\":\"Guida Vini 2021\",\"service_ids\":[\"s21\"]}],"
                + "\"services\":[{\"id\":\"s20\",\"available\":true},{\"id\":\"s21\",\"available\":false}],"
                + "\"profile\":{\"id\":\"user-1\"}}");
        final int[] logins = {0};
        app().getRequestQueue().addRequestEventListener(new RequestQueue.RequestEventListener() {
            @Override
            public void onRequestEvent(Request<?> request, int event) {
                // Counts finished requests that were not cancelled, so the library wait covers at
                // least one reply.
                if (event == RequestQueue.RequestEvent.REQUEST_FINISHED && !request.isCanceled())
                    logins[0]++;
            }
        });
        DrawerActivity activity = openGuide("guidavini2021");
        AccountFragment account = menu(activity, ACCOUNT_2021, AccountFragment.class);

        // Row 3 opens all editions.
        tap(list(account, R.id.mainList), 3);
        final ListView editions = list(await(activity, BaseEdicolaFragment.class), R.id.productsList);
        assertTrue(loop(() -> editions.getAdapter().getCount() == 2, 20000));
        // Row 0 of the editions is the 2021 guide, whose service is unavailable, so its paywall
        // opens.
        tap(editions, 0);
        assertEquals(app().getApnManager().getPayWallUrl("guidavini2021"), loaded(await(activity, BaseWebViewFragment.class)));

        // Two back presses go from the paywall to the editions, then to the account list.
        activity.onBackPressed();
        activity.onBackPressed();
        account = await(activity, AccountFragment.class);
        logins[0] = 0;
        tap(list(account, R.id.mainList), 2);
        final ListView library = list(await(activity, LibreriaFragment.class), R.id.productsList);
        // The library holds one entry, the 2020 guide, whose service is available.
        assertTrue(loop(() -> logins[0] > 0 && library.getAdapter().getCount() == 1, 20000));
        String title = activity.getString(R.string.alert_edicola_title);
        int alerts = 0;
        // Alerts are matched by title, every match must carry the same message, and exactly one
        // may appear.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof AlertDialog && title.equals(shadowOf((AlertDialog) dialog).getTitle().toString())) {
                alerts++;
                assertEquals("Promozione in scadenza, giorni rimasti: 3 per Guida Vini 2020",
                        shadowOf((AlertDialog) dialog).getMessage().toString());
            }
        assertEquals(1, alerts);

        // Opening a library guide starts the drawer with that guide's key and finishes this
        // activity.
        tap(library, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("guidavini2020", opened.getStringExtra(DrawerActivity.DB_KEY));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void addFavoriteActivityShowsTheNewsstand() throws Exception {
        // The favourites activity hosts the newsstand fragment, and its cover must appear as it
        // does in the newsstand.
        AddFavoriteActivity activity = Robolectric.buildActivity(AddFavoriteActivity.class).setup().get();
        await(activity, EdicolaFragment.class);
        final View cover = activity.findViewById(R.id.containerCover);
        assertTrue(loop(() -> cover.getVisibility() == View.VISIBLE, 20000));
    }
}
