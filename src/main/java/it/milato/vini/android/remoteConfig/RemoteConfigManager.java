/*
 * Fetches remote configuration over HTTP with Volley, wraps the JSON reply in a RemoteConfigItem
 * and reports it, or a failure, to one optional listener. Separately, static helpers store that
 * item as Gson JSON in the default shared preferences together with an integer marker and read it
 * back. They also drop the stored config when the marker is not the value written on save.
 * Fetching never stores anything: a caller has to pass the item it receives to saveRemoteConfig
 * for it to be kept.
 */
package it.milato.vini.android.remoteConfig;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import it.milato.vini.android.Environment;
import it.milato.vini.android.remoteConfig.model.RemoteConfigItem;
import it.milato.vini.android.ui.application.ViniApplication;

import org.json.JSONObject;

public class RemoteConfigManager {

    public static final String REMOTE_CONFIG = "remote_config";
    public static final String REMOTE_CONFIG_LAST_SAVED = "remote_config_last_saved";
    protected Application application;

    /**
     * Single listener slot that both callbacks check for null at delivery time, so clearing it
     * drops the reply to a request already in flight.
     */
    protected RemoteConfigManagerListener remoteConfigManagerListener;


    public RemoteConfigManager(Application application) {
        this.application = application;
    }

    public void setRemoteConfigManagerListener(RemoteConfigManagerListener remoteConfigManagerListener) {
        this.remoteConfigManagerListener = remoteConfigManagerListener;
    }

    public void disconnectApnManagerListener() {
        this.remoteConfigManagerListener = null;
    }

    /**
     * Sends a GET to the configured URL with response caching turned off, so each call goes to the
     * network. Any Volley error ends in connectionFailed, while a null response produces no
     * callback at all.
     */
    public void requestRemoteConfig() {

        String urlJsonObj = Environment.REMOTE_CONFIG_URL;

        RequestQueue requestQueue = ViniApplication.getInstance().getRequestQueue();

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, urlJsonObj, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        if (response != null) {
                            Log.d("Response", response.toString());
                            RemoteConfigItem remoteConfigItem = new RemoteConfigItem(response);
                            if (remoteConfigManagerListener != null) remoteConfigManagerListener.updateRemoteConfigItem(remoteConfigItem);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Response", "That didn't work!");
                if (remoteConfigManagerListener != null) remoteConfigManagerListener.connectionFailed();
            }
        });

// Adding request to request queue
        jsonObjReq.setShouldCache(false);
        requestQueue.add(jsonObjReq);
    }

    public interface RemoteConfigManagerListener {
        void updateRemoteConfigItem(RemoteConfigItem object);

        void connectionFailed();
    }

    /**
     * Gson writes the item's fields under their declared names, so renaming a field in
     * RemoteConfigItem makes previously stored values read back as null. The marker is written
     * with the config, which is what lets deleteRemoteConfigIfNeeded keep it.
     */
    public static void saveRemoteConfig(Context context, RemoteConfigItem remoteConfigItem) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Gson objGson = new Gson();
        String strObject = objGson.toJson(remoteConfigItem);
        preferences.edit().putString(REMOTE_CONFIG, strObject).apply();

        saveLastSavedRemoteConfig(context);
    }

    /**
     * Returns null when nothing is stored. Otherwise Gson rebuilds the item from the stored JSON
     * without running its JSONObject constructor.
     */
    public static RemoteConfigItem getRemoteConfigItem(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Gson objGson = new Gson();
        String strObject = preferences.getString(REMOTE_CONFIG, null);

        if (strObject != null) {
            TypeToken<RemoteConfigItem> token = new TypeToken<RemoteConfigItem>() {
            };

            RemoteConfigItem remoteConfigItem = objGson.fromJson(strObject, token.getType());

            return remoteConfigItem;
        }
        return null;
    }

    /**
     * Returns 183 when the marker has never been written, which differs from the 184 stored by
     * saveLastSavedRemoteConfig.
     */
    public static int getLastSavedRemoteConfig(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getInt(REMOTE_CONFIG_LAST_SAVED, 183);
    }

    public static void saveLastSavedRemoteConfig(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putInt(REMOTE_CONFIG_LAST_SAVED, 184).apply();
    }

    public static boolean checkIfLastSavedIsToRemove(Context context) {
        return getLastSavedRemoteConfig(context) != 184;
    }

    /**
     * Removes only the stored config, never the marker. When no save has written 184, for example
     * when the default 183 comes back, the config entry is deleted; otherwise it is kept.
     */
    public static void deleteRemoteConfigIfNeeded(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (checkIfLastSavedIsToRemove(context)) {
            preferences.edit().remove(REMOTE_CONFIG).apply();
        }
    }
}
