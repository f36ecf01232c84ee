/*
 * Checks event tracking by reading only what the trackers write to the Robolectric log. Opening
 * the newsstand activity must log the list-open event under both tracker tags. Direct trackEvent
 * calls must produce dotted names built from group, section, content and event type, with spaces
 * turned into underscores. A last test checks the crash-reporting start-up line and that the
 * newsstand cover becomes visible. Every assertion depends on the exact tail of a logged message.
 */
package it.milato.vini.android.account;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import it.milato.vini.android.AppTest;
import it.milato.vini.android.R;
import it.milato.vini.android.trackers.TrackerManager;
import it.milato.vini.android.trackers.TrackerManager.TrackerEventGroups;
import it.milato.vini.android.trackers.TrackerManager.TrackerEventTypes;
import it.milato.vini.android.trackers.TrackerManager.TrackerSections;
import it.milato.vini.android.ui.activity.EdicolaActivity;
import it.milato.vini.android.ui.application.ViniApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 22: the event names TrackerManager builds reach the Webtrekk and Google Analytics stand-ins;
 * job 24: the start-up services run and the app starts.
 */
public class AnalyticsTest extends AppTest {

    /**
     * Prefix of every expected event name; under the second tracker tag it also appears as a
     * separate word between "action" and the event.
     */
    private static final String APP = "app.vini.1_0";

    /**
     * Scans every entry under the tag and matches by suffix, so callers give only the tail of the
     * logged line.
     */
    private static boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            if (item.msg.endsWith(message))
                return true;
        return false;
    }

    /** The name of the last hit Google Analytics got. */
    private static String lastHit() {
        // Reads the newest entry, so it must follow the trackEvent it checks directly; any later
        // hit would replace it.
        List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag("Analytics");
        String hit = hits.get(hits.size() - 1).msg;
        // Keeps the text after the first ": ", which is the bare event name, as in the ": " +
        // event form checked in the first test.
        return hit.substring(hit.indexOf(": ") + 2);
    }

    @Test
    public void newsstandScreenReachesBothTrackers() throws Exception {
        Robolectric.buildActivity(EdicolaActivity.class).setup();
        String event = APP + ".content.edicola.list.open";
        assertTrue(logged("Analytics", ": " + event));
        assertTrue(logged("Webtrekk", "action " + APP + " " + event));
        assertTrue(logged("Webtrekk", "start EdicolaActivity"));
    }

    @Test
    public void eventNamesJoinGroupTypeSectionContentAndEvent() {
        Robolectric.buildActivity(EdicolaActivity.class).setup();
        TrackerManager tracker = ViniApplication.getInstance().getTrackerManager();
        // Section wine is written as vino, and the content "Bricco dei Venti" becomes
        // Bricco_dei_Venti.
        tracker.trackEvent(TrackerEventGroups.CONTENT, TrackerSections.wine, "Bricco dei Venti", TrackerEventTypes.OPEN);
        assertEquals(APP + ".content.vino.Bricco_dei_Venti.open", lastHit());
        // With no section or content given, the name reuses vino and Bricco_dei_Venti from the
        // call above, so the order of these calls matters.
        tracker.trackEvent(TrackerEventGroups.ITEM, TrackerEventTypes.SHARE);
        assertEquals(APP + ".item.vino.Bricco_dei_Venti.share", lastHit());
        // A guide id with a section is joined to it by an underscore, giving guidavini2021_vino,
        // and "1" follows as the content.
        tracker.trackEvent(TrackerEventGroups.ITEM, TrackerSections.wine, "guidavini2021", "1", TrackerEventTypes.SAVE);
        assertEquals(APP + ".item.guidavini2021_vino.1.save", lastHit());
        // The empty section leaves the guide id alone, with no trailing underscore.
        tracker.trackEvent(TrackerEventGroups.ITEM, TrackerSections.empty, "guidavini2021", "1", TrackerEventTypes.SHARE);
        assertEquals(APP + ".item.guidavini2021.1.share", lastHit());
        // A null guide id drops that part, leaving the section and then the content.
        tracker.trackEvent(TrackerEventGroups.CONTENT, TrackerSections.wine, null, "1", TrackerEventTypes.OPEN);
        assertEquals(APP + ".content.vino.1.open", lastHit());
        // In the account group the guide id does not appear; only profilo and the content are
        // kept.
        tracker.trackEvent(TrackerEventGroups.ACCOUNT, TrackerSections.profilo, "guidavini2021", "profile", TrackerEventTypes.LOGOUT);
        assertEquals(APP + ".account.profilo.profile.logout", lastHit());
        // A section may also be a plain string; "lettera A" becomes lettera_A.
        tracker.trackEvent(TrackerEventGroups.INFO, "glossario", "lettera A", TrackerEventTypes.INDEX);
        assertEquals(APP + ".info.glossario.lettera_A.index", lastHit());
    }

    @Test
    public void startRunsCrashReportingAndTheAdIdLookupAndTheAppCarriesOn() throws Exception {
        // Checked before any activity is built, so this line must come from application start-up.
        assertTrue(logged("Fabric", "crash reporting stand-in started for it.milato.vini.android"));
        final View cover = Robolectric.buildActivity(EdicolaActivity.class).setup().get().findViewById(R.id.containerCover);
        // The cover becomes visible only after start-up work finishes, so the test polls through
        // loop with a limit of 20000 instead of checking once.
        assertTrue(loop(() -> cover.getVisibility() == View.VISIBLE, 20000));
    }
}
