/*
 * Builds a service record from a JSON object, copying each recognised key into a field only when
 * it is present and otherwise leaving the field null, or false for availability. Callers can read
 * only the id, the availability and whether a purchase expiry date exists.
 */
package it.milato.vini.android.apnmanager;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceObj {

    public static final String ID_KEY = "id";
    private static final String CATEGORY_KEY = "category";
    private static final String DESCRIPTION_KEY = "description";
    private static final String BUSINESS_CATEGORY_KEY = "business_category";
    private static final String AVAILABLE_KEY = "available";
    public static final String PURCHASE_EXPIRE_DATE_KEY = "expire_purchase_date";


    private boolean available = false;
    private String id;
    private String category;
    private String description;
    private String businessCategory;
    private Date endPurchaseDate = null;

    /**
     * Keys are read in declaration order. Any exception, including one from the date parser, is
     * only printed, so a failure midway keeps the fields already set and leaves the later ones at
     * their defaults. For example, an "available" value such as "yes" throws, so the expiry date
     * is never read.
     */
    public ServiceObj(JSONObject jsonObject) {
        try {
            if (jsonObject.has(ID_KEY)) {
                this.id = jsonObject.getString(ID_KEY);
            }
            if (jsonObject.has(CATEGORY_KEY)) {
                this.category = jsonObject.getString(CATEGORY_KEY);
            }
            if (jsonObject.has(DESCRIPTION_KEY)) {
                this.description = jsonObject.getString(DESCRIPTION_KEY);
            }
            if (jsonObject.has(BUSINESS_CATEGORY_KEY)) {
                this.businessCategory = jsonObject.getString(BUSINESS_CATEGORY_KEY);
            }
            if (jsonObject.has(AVAILABLE_KEY)) {
                this.available = jsonObject.getBoolean(AVAILABLE_KEY);
            }
            if (jsonObject.has(PURCHASE_EXPIRE_DATE_KEY)) {
                this.endPurchaseDate = ISO8601DetaParser.parse(jsonObject.getString(PURCHASE_EXPIRE_DATE_KEY));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public boolean isAvailable() {
        return available;
    }

    public String getServiceId() {
        return id;
    }

    /**
     * True only when the expiry key was present and the parser returned a non-null date.
     */
    public boolean hasExpirePurchaseDate() {
        return endPurchaseDate != null;
    }
}
