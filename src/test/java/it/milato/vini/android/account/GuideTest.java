package it.milato.vini.android.account;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import org.junit.After;
import org.robolectric.Robolectric;

import it.milato.vini.android.AppTest;
import it.milato.vini.android.R;
import it.milato.vini.android.apnmanager.ApnManager;
import it.milato.vini.android.services.FragmentResolver;
import it.milato.vini.android.ui.activity.BaseActivity;
import it.milato.vini.android.ui.activity.DrawerActivity;
import it.milato.vini.android.ui.application.ViniApplication;

import static org.junit.Assert.assertTrue;

/**
 * Steps the account tests share: a guide opened as the newsstand opens it, a drawer entry or
 * section shown in it, a list row tapped, and the gateway pointed nowhere with a stored reply.
 */
public abstract class GuideTest extends AppTest {

    /** Drawer index of the account entry in the 2020 and 2021 menus. */
    static final int ACCOUNT_2021 = 9;

    private static final String LOGIN_URL = ApnManager.LOGINURL;

    @After
    public void restoreGateway() {
        ApnManager.LOGINURL = LOGIN_URL;
    }

    static ViniApplication app() {
        return ViniApplication.getInstance();
    }

    /** Opens the guide as EdicolaFragment does: selected, then DrawerActivity with its id. */
    static DrawerActivity openGuide(String guide) {
        app().setSelectedGuide(guide);
        Intent intent = new Intent(app(), DrawerActivity.class).putExtra(DrawerActivity.DB_KEY, guide);
        return Robolectric.buildActivity(DrawerActivity.class, intent).setup().get();
    }

    static Fragment shown(Activity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    static <T extends Fragment> T await(final Activity activity, final Class<T> type) throws Exception {
        assertTrue(type.getSimpleName() + " not shown",
                loop(() -> shown(activity) != null && shown(activity).getClass() == type && shown(activity).isResumed(), 10000));
        return type.cast(shown(activity));
    }

    /** Taps a drawer entry (row 0 of the drawer list is its header). */
    static <T extends Fragment> T menu(DrawerActivity activity, int index, Class<T> type) throws Exception {
        tap((ListView) activity.findViewById(R.id.list_menu), index + 1);
        return await(activity, type);
    }

    static <T extends Fragment> T push(Activity activity, int section, Bundle args, Class<T> type) throws Exception {
        ((BaseActivity) activity).pushFragment(new FragmentResolver().resolveForSection(section, args));
        return await(activity, type);
    }

    static void tap(ListView list, int position) {
        list.performItemClick(null, position, 0);
    }

    static ListView list(Fragment fragment, int id) {
        return (ListView) fragment.getView().findViewById(id);
    }

    /** Drops the start's requests and stores the reply the app falls back on. */
    static void gatewayUnreachable(String storedReply) {
        app().getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
        ApnManager.LOGINURL = "https://login.apngateway.example:1/apngateway/login";
        app().getSharedPreferences(app().getPackageName(), Context.MODE_PRIVATE).edit()
                .putString("LOGIN_RESPONSE", storedReply).commit();
    }
}
