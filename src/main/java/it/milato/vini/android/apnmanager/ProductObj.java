/*
 * Holds one product parsed from a login reply: its id, service ids, description, category and
 * optional promo start and end dates. ApnManager joins the service ids against its services map to
 * decide availability. getHashMap exports the set fields into a fresh map that callers extend with
 * display keys. getDaysToEndPromo counts the whole days left before the promo ends.
 */
package it.milato.vini.android.apnmanager;

import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductObj {

    private String id;
    /**
     * Starts empty and is never set to null, so callers can always iterate it.
     */
    private List<String> services_ids = new ArrayList<String>();
    private String description;
    private String businessCategory;
    private Date startPromoDate = null;
    private Date endPromoDate = null;

    public final static String ID_KEY = "id";
    public final static String SERVICES_IDS_KEY = "service_ids";
    public final static String DESCRIPTION_KEY = "description";
    public final static String BUSINESS_CATEGORY_KEY = "business_category";
    public final static String START_PROMO_KEY = "start_promo_period";
    public final static String END_PROMO_KEY = "end_promo_period";
    public final static String IS_NEW = "is_new";
    public final static String ICON_KEY = "icon";


    /**
     * Reads only the keys that are present. If any read or date parse throws, the exception is
     * caught and the fields not yet read keep their defaults, so id, description or category may
     * stay null.
     */
    public ProductObj(JSONObject product_json) {
        try {
            if (product_json.has(ID_KEY)) {
                id = product_json.getString(ID_KEY);
            }
            if (product_json.has(SERVICES_IDS_KEY)){
                JSONArray servicesID = product_json.getJSONArray(SERVICES_IDS_KEY);
                for (int index = 0; index < servicesID.length(); index++) {
                    services_ids.add(servicesID.getString(index));
                }
            }
            if (product_json.has(DESCRIPTION_KEY)) {
                description = product_json.getString(DESCRIPTION_KEY);
            }
            if (product_json.has(BUSINESS_CATEGORY_KEY)) {
                businessCategory = product_json.getString(BUSINESS_CATEGORY_KEY);
            }
            if (product_json.has(DESCRIPTION_KEY)) {
                description = product_json.getString(DESCRIPTION_KEY);
            }
            if (product_json.has(START_PROMO_KEY)) {
                startPromoDate = ISO8601DetaParser.parse(product_json.getString(START_PROMO_KEY));
                Log.d("DATE",startPromoDate.toString());
            }
            if (product_json.has(END_PROMO_KEY)) {
                endPromoDate = ISO8601DetaParser.parse(product_json.getString(END_PROMO_KEY));
                Log.d("DATE",endPromoDate.toString());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the internal list itself, which is also the object that getHashMap places in its
     * maps.
     */
    public List<String> getServices_ids() {
        return services_ids;
    }

    public String getProductId() {
        return id;
    }
    /**
     * Builds a new map on each call and omits null fields, so callers can add keys such as icon
     * without changing this product.
     */
    public HashMap<String, Object> getHashMap(){
        HashMap<String, Object> result = new HashMap<String, Object>();
        if (id != null) {
            result.put(ID_KEY, id);
        }
        if (services_ids != null) {
            result.put(SERVICES_IDS_KEY, services_ids);
        }
        if (description != null) {
            result.put(DESCRIPTION_KEY, description);
        }
        if (businessCategory != null) {
            result.put(BUSINESS_CATEGORY_KEY, businessCategory);
        }
        if (startPromoDate != null) {
            result.put(START_PROMO_KEY, startPromoDate);
        }
        if (endPromoDate != null) {
            result.put(END_PROMO_KEY, endPromoDate);
        }
        return result;
    }

    public Date getEndPromoDate (){
        return endPromoDate;
    }

    public String getDescription (){
        return description;
    }

    /**
     * Returns null without an end date. Otherwise it divides the remaining milliseconds by
     * 86,400,000 and truncates toward zero: 36 hours ahead gives 1, 12 hours past gives 0, and 36
     * hours past gives -1.
     */
    public Integer getDaysToEndPromo(){
        Integer returnValue = null;
        if (endPromoDate != null){
            Date now = new Date();
            long now_milliseconds = now.getTime();
            Long endPromoLong = getEndPromoDate().getTime();
            endPromoLong = endPromoLong - now_milliseconds;
            long days = (endPromoLong / (24*60*60*1000));
            returnValue = Integer.valueOf((int)days);
        }
        return returnValue;
    }
}
