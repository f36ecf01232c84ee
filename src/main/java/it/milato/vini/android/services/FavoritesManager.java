/*
 * Stores favorites per named context in the default shared preferences. Each context name is a
 * preference key whose value is JSON text mapping a favorite's id to that favorite's JSON object.
 * Reads parse that text on every call, and writes re-serialize the whole object to replace the
 * value. List reads return the entries as Gson-converted maps sorted by id. The literal "empty" is
 * the default for a missing key, so a stored value of exactly "empty" counts as having no
 * favorites.
 */
package it.milato.vini.android.services;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoritesManager {


    private String EMPTY_PREFERENCE = "empty";
    private Application application;
    private Gson gson;


    public FavoritesManager(Application application) {
        this.gson = new Gson();
        this.application = application;
    }


    /**
     * Returns null when the context key is absent or its text does not parse. Once all favorites
     * are removed it returns an empty object instead, because removal writes back "{}".
     */
    public JSONObject getFavoritesListForContext(String context) {

        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(application);

        Log.d("Favorite", "context " + context + ", val: " + preferences.getString(context, EMPTY_PREFERENCE).equals(EMPTY_PREFERENCE));

        if(!preferences.getString(context, EMPTY_PREFERENCE).equals(EMPTY_PREFERENCE))
           return getFavoritesObject(preferences.getString(context, EMPTY_PREFERENCE));

        return null;
    }

    private JSONObject getFavoritesObject(String favoritesObjectString){
        JSONObject favoritesObject;
        try {
            favoritesObject = new JSONObject(favoritesObjectString);

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return favoritesObject;
    }


    /**
     * An id counts as a favorite only when it maps to a JSON object. A missing id or a non-object
     * value makes getJSONObject throw, and that is reported as false.
     */
    public boolean isInFavoriteForContext(String id, String context) {

        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(application);

        Log.d("Favorite", "context "+context+", val: "+preferences.getString(context, EMPTY_PREFERENCE));

        if(preferences.getString(context, EMPTY_PREFERENCE).equals(EMPTY_PREFERENCE))
            return false;

        JSONObject objectFavorites = getFavoritesObject(preferences.getString(context, EMPTY_PREFERENCE));


        try {
            objectFavorites.getJSONObject(id);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Without a stored value the sentinel text fails to parse, so the object is null and null is
     * returned, just as it is for an unknown id.
     */
    public HashMap<String, Object> getFavoriteWithId(String id, String context) {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(application);

        JSONObject objectFavorites = getFavoritesObject(preferences.getString(context, EMPTY_PREFERENCE));
        if(objectFavorites == null) return null;

        try {
            return JsonObjectToMap(objectFavorites.getJSONObject(id));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Returns the favorite's "ZEXTRA" string, or null when the context has nothing stored, the id
     * is unknown or that field is missing.
     */
    public String isInFavoriteForContextWithComment(String id, String context) {

        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(application);

        if(preferences.getString(context, EMPTY_PREFERENCE).equals(EMPTY_PREFERENCE))
            return null;

        JSONObject objectFavorites = getFavoritesObject(preferences.getString(context, EMPTY_PREFERENCE));

        try {
            return objectFavorites.getJSONObject(id).getString("ZEXTRA");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * The number is turned into its decimal text, so 7 looks up the key "7".
     */
    public String isInFavoriteForContextWithComment(int id, String context) {

        return isInFavoriteForContextWithComment(""+id, context);
    }

    public ArrayList<HashMap<String, Object>> getFavoritesListForContextInMap(String context){

        return getFavoritesListFromJsonObject(getFavoritesListForContext(context));
    }

    /**
     * The entry is keyed by the text of newFav's "_id" value, so adding an id that already exists
     * replaces the earlier entry. Stored text that fails to parse is replaced by a new object
     * holding only this favorite. If "_id" is absent, the JSONException is caught and nothing is
     * written.
     */
    public void addFavoriteToContext(JSONObject newFav, String context){

        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(application);

        try {

            JSONObject favoriteObject = null;

            if(preferences.getString(context, EMPTY_PREFERENCE).equals(EMPTY_PREFERENCE)){
                 favoriteObject = new JSONObject();
            }else{
                favoriteObject = getFavoritesObject(preferences.getString(context, EMPTY_PREFERENCE));
            }

            if(favoriteObject == null)
                favoriteObject = new JSONObject();

            favoriteObject.put("" + newFav.getString("_id"), newFav);


            String favoritesString = favoriteObject.toString();
            preferences.edit().putString(context, favoritesString).apply();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void removeFavoriteToContext(int id, String context){
        removeFavoriteToContext(""+id, context);
    }

    /**
     * The whole object is written back even when the id was absent or the result is empty, so the
     * key then holds "{}" rather than being missing.
     */
    public void removeFavoriteToContext(String id, String context){
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(application);

        JSONObject favoriteObject = null;

        if (preferences.getString(context, EMPTY_PREFERENCE).equals(EMPTY_PREFERENCE)) {
            favoriteObject = new JSONObject();
        } else {
            favoriteObject = getFavoritesObject(preferences.getString(context, EMPTY_PREFERENCE));
        }

        if(favoriteObject == null)
            favoriteObject = new JSONObject();

        favoriteObject.remove(id);


        String favoritesString = favoriteObject.toString();
        preferences.edit().putString(context, favoritesString).apply();

    }

    /**
     * Keys are sorted case-insensitively as text, so "b", "A", "10", "9" come out as "10", "9",
     * "A", "b". A key whose value is not a JSON object throws and ends the loop, returning only
     * the entries added before it. Null input or an object without keys gives an empty list.
     */
    public ArrayList<HashMap<String, Object>> getFavoritesListFromJsonObject(JSONObject favoritesObject){

        ArrayList<HashMap<String, Object>> favoritesList = new ArrayList<>();

        if(favoritesObject == null)
            return favoritesList;

        if (favoritesObject.names() == null)
            return favoritesList;

        ArrayList<String> ordering = new ArrayList<>();
        try {
            for (int i = 0; i < favoritesObject.names().length(); i++) {
                ordering.add(favoritesObject.names().get(i).toString());
            }

            Collections.sort(ordering, new Comparator<String>() {
                @Override
                public int compare(String item1, String item2) {
                    return item1.compareToIgnoreCase(item2);
                }
            });
            for (String key : ordering) {
                favoritesList.add(JsonObjectToMap(favoritesObject.getJSONObject(key)));
            }

        }catch (JSONException e){
            e.printStackTrace();
        }

        return favoritesList;
    }

    /**
     * Gson decodes into a raw HashMap, so JSON numbers come back as Double and nested objects as
     * maps; an id of 42 becomes 42.0.
     */
    public HashMap<String, Object> JsonObjectToMap(JSONObject objectJSON) {

        HashMap<String, Object> map = new HashMap<>();
        map = gson.fromJson(objectJSON.toString(), map.getClass());

        return map;
    }
}
