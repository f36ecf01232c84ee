/*
 * Saves the raw login response string in a private preference file named after the app package,
 * and reads it back as parsed JSON.
 */
package it.milato.vini.android.apnmanager;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

class SharedPreferenceManager {

    private static final String LOGIN_RESPONSE = "LOGIN_RESPONSE";

    static void setLoginResponse(Context context, String response) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        preferences
                .edit()
                .putString(LOGIN_RESPONSE, response)
                .apply();
    }

    /**
     * Returns null both when nothing was saved and when the stored text is not valid JSON, so
     * callers cannot tell the two cases apart.
     */
    static JSONObject getLoginResponse(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        String response = preferences.getString(LOGIN_RESPONSE, null);
        if (response != null) {
            try {
                return new JSONObject(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
