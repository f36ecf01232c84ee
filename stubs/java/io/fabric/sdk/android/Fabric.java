package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

/**
 * Stand-in for the Fabric crash-reporting service, which no registry serves: it only logs that
 * the kit was started, so the app's start-up runs without it.
 */
public class Fabric {

    public static void with(Context context, Crashlytics kit) {
        Log.i("Fabric", "crash reporting stand-in started for " + context.getPackageName());
    }
}
