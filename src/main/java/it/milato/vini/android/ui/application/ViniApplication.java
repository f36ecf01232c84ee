/*
 * Application object for the whole process: it keeps a static self-reference and the shared
 * managers, and holds UI state that screens share (context label, selected guide, time-to-expire
 * flag). onCreate clears stored remote config when RemoteConfigManager says so and starts an
 * advertising-id lookup. It then sets up Crashlytics through Fabric, builds the managers and calls
 * apnLogin. Last, it requests remote config with itself as listener, so a non-null reply is saved
 * and cached. The remote config item and the Volley request queue are only built the first time
 * they are asked for.
 */
package it.milato.vini.android.ui.application;

import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import it.milato.vini.android.apnmanager.ApnManager;
import it.milato.vini.android.apnmanager.ApnManagerExtension;
import it.milato.vini.android.remoteConfig.RemoteConfigManager;
import it.milato.vini.android.remoteConfig.model.RemoteConfigItem;
import it.milato.vini.android.services.DBHelper;
import it.milato.vini.android.services.FavoritesManager;
import it.milato.vini.android.services.GoogleAdIdTask;
import it.milato.vini.android.trackers.TrackerManager;
import it.milato.vini.android.ui.activity.DrawerActivity;

public class ViniApplication extends MultiDexApplication
        implements RemoteConfigManager.RemoteConfigManagerListener {
    public static final String CONTENT_ID = "application";

    private static final String PARSE_IDFA_KEY = "idfa";
    private static final String PARSE_UUID_KEY = "uuid";

    private TrackerManager trackerManager;
    private boolean showTimeToExpire = true;

    @Override
    public void onCreate() {

        // Only the first call assigns the instance. getInstance returns null until onCreate has
        // run.
        if (instance == null)
            instance = this;

        // Runs before any code here reads or writes the stored config, so a later lazy load in
        // getRemoteConfigItem sees the state after the possible deletion.
        RemoteConfigManager.deleteRemoteConfigIfNeeded(this);

        //Setup Google Advertising Id
        GoogleAdIdTask googleAdIdTask = new GoogleAdIdTask();
        googleAdIdTask.setListener(new GoogleAdIdTask.GoogleAdIdListener() {
            @Override
            public void onReceive(String googleAdId) {

                ApnManager.getDeviceId();
                TextUtils.isEmpty(googleAdId);
            }
        });
        // The lookup is given the application context, not this object, so it does not depend on
        // any activity.
        googleAdIdTask.getGoogleAdId(getApplicationContext());

        trackerManager = new TrackerManager(this);

        super.onCreate();

        Fabric.with(this, new Crashlytics());

        favoritesManager = new FavoritesManager(this);

        apnManager = new ApnManagerExtension(this);
        // The field is assigned before apnLogin, so getApnManager already returns this instance
        // while the login runs.
        apnManager.apnLogin(getApplicationContext());

        RemoteConfigManager remoteConfigManager = new RemoteConfigManager(this);
        remoteConfigManager.setRemoteConfigManagerListener(this);
        // The reply comes back through connectionFailed or updateRemoteConfigItem below, since
        // this object is the registered listener.
        remoteConfigManager.requestRemoteConfig();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    private static ViniApplication instance;

    public static ViniApplication getInstance() {
        return instance;
    }

    public TrackerManager getTrackerManager() {
        return trackerManager;
    }

    public ApnManagerExtension getApnManager() {
        return apnManager;
    }

    private ApnManagerExtension apnManager;

    public FavoritesManager getFavoritesManager() {
        return favoritesManager;
    }

    private FavoritesManager favoritesManager;


    public boolean showTimeToExpire()
    {
        return showTimeToExpire;
    }

    public void setShownTimeToExpire(boolean didIt)
    {
        showTimeToExpire = didIt;
    }

    private String context;

    public String getContext() {
        return context;
    }

    public void setContext(String context, String tabName) {
        // Stored as one joined string. For example, context "guida" and tab "regioni" give
        // "guida-regioni", and a null argument becomes the text "null" through string
        // concatenation.
        this.context = context + "-" + tabName;
    }

    public void closeContext() {
        this.context = null;
    }

    private String selectedGuide = null;

    public void setSelectedGuide(String selectedGuide) {
        this.selectedGuide = selectedGuide;
    }
    public String getSelectedGuide() {
        return selectedGuide;
    }

    public Boolean checkIsNewGuide() {
        // A null or empty guide returns false without touching any database.
        if (TextUtils.isEmpty(selectedGuide))
            return false;

        return DBHelper.checkIsNewConfig(DrawerActivity.getDBName(selectedGuide));
    }

    public boolean checkIfAvaileble()
    {
        // Passes selectedGuide as it is, so it may be null if setSelectedGuide was never called.
        return apnManager.checkIfAvailable(selectedGuide);
    }

    private RemoteConfigItem remoteConfigItem;

    public RemoteConfigItem getRemoteConfigItem() {
        // If the stored lookup returns null, the field stays null and the next call queries
        // storage again.
        if (remoteConfigItem == null)
            remoteConfigItem = RemoteConfigManager.getRemoteConfigItem(this);
        return remoteConfigItem;
    }

    @Override
    public void connectionFailed()
    {

    }

    @Override
    public void updateRemoteConfigItem(RemoteConfigItem item)
    {
        // A null reply is ignored, which keeps whatever item was cached before. The item is saved
        // first and then cached, so getRemoteConfigItem returns the new item straight away.
        if (item != null) {
            RemoteConfigManager.saveRemoteConfig(this, item);
            this.remoteConfigItem = item;
        }
    }



    private RequestQueue queue;

    public RequestQueue getRequestQueue() {
        if (queue == null)
        {
            // Built and started only on the first call; every later call returns the same queue.
            queue = Volley.newRequestQueue(getApplicationContext());
            queue.start();
        }

        return queue;
    }



}
