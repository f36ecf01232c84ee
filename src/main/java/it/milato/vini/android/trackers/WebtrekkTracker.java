package it.milato.vini.android.trackers;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.webtrekk.android.tracking.Webtrekk;

/**
 * Sets up the Webtrekk library on every construction, then forwards actions and activity lifecycle
 * calls to it.
 */
public class WebtrekkTracker implements ITracker {

    static String SERVERURL = "http://tracking-server.example";
    static String TRACKID = "YOUR_WEBTREKK_TRACK_ID";

    public WebtrekkTracker(Application app) {
        // Set the context at the very beginning
        Webtrekk.setContext(app.getApplicationContext());
        // Enable the logging (can be used to check if the library works as expected (recommended on for testing))
        Webtrekk.setLoggingEnabled(true);
        // Do not opt out
        Webtrekk.setOptedOut(false);
        // Set sampling rate
        Webtrekk.setSamplingRate(0);
        // Set the maximum delay to send hits queued
        Webtrekk.setSendDelay(10 * 1000);
        // Set the Server URL
        Webtrekk.setServerUrl(SERVERURL);
        // Set track ID
        Webtrekk.setTrackId(TRACKID);
    }

    @Override
    public void trackEvent(String event) {

        // Splits at the last dot: "a.b.open" gives page "a.b" and action "open". With no dot,
        // lastIndexOf returns -1 and substring(0, -1) throws.
        String wt_page_content = event.substring(0, event.lastIndexOf("."));
        String wt_event = event.substring(event.lastIndexOf(".") + 1);

        Webtrekk.trackAction(wt_page_content, wt_event);
        Log.d("Webtrekk", "page: " + wt_page_content + "\naction: " + wt_event);

    }

    /**
     * Takes page and action already split; TrackerManager uses this path instead of trackEvent.
     */
    public void trackAction(String page, String event) {

        Log.d("Webtrakk", "page: " + page + "\naction: " + event);
        Webtrekk.trackAction(page, event);
    }

    @Override
    public void trackActivityStart(Activity activity) {
        Webtrekk.activityStart(activity);
    }

    @Override
    public void trackActivityStop(Activity activity) {
        Webtrekk.activityStop(activity);
    }

}
