/*
 * Builds dotted event names from a group, a section, content and an event type, adds the app name
 * and version in front, and sends each one to both Webtrekk and Google Analytics. All the typed
 * trackEvent overloads end in trackEvent(String). The section and content from the last sectioned
 * call are kept so that the two-argument overload can reuse them. Calling that overload before any
 * sectioned call fails, because the stored section is still null. Activity start and stop are
 * passed to both trackers in turn.
 */
package it.milato.vini.android.trackers;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.util.Log;

import it.milato.vini.android.R;

public class TrackerManager implements ITracker {

    private String version;
    private Application application;
    private WebtrekkTracker webtrekkTracker;
    private GoogleAnalyticsTracker googleAnalyticsTracker;

    private TrackerSections section;
    private String audioContent;
    private TrackerSections audioSection;
    private String content;

    /**
     * Fields are still null inside the constructor, so both trackers are created for every new
     * manager.
     */
    public TrackerManager(Application application) {
        this.application = application;
        if (webtrekkTracker == null) {
            webtrekkTracker = new WebtrekkTracker(this.application);
        }
        if (googleAnalyticsTracker == null) {
            googleAnalyticsTracker = new GoogleAnalyticsTracker();
        }

    }

    /**
     * The version name is read once and cached. If the package lookup fails it stays null, null is
     * returned, and the lookup is tried again on the next call.
     */
    public String getVersion() {
        if (this.version == null) {
            try {
                this.version =
                        application.getPackageManager()
                                .getPackageInfo(application.getApplicationContext().getPackageName(), 0).versionName;

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                Log.d("ERROR", "PACKAGE ERROR");
            }
        }

        return version;
    }

    public void trackEvent(TrackerEventGroups eventGroup, TrackerSections trackerSection, String content, TrackerEventTypes trackerEventType) {
        // Kept for trackEvent(eventGroup, trackerEventType), which reports in the last section.
        this.section = trackerSection;
        this.content = content;
        // For example, CONTENT, wine, "Barolo Riserva" and OPEN give "content.vino.Barolo
        // Riserva.open", which is sent as "content.vino.Barolo_Riserva.open".
        String event = eventGroup.toString() + "." + trackerSection.toString() + "." + content + "." + trackerEventType.toString();
        this.trackEvent(event.replace(" ", "_"));
    }

    public void trackEvent(TrackerEventGroups eventGroup, TrackerSections trackerSection, String type, String content, TrackerEventTypes trackerEventType) {
        this.section = trackerSection;
        this.content = content;
        Log.d("Tracking", "Group: " + eventGroup.toString() + ", Section: " + trackerSection.toString() + ", Content: " + content + ", Event: " + trackerEventType.toString());
        // For ACCOUNT, EXTRA and INFO, or when type is null, the type is dropped. Otherwise it
        // goes in front of the section: ITEM, "red", wine, "x" and SHARE give
        // "item.red_vino.x.share".
        if (type == null || eventGroup.equals(TrackerEventGroups.ACCOUNT) || eventGroup.equals(TrackerEventGroups.EXTRA) || eventGroup.equals(TrackerEventGroups.INFO)) {
            trackEvent(eventGroup, trackerSection, content, trackerEventType);
        } else {
            String event = eventGroup.toString() + "." + type  + "_" + trackerSection.toString() + "." + content + "." + trackerEventType.toString();
            trackEvent(event.replace(" ", "_"));
        }

    }

    /**
     * The section is free text here, and the stored section and content are left unchanged.
     */
    public void trackEvent(TrackerEventGroups eventGroup, String section, String content, TrackerEventTypes trackerEventType) {
        String event = eventGroup.toString() + "." + section + "." + content + "." + trackerEventType.toString();
        trackEvent(event.replace(" ", "_"));
    }

    public void trackEvent(TrackerEventGroups eventGroup, TrackerEventTypes trackerEventType) {
        String event = eventGroup.toString() + "." + this.section.toString() + "." + content + "." + trackerEventType.toString();
        trackEvent(event.replace(" ", "_"));
    }

