/*
 * Holds six string settings taken from the nested "config" object of a remote configuration reply,
 * each exposed through a plain getter. Gson also serializes instances using these field names as
 * keys, while the static key constant is skipped.
 */
package it.milato.vini.android.remoteConfig.model;

import java.io.Serializable;

import org.json.JSONObject;

public class RemoteConfigItem implements Serializable {

    private final static String CONFIG_KEY = "config";

    private String ParseAppId;
    private String ParseClientKey;
    private String ParseServer;
    private String WebtrekkId;
    private String WebtrekkURL;
    private String AdWordsConversionId;

    public String getParseAppId() {
        return ParseAppId;
    }

    public String getParseClientKey() {
        return ParseClientKey;
    }

    public String getParseServer() {
        return ParseServer;
    }

    public String getWebtrekkId() {
        return WebtrekkId;
    }

    public String getWebtrekkURL() {
        return WebtrekkURL;
    }

    public String getAdWordsConversionId() {
        return AdWordsConversionId;
    }

    /**
     * Each setting is copied only when its key exists, so missing keys stay null, and a missing
     * "config" object leaves every field null. Any exception, such as "config" not being an
     * object, is swallowed and ends the copying. For example, {"config":{"WebtrekkId":"x"}} yields
     * WebtrekkId "x" and null for the other five.
     */
    public RemoteConfigItem(JSONObject jsonObject) {


        if (jsonObject.has(CONFIG_KEY)) {
            try {
                JSONObject configJson = jsonObject.getJSONObject(CONFIG_KEY);

                if (configJson.has("ParseAppId")) {
                    this.ParseAppId = configJson.getString("ParseAppId");
                }

                if (configJson.has("ParseClientKey")) {
                    this.ParseClientKey = configJson.getString("ParseClientKey");
                }

                if (configJson.has("ParseServer")) {
                    this.ParseServer = configJson.getString("ParseServer");
                }

                if (configJson.has("WebtrekkId")) {
                    this.WebtrekkId = configJson.getString("WebtrekkId");
                }

                if (configJson.has("WebtrekkURL")) {
                    this.WebtrekkURL = configJson.getString("WebtrekkURL");
                }

                if (configJson.has("AdWordsConversionId")) {
                    this.AdWordsConversionId = configJson.getString("AdWordsConversionId");
                }
            } catch (Exception e) {

            }
        }
    }
}
