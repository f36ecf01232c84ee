package it.milato.vini.android;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import it.milato.vini.android.ui.application.ViniApplication;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that run the app under Robolectric, which makes a new application for each
 * test: the singleton that only the first onCreate of a process sets is forgotten after each one.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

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