    @Override
    public void trackEvent(String event) {
        // For example, the name "Wine's Guide" and version "2.1" become "app.wine_s_guide.2_1"?
        // No: the apostrophe is removed, so the result is "app.wines_guide.2_1".
        String appPrefix = "app." + application.getString(R.string.app_name) + "." + getVersion().replace(".", "_");
        appPrefix = appPrefix.replace(" ", "_");
        appPrefix = appPrefix.replace("'", "");
        appPrefix = appPrefix.toLowerCase();

        // Removes the underscore left before a dot. A typed event in the empty section gives
        // "item.red_.x.share", which becomes "item.red.x.share".
        event = event.replace("_.", ".");

        // Webtrekk gets the prefix as the page and the full name as the action. Google Analytics
        // gets the full name as the screen name.
        String wt_page_content = appPrefix;
        String wt_event = appPrefix + "." + event;

        this.webtrekkTracker.trackAction(wt_page_content, wt_event);
        this.googleAnalyticsTracker.trackEvent(wt_event);
    }

    @Override
    public void trackActivityStart(Activity activity) {
        webtrekkTracker.trackActivityStart(activity);
        googleAnalyticsTracker.trackActivityStart(activity);
    }

    @Override
    public void trackActivityStop(Activity activity) {
        webtrekkTracker.trackActivityStop(activity);
        googleAnalyticsTracker.trackActivityStop(activity);
    }

    /**
     * toString returns the lower-case text that is placed in event names.
     */
    public enum TrackerEventTypes {
        OPEN("open"),
        START("start"),
        PAYWALL("paywall"),
        SEARCH("search"),
        SHARE("share"),
        SAVE("save"),
        CALL("call"),
        FAVOURITES("favourites"),
        INDEX("index"),
        BROWSE("website"),
        ADDRESS_SHOW("address_show"),
        SIGN("sign"),
        LOGIN("login"),
        LOGOUT("logout"),
        RETRIEVAL("retrieval"),
        EMAIL("mail");


        private String name;
        TrackerEventTypes(String text) {
            this.name = text;
        }

        public String toString() {
            return this.name;
        }

    }

    public enum TrackerEventGroups {

        CONTENT("content"),
        ITEM("item"),
        EXTRA("extra"),
        INFO("info"),
        ACCOUNT("account");


        private String name;
        TrackerEventGroups(String text) {
            this.name = text;
        }

        public String toString() {
            return this.name;
        }

    }

    /**
     * Both index and indice have the text "index", so the two cannot be told apart in an event
     * name.
     */
    public enum TrackerCluster {
        list("list"),
        text("text"),
        index("index"),
        conservare("conservare"),
        conservareCantina("conservare_cantina"),
        conservareAlternative("conservare_alternative"),
        bere("bere"),
        bereServizio("bere_servizio"),
        bereTemperatura("bere_temperatura"),
        bereBicchieri("bere_biccieri"),
        bereCavatappi("bere_cavatappi"),
        bereDecantazione("bere_decantazione"),
        abbinare("abbinare"),
        abbinareSequenza("abbinare_sequenza"),
        abbinareAnalogia("abbinare_analogia"),
        abbinareAbbinamenti("abbinare_abbinamenti"),
        abbinarePesi("abbinare_pesi"),
        abbinareSomma("abbinare_somma"),
        abbinareCompagnie("abbinare_compagnie"),
        indice("index"),
        lettera("lettera"),
        profile("profile"),
        paywall("paywall"),
        guida("guida"),
        personali("personali");

        private String name;
        TrackerCluster(String text) {
            this.name = text;
        }

        public String toString() {
            return this.name;
        }
    }

    public enum TrackerSections {
        edicola("edicola"),
        intro("introduzione"),
        bereSubito("100-vini-da-bere-subito"),
        conservare("100-vini-da-conservare"),
        comprare("100-vini-da-comprare"),
        wineries("aziende"),
        winery("azienda"),
        wine("vino"),
        guide("guide"),
        glossario("glossario"),
        profilo("profilo"),
        preferiti("preferiti"),
        libreria("libreria"),
        edizioni("edizioni"),
        info("informazioni"),
        legenda("legenda"),
        faq("faq"),
        regioni("regioni"),
        eccellenze("eccellenze"),
        tutti("tutti"),
        outsiders("outsiders"),
        /**
         * The constant name contains an accented letter, but its text is plain ASCII.
         */
        qualitàPrezzo("qualita_prezzo"),
        /**
         * Gives an empty section segment. Without a type this leaves ".." in the name. With a
         * type, the underscore before the dot is removed.
         */
        empty(""),
        app_init("init");

        private String name;
        TrackerSections(String text) {
            this.name = text;
        }

        public String toString() {
            return this.name;
        }
    }
}
