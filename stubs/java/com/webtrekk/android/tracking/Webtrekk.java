/*
 * Stores each setting in a static field that log() reads, and prints an event only once logging is
 * enabled, opting out is off and a context is set.
 */
package com.webtrekk.android.tracking;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Webtrekk analytics library, which no registry serves: it keeps the settings it
 * is given and logs each action and activity event under the tag "Webtrekk" instead of sending it.
 */
public class Webtrekk {

    private static final String TAG = "Webtrekk";

    private static Context context;
    private static boolean loggingEnabled;
    private static boolean optedOut;
    private static int samplingRate;
    private static int sendDelay;
    private static String serverUrl;
    private static String trackId;

    public static void setContext(Context newContext) {
        context = newContext;
    }

    public static void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }

    public static void setOptedOut(boolean optOut) {
        optedOut = optOut;
    }

    public static void setSamplingRate(int rate) {
        samplingRate = rate;
    }

    public static void setSendDelay(int delay) {
        sendDelay = delay;
    }

    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    public static void setTrackId(String id) {
        trackId = id;
    }

    public static void trackAction(String page, String action) {
        log("action " + page + " " + action);
    }

    public static void activityStart(Activity activity) {
        log("start " + activity.getClass().getSimpleName());
    }

    public static void activityStop(Activity activity) {
        log("stop " + activity.getClass().getSimpleName());
    }

    private static void log(String hit) {
        if (loggingEnabled && !optedOut && context != null)
            Log.d(TAG, trackId + "@" + serverUrl + " (sampling " + samplingRate + ", delay " + sendDelay + "): " + hit);
    }
}
