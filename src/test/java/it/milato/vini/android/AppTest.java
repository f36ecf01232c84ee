package it.milato.vini.android;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import it.milato.vini.android.apnmanager.ApnManager;
import it.milato.vini.android.ui.activity.DrawerActivity;
import it.milato.vini.android.ui.application.ViniApplication;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that run the app under Robolectric, which makes a new application for each
 * test: the singleton that only the first onCreate of a process sets is forgotten after each one.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    private static final String LOGIN_URL = ApnManager.LOGINURL;

    /** The app reuses a guide's database copied by an earlier run: each test starts from the asset. */
    @Before
    public void removeCopiedGuides() {
        File[] copies = new File("/data/data/it.milato.vini.android/databases/").listFiles();
        if (copies != null)
            for (File copy : copies)
                copy.delete();
    }

    @After
    public void forgetApplication() throws Exception {
        Field instance = ViniApplication.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ApnManager.LOGINURL = LOGIN_URL;
    }

    /** Opens the guide as EdicolaFragment does: selected, then DrawerActivity with its id. */
    public static DrawerActivity openGuide(String guide) {
        return startGuide(guide).get();
    }

    /** The same, with the activity's lifecycle at hand. */
    public static ActivityController<DrawerActivity> startGuide(String guide) {
        ViniApplication.getInstance().setSelectedGuide(guide);
        Intent intent = new Intent(ViniApplication.getInstance(), DrawerActivity.class).putExtra(DrawerActivity.DB_KEY, guide);
        return Robolectric.buildActivity(DrawerActivity.class, intent).setup();
    }

    public static Fragment shown(Activity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Drops the requests the application sent at its start, points the gateway nowhere and stores
     * the reply the app falls back on (none if null).
     */
    public static void gatewayUnreachable(String storedReply) {
        ViniApplication app = ViniApplication.getInstance();
        app.getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
        ApnManager.LOGINURL = "https://login.apngateway.example:1/apngateway/login";
        if (storedReply != null)
            app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                    .putString("LOGIN_RESPONSE", storedReply).commit();
    }

    /**
     * Lets the paused main looper run, so that Volley replies and posted work arrive, until the
     * condition holds or the time is up.
     */
    public static boolean loop(Callable<Boolean> condition, long millis) throws Exception {
        long deadline = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return true;
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.call();
    }
}
