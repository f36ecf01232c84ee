/*
 * Manages product entitlements through the APN gateway. apnLogin posts device and app details
 * along with a hash built from the device id and a shared secret, and stores the raw reply.
 * parseLoginResponse then rebuilds the products list, the services map and the profile from that
 * reply. The query methods join each product's service ids against the services map to decide
 * availability, and they return per-product HashMaps for display. The listener receives the
 * available list after each parse, or connectionFailed when login fails with no stored reply;
 * until a reply has been parsed, the product queries find no products.
 */
package it.milato.vini.android.apnmanager;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import it.milato.vini.android.R;
import it.milato.vini.android.ui.application.ViniApplication;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApnManager {

    public static String BASEURL = "https://login.apngateway.example/apngateway/";

    // Product flagged as new
    public final static String PRODUCT_NEW = "guidavini2021";

    /**
     * Extra keys written into the product maps returned by the list methods, next to the keys that
     * come from ProductObj.getHashMap.
     */
    public static final String AVAILABLE_KEY = "available";
    public static final String AVAILABLE_MESSAGE = "available_message";

    // shared secret used in the request hash
    protected static final String SECRET = "YOUR_APN_SECRET";

    // json keys
    protected final static String TIMEZONE = "time_zone";
    protected final static String OS_VERSION = "os_version";
    protected final static String OS_NAME = "os_name";
    protected final static String LANG = "lang";
    protected final static String HASH = "hash";
    protected final static String DEV_TYPE = "dev_type";
    protected final static String DEV_ID = "dev_id";
    protected final static String CONNECTION_TYPE = "connection_type";
    protected final static String APP_VERSION = "app_version";
    protected final static String APP_ID = "app_id";
    protected final static String SERVICES_KEY = "services";
    protected final static String PRODUCTS_KEY = "products";
    protected static final String PROFILE_KEY = "profile";
    protected final static String PRODUCT_ID = "prod_id";

    /**
     * These URLs are built once from BASEURL when the class initializes, so assigning BASEURL
     * afterwards does not change them.
     */
    public static String LOGINURL = BASEURL + "login";
    public static String PAYWALLURL = BASEURL + "wi/dev.paywall";
    public static String PROFILEURL = BASEURL + "wi/dev.profile";

    protected Application application;

    /**
     * Filled only by parseLoginResponse, which replaces both collections with new objects on each
     * successful parse rather than clearing them.
     */
    protected HashMap<String, ServiceObj> services = new HashMap<String, ServiceObj>();
    protected ArrayList<ProductObj> products = new ArrayList<ProductObj>();


    protected OnApnManagerListener apnManagerListener;
    protected ProfileObj profile = null;

    /**
     * UUID_KEY names the preference that holds the persisted device id.
     */
    static protected String UUID_KEY = "UUID_KEY";
    static protected String UUID_PREFIX = "android-a-";

    /**
     * Generates a new random device id with the Android prefix.
     *
     * @return a UUID
     */
    private static String getDefaultDeviceId() {
        return UUID_PREFIX + UUID.randomUUID().toString();
    }

    /**
     * Reads the stored id, using a freshly generated one as the default, then writes the result
     * back. The first call therefore persists a new random id, and later calls keep returning that
     * same id.
     */
    public static String getDeviceId() {
        String id = PreferenceManager.getDefaultSharedPreferences(ViniApplication.getInstance()).getString(UUID_KEY, getDefaultDeviceId());
        PreferenceManager.getDefaultSharedPreferences(ViniApplication.getInstance()).edit().putString(UUID_KEY, id).apply();
        return id;
    }

    /**
     * Returns the lowercase hex MD5 of the string's bytes in the platform charset; if MD5 is
     * unavailable, the input is returned unchanged.
     */
    public static String getHash(String string)  {
        try {
            MessageDigest m = MessageDigest.getInstance("MD5");
            m.update(string.getBytes());
            // BigInteger drops leading zero nibbles, so a digest whose first byte is 0x0a gives 31
            // hex digits, and the loop adds one "0" to restore the fixed 32.
            String hash = new BigInteger(1, m.digest()).toString(16);
            while (hash.length() < 32) hash = "0" + hash;
            return hash;
        }catch (NoSuchAlgorithmException e){
            return string;
        }
    }

    /**
     * Callbacks are raised from the login response and error handlers; a null listener simply
     * receives nothing.
     */
    public interface OnApnManagerListener {

        void updatedAvailableProducts(ArrayList<HashMap<String, Object>> updatedProductsList);

        void connectionFailed();

    }
    public ApnManager(Application app) {
        application = app;
    }
    /**
     * ########################################
     * ###########   Interface    ###############
     * ########################################
     **/

    public void setApnManagerListener(OnApnManagerListener apnManagerListener) {
        this.apnManagerListener = apnManagerListener;
    }

    public void disconnectApnManagerListener(){
      this.apnManagerListener = null;
    };

    /**
     * ########################################
     * ###########   Private info    ###########
     * ########################################
     **/
    protected String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    protected String getOsName() {
        return "Android";
    }

    protected String getDevType() {
        return Build.MODEL;
    }

    protected String getAppVersion() {
        try {
            PackageInfo info = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
            // Sends the integer versionCode as a decimal string (for example 42 becomes "42"), or
            // an empty string if the package cannot be found.
            return info.versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Builds a value such as "AppName/1.2 (Android/11)" from the app_name resource, versionName
     * and the OS release. Any exception yields an empty string.
     */
    public String getUserAgent() {
        String userAgentWeb = "";
        try {
            PackageInfo info = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
            String appVersion;
            if (!TextUtils.isEmpty(info.versionName))
                appVersion = info.versionName;
            else
                appVersion = "";
            userAgentWeb = application.getResources().getString(R.string.app_name) + "/" + appVersion + " (Android/" + Build.VERSION.RELEASE + ")";
        } catch (Exception e) {
        }
        return userAgentWeb;
    }

    private String getAppId() {
        String app_id = application.getApplicationContext().getPackageName();
        return app_id;
    }

    /**
     * Reports "wifi" or "mobile" for a connected or connecting network of those types, and
     * "unknown" when there is no active network or it is of another type.
     */
    private String getConnectionType() {
        ConnectivityManager cm = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        String connection_type = "unknown";
        if ((info != null) && (info.isConnectedOrConnecting())) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                connection_type = "wifi";
            }
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                connection_type = "mobile";
            }
        }
        return connection_type;
    }

    protected String getTimezone() {
        TimeZone tz = TimeZone.getDefault();
        return tz.getID();
    }

    protected String getLang() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Base64 of MD5("deviceId:SECRET"), with NO_WRAP, so there is no trailing newline.
     * Returns null on failure.
     */
    private String getHashMD5Digest() {
        try {
            // Uses the same persisted id that is sent as dev_id, so the server can recompute the
            // hash from the id and the shared secret.
            String text = getDeviceId() + ":" + SECRET;
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(text.getBytes());
            byte[] digest = md.digest();
            return new String(Base64.encode(digest, Base64.NO_WRAP));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }


    /**
     * ########################################
     * ###########   Login    ###################
     * ########################################
     **/

    public void apnLogin(final Context context) {
        String url = LOGINURL;
        RequestQueue queue = ViniApplication.getInstance().getRequestQueue();
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put(TIMEZONE, getTimezone());
            jsonRequest.put(OS_VERSION, getOsVersion());
            jsonRequest.put(OS_NAME, getOsName());
            jsonRequest.put(LANG, getLang());
            // If hashing failed this value is null.
            jsonRequest.put(HASH, getHashMD5Digest());
            jsonRequest.put(DEV_TYPE, getDevType());
            jsonRequest.put(DEV_ID, getDeviceId());
            jsonRequest.put(CONNECTION_TYPE, getConnectionType());
            jsonRequest.put(APP_VERSION, getAppVersion());
            jsonRequest.put(APP_ID, getAppId());
            Log.d("Request_json", jsonRequest.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.POST, url,
                jsonRequest, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                final String rawResponse = response.toString();
                // The reply is saved before parsing so the error path below can replay it later.
                SharedPreferenceManager.setLoginResponse(context, rawResponse);
                parseLoginResponse (response);
                Log.d("Response", rawResponse );
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // fall back to the last stored login response when offline
                JSONObject jsonResponse = SharedPreferenceManager.getLoginResponse(context);
                // With nothing stored, connectionFailed is raised whether or not the error carries
                // a message.
                if (jsonResponse == null) {
                    String errorMessage = error.getMessage();
                    if (errorMessage != null) {
                        Log.e("ResponseError", errorMessage);
                    }
                    if (apnManagerListener != null) {
                        apnManagerListener.connectionFailed();
                    }
                } else {
                    // The stored reply goes through the same parser, so the listener gets
                    // updatedAvailableProducts built from stale data rather than connectionFailed.
                    parseLoginResponse(jsonResponse);
                }
            }
        }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("User-Agent", getUserAgent());
                Log.d("USER_AGENT", getUserAgent());
                return headers;
            }
        };

        // 10000 ms per attempt, with Volley's default retry count and backoff multiplier.
        int socketTimeout = 10000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjRequest.setRetryPolicy(policy);
        // Caching is off so that each login reaches the gateway.
        jsonObjRequest.setShouldCache(false);
        queue.add(jsonObjRequest);
    }

    /**
     * Does nothing unless the reply has "products". The products list is replaced first, then the
     * services map, then the profile, and only then is the listener notified.
     */
    private void parseLoginResponse(JSONObject response) {
        if (response.has(PRODUCTS_KEY)) {
            try {
                JSONArray products_list = response.getJSONArray(PRODUCTS_KEY);
                products = new ArrayList<ProductObj>();
                for (int index = 0; index < products_list.length(); index++) {
                    ProductObj product = new ProductObj(
                            products_list.getJSONObject(index));
                    products.add(product);
                }
                // If "services" is missing or malformed, the JSONException is caught after
                // products has already been replaced, so services and profile keep their old
                // values and the listener is not called.
                JSONArray services_info = response.getJSONArray("services");
                services = new HashMap<String, ServiceObj>();
                for (int index = 0; index < services_info.length(); index++) {
                    JSONObject jObj = services_info.getJSONObject(index);
                    ServiceObj sc = new ServiceObj(
                            services_info.getJSONObject(index));
                    // Services are keyed by their "id" string; if two services share an id, the
                    // later one replaces the earlier.
                    services.put(jObj.getString("id"), sc);
                }
                // A reply without a profile clears any earlier profile, so getProfileId then
                // returns null.
                if (response.has(PROFILE_KEY)) {
                    profile = new ProfileObj(response.getJSONObject(PROFILE_KEY));
                }else {
                    profile = null;
                }
                if (apnManagerListener != null) {
                    apnManagerListener.updatedAvailableProducts(getAvailableProducts());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * ########################################
     * ###############  Paywall    ############
     * ########################################
     **/

    public void apnPaywall(String prodId) {
      	RequestQueue queue = ViniApplication.getInstance().getRequestQueue();
      	// URLEncoder percent-encodes the Base64 characters '+', '/' and '='. A null hash makes
      	// encode throw, which is caught, so no request is queued.
      	try {
      		// Request a string response from the provided URL.
      		String url = PAYWALLURL + "?" + APP_ID + "=" + getAppId() + "&" + APP_VERSION + "=" + getAppVersion()
      				+ "&" + PRODUCT_ID + "=" + prodId + "&" + DEV_ID + "=" + getDeviceId() + "&" + HASH + "=" + URLEncoder.encode(getHashMD5Digest(), "utf-8");
            Log.d("Response", url);

      		StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
      			@Override
      			public void onResponse(String response) {
                  Log.d("Response", response.toString());
      			}
      		}, new Response.ErrorListener() {
      			@Override
      			public void onErrorResponse(VolleyError error) {

                     Log.d("Error", error.toString());
      			}
      		});
      		queue.add(stringRequest);
      	} catch (Exception e) {
      		e.printStackTrace();
      	}
      }

    /**
     * Among products with at least one available service and an end promo date, returns the one
     * with the fewest whole days left, or null if none qualifies.
     */
    public ProductObj productsListHasExpiration() {
        ProductObj product_to_return = null;
        for (int i = 0; i < products.size(); i++) {
            ProductObj prod = products.get(i);
            boolean available = false;
            for (String id_service : prod.getServices_ids()) {
                ServiceObj service = services.get(id_service);
                if (service != null) {
                    if (service.isAvailable()) {
                        available = true;
                    }
                }
            }
            if (available && prod.getEndPromoDate() != null) {
                if (product_to_return == null) {
                    product_to_return = prod;
                } else if (product_to_return.getDaysToEndPromo().intValue() > prod.getDaysToEndPromo().intValue()) {
                    product_to_return = prod;
                }
            }
        }
        return product_to_return;
    }

    /**
     * ########################################
     * ##############Product management#########
     * ########################################
     **/

    public ArrayList<HashMap<String, Object>> getAllProducts() {
        ArrayList<HashMap<String, Object>> return_array = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < products.size(); i++) {
            ProductObj prod = products.get(i);
            boolean available = false;
            // As in the other loops, any available service makes the product available.
            for (String id_service : prod.getServices_ids()) {
                ServiceObj service = services.get(id_service);
                if (service != null && service.isAvailable()) {
                    available = true;
                }
            }
            HashMap<String, Object> product_hash = prod.getHashMap();
            // getIdentifier returns 0 when there is no drawable named after the product id.
            Integer prod_icon = application.getResources().getIdentifier(prod.getProductId(), "drawable",
                    application.getPackageName());
            product_hash.put("icon", prod_icon);

            // Products with an end promo date get an empty message; all others get the
            // apn_manager_acquistato string.
            String productAvailableMessage = application.getResources().getString(R.string.apn_manager_acquistato);
            if (prod.getEndPromoDate() != null) {
                productAvailableMessage = "";
            }
            product_hash.put(AVAILABLE_MESSAGE, productAvailableMessage);
            product_hash.put(AVAILABLE_KEY, available);
            boolean is_new = ((String) product_hash.get(ProductObj.ID_KEY)).equals(PRODUCT_NEW);
            product_hash.put(ProductObj.IS_NEW, is_new);
            return_array.add(product_hash);
        }
        // Sorts by String.compareTo on the id, so the order is lexicographic and case-sensitive:
        // "B1" comes before "a1", and "a10" before "a2".
        Collections.sort(return_array, new Comparator<HashMap<String, Object>>() {
            @Override
            public int compare(HashMap<String, Object> lhs, HashMap<String, Object> rhs) {
                return ((String) lhs.get(ProductObj.ID_KEY)).compareTo((String) rhs.get(ProductObj.ID_KEY));
            }
        });
        return return_array;
    }

    /**
     * Same per-product map as getAllProducts, but only products with at least one available
     * service are kept, and they stay in server order.
     */
    public ArrayList<HashMap<String, Object>> getAvailableProducts() {
        ArrayList<HashMap<String, Object>> return_array = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < products.size(); i++) {
            ProductObj prod = products.get(i);
            boolean available = false;
            for (String id_service : prod.getServices_ids()) {
                ServiceObj service = services.get(id_service);
                if (service != null) {
                    if (service.isAvailable()) {
                        available = true;
                    }
                }
            }
            if (available) {
                HashMap<String, Object> product_hash = prod.getHashMap();
                Integer prod_icon = application.getResources().getIdentifier(prod.getProductId(), "drawable",
                        application.getPackageName());
                product_hash.put("icon", prod_icon);
                String productAvailableMessage = application.getResources().getString(R.string.apn_manager_acquistato);
                if (prod.getEndPromoDate() != null) {
                    productAvailableMessage = "";
                }
                product_hash.put(AVAILABLE_MESSAGE, productAvailableMessage);
                product_hash.put(AVAILABLE_KEY, available);
                boolean is_new = ((String) product_hash.get(ProductObj.ID_KEY)).equals(PRODUCT_NEW);
                product_hash.put(ProductObj.IS_NEW, is_new);
                return_array.add(product_hash);
            }
        }
        return return_array;
    }

    /**
     * Rebuilds the full available list on each call and returns true at the first entry whose id
     * equals productId.
     */
    public boolean checkIfAvailable(String productId) {
        ArrayList<HashMap<String, Object>> availablePrdoducts = getAvailableProducts();
        Iterator<HashMap<String, Object>> it = availablePrdoducts.iterator();
        while (it.hasNext()){
            HashMap<String, Object> currProduct = it.next();
            if(currProduct.get(ProductObj.ID_KEY).equals(productId))
                return true;
        }
       return  false;
    }

    /**
     * Builds the profile page URL from app id, version, device id and URL-encoded hash; it returns
     * null if building fails, for example when the hash is null.
     */
    public String getProfileUrl() {
        String url = null;
        try {

            url = PROFILEURL + "?"
                    + APP_ID + "=" + getAppId()
                    + "&" + APP_VERSION + "=" + getAppVersion()
                    + "&" + DEV_ID + "=" + getDeviceId()
                    + "&" + HASH + "=" + URLEncoder.encode(getHashMD5Digest(), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Carries the same parameters as apnPaywall but puts prod_id last, and returns the URL instead
     * of requesting it; it returns null on failure.
     */
    public String getPayWallUrl(String prodId) {
        String payWallUrl = null;
        try {
            payWallUrl = PAYWALLURL + "?"
                    + APP_ID + "=" + getAppId()
                    + "&" + APP_VERSION + "=" + getAppVersion()
                    + "&" + DEV_ID + "=" + getDeviceId()
                    + "&" + HASH + "=" + URLEncoder.encode(getHashMD5Digest(), "utf-8")
                    + "&" + PRODUCT_ID + "=" + prodId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return payWallUrl;
    }

    /**
     * Subclasses override this to add entries; here it returns exactly the available products.
     */
    public ArrayList<HashMap<String, Object>> getAvailableProductsWithExtraData() {
        return getAvailableProducts();
    }

    /**
     * A product with an end promo date always yields false, whether or not that date has passed.
     * Otherwise the result is true once any of its services reports hasExpirePurchaseDate.
     */
    public boolean productIsPurchased (String productId){
        boolean productIsPurchased = false;

        ProductObj product = getProductWithId(productId);
        if (product.getEndPromoDate() != null){
            Date now = new Date();
            if (now.before(product.getEndPromoDate())) {
                productIsPurchased = false;
            }
        }else {

            for (String id_service : product.getServices_ids()) {
                ServiceObj service = getServiceWithId(id_service);
                // Each pass overwrites the flag, and the break keeps the first true.
                productIsPurchased = service != null && service.hasExpirePurchaseDate();
                if (productIsPurchased) break;
            }
        }
        return productIsPurchased;
    }

    /**
     * Linear search that returns the first product whose id matches, or null.
     */
    public ProductObj getProductWithId(String productId) {
        ProductObj productReturned = null;
        for (int i = 0; i < products.size(); i++) {
            ProductObj prod = products.get(i);
                if (prod.getProductId().equals(productId)) {
                    productReturned = prod;
                    break;
                }
        }
        return productReturned;
    }

    public ServiceObj getServiceWithId(String serviceId) {
        Log.d("Response", serviceId);
        return services.get(serviceId);
    }

    /**
     * Both getters return the current collections themselves; a later parse swaps in new objects,
     * so references held by callers do not see it.
     */
    public HashMap<String, ServiceObj> getServices() {
        return services;
    }

    public ArrayList<ProductObj> getProducts() {
        return products;
    }

    /**
     * Returns null when the last parsed reply had no profile, or before any reply.
     */
    public String getProfileId() {
        String profileId = null;
        if (profile != null){
            profileId = profile.getProfileId();
        }
        return profileId;
    }
}
