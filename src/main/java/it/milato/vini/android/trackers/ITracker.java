/*
 * Contract shared by trackers: report an event string and an activity's start and stop.
 */
package it.milato.vini.android.trackers;

import android.app.Activity;

public interface ITracker {
    void trackEvent(String event);
    void trackActivityStart(Activity activity);
    void trackActivityStop(Activity activity);

}
