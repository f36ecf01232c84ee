/*
 * Drives the newsstand activity under Robolectric in three gateway situations: a normal reply, an
 * unreachable gateway with a stored reply, and an unreachable gateway without one. Each test
 * builds the activity fresh, then lets the main looper run until the screen reaches the expected
 * state, because replies arrive asynchronously.
 */
package it.milato.vini.android;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import it.milato.vini.android.apnmanager.ApnManager;
import it.milato.vini.android.ui.activity.DrawerActivity;
import it.milato.vini.android.ui.activity.EdicolaActivity;
import it.milato.vini.android.ui.application.ViniApplication;
import it.milato.vini.android.ui.fragment.BaseWebViewFragment;
import it.milato.vini.android.ui.fragment.EdicolaFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 1: the newsstand, with the gateway stand-in answering unpaid and signed out.
 */
public class NewsstandTest extends AppTest {

    private EdicolaActivity start() {
        // setup runs create, start and resume, so the fragment and its first requests exist by the
        // time it returns.
        return Robolectric.buildActivity(EdicolaActivity.class).setup().get();
    }

    @Test
    public void startShowsNewestCoverWhoseTapOpensItsPaywall() throws Exception {
        final EdicolaActivity activity = start();
        assertTrue(shown(activity) instanceof EdicolaFragment);
        final View cover = activity.findViewById(R.id.containerCover);
        // The cover becomes visible only once the reply has been handled; twenty seconds bound the
        // wait.
        assertTrue(loop(() -> cover.getVisibility() == View.VISIBLE, 20000));

        ImageView image = (ImageView) activity.findViewById(R.id.imgCover);
        // Compares the resource the drawable was created from, which ties the cover to the 2021
        // guide.
        assertEquals(R.drawable.guidavini2021_big, shadowOf(image.getDrawable()).getCreatedFromResId());

        cover.performClick();
        // There is no assert here; the lookups below fail if the paywall page did not appear.
        loop(() -> shown(activity) instanceof BaseWebViewFragment, 5000);
        WebView page = (WebView) shown(activity).getView().findViewById(R.id.webView);
        String paywall = ViniApplication.getInstance().getApnManager().getPayWallUrl("guidavini2021");
        assertEquals(paywall, shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void unreachableGatewayUsesStoredReplyWhereAPaidGuideOpens() throws Exception {
        // The stored reply lists two products, and each has a service marked available.
        gatewayUnreachable("{\"products\":[{\"id\":\"guidavini2020\",\"description\":\"Guida Vini 2020\",\"service_ids\":[\"s20\"]},"
                        + "{\"id\":\"guidavini2021\",\"description\":\"Guida Vini 2021\",\"service_ids\":[\"s21\"]}],"
                        + "\"services\":[{\"id\":\"s20\",\"available\":true},{\"id\":\"s21\",\"available\":true}]}");

        EdicolaActivity activity = start();
        final ListView list = (ListView) activity.findViewById(R.id.productsList);
        assertTrue(loop(() -> list.getVisibility() == View.VISIBLE && list.getCount() == 2, 20000));
        // While the product list is shown, the single-cover view stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.containerCover).getVisibility());

        // Row 0 opens the 2021 guide even though the reply lists it second, so the list puts the
        // newer edition first.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(DrawerActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("guidavini2021", opened.getStringExtra(DrawerActivity.DB_KEY));
    }

    @Test
    public void unreachableGatewayWithNoStoredReplyShowsConnectionFailure() throws Exception {
        gatewayUnreachable(null);
        start();
        final String failure = ViniApplication.getInstance().getString(R.string.connection_failure);
        // The toast is compared with the app's own string, so the test holds in any language.
        assertTrue(loop(() -> failure.equals(ShadowToast.getTextOfLatestToast()), 20000));

        // An error status gives an error with no message: the failure shows all the same.
        ShadowToast.reset();
        // This host is reachable but answers with an error status, and the same failure toast must
        // show.
        ApnManager.LOGINURL = "https://login.apngateway.example/apngateway/missing";
        start();
        assertTrue(loop(() -> failure.equals(ShadowToast.getTextOfLatestToast()), 20000));
    }
}
