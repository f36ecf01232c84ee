package it.milato.vini.android.apnmanager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built from the "profile" object of a login response. A missing key leaves the id null.
 */
public class ProfileObj {

    public static final String ID_KEY = "id";

    private String id;

    public ProfileObj(JSONObject jsonObject) {
        try {
            if (jsonObject.has(ID_KEY)) {
                this.id = jsonObject.getString(ID_KEY);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getProfileId() {
        return id;
    }
}
