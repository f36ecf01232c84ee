/*
 * Sends each event string to Google Analytics as a screen view, through one tracker per
 * TrackerName that is created on first use and cached. trackActivityStart must be called before
 * trackEvent, because trackEvent gets the Application from the activity stored there.
 */
package it.milato.vini.android.trackers;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class GoogleAnalyticsTracker implements ITracker {

    private Activity currentActivity;

    public enum TrackerName {
        APP_TRACKER
    }

    static String PROPERTY_ID = "YOUR_GA_PROPERTY_ID";
    private HashMap<TrackerName, Tracker> mTrackers = new HashMap<>();

    /**
     * Synchronized so two threads asking for the same key together cannot both create a tracker;
     * later calls get the cached instance.
     */
    synchronized Tracker getTracker(
            TrackerName trackerId,
            Application appRef) {

        if (!mTrackers.containsKey(trackerId)) {
            Tracker t = GoogleAnalytics.getInstance(appRef).newTracker(PROPERTY_ID);
            mTrackers.put(trackerId, t);
        }
        return mTrackers.get(trackerId);
    }

    @Override
    public void trackEvent(String event) {
        Tracker t = getTracker(TrackerName.APP_TRACKER, currentActivity.getApplication());
        // The event name is sent as the screen name of an app-view hit.
        t.setScreenName(event);

        Log.d("GoogleAnalytics", event);
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    public void trackActivityStart(Activity activity) {
        this.currentActivity = activity;
    }

    @Override
    public void trackActivityStop(Activity activity) {

    }

    public HashMap<TrackerName, Tracker> getTrackers() {
        return mTrackers;
    }
}
