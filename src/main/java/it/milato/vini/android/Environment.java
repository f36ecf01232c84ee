/*
 * Holds app-wide constants: the APN gateway base URL, an analytics id and the URL of the remote
 * configuration JSON.
 */
package it.milato.vini.android;

public class Environment {

    public static final String APN_GATEWAY_BASE_URL = "https://login.apngateway.example/apngateway/";
    public static final String WEBTREKK_ID = "YOUR_WEBTREKK_ID";

    public static final String REMOTE_CONFIG_URL = "https://ws.remoteconfig.example/vini/android/rel_config_1_2.json";

}
