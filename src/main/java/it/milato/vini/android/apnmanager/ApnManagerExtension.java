/*
 * Extends the available product list with an expired entry for PRODUCT_NEW. When that product is
 * known from the last login but none of its services is available, its map is appended last with
 * available set to false and the apn_manager_scaduto message. Otherwise the base list is returned
 * unchanged. All other methods behave as in ApnManager.
 */
package it.milato.vini.android.apnmanager;

import android.app.Application;

import it.milato.vini.android.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ApnManagerExtension extends ApnManager {

    public ApnManagerExtension(Application app) {
        super(app);
    }
    @Override
    public ArrayList<HashMap<String, Object>> getAvailableProductsWithExtraData(){
        ArrayList<HashMap<String, Object>> products = super.getAvailableProducts();

        // The appended map gets the icon, availability and message keys but not is_new.
        if (!checkIfAvailable(ApnManager.PRODUCT_NEW)){
            ProductObj product = getProductWithId(ApnManager.PRODUCT_NEW);
            if (product == null) return products;
            String productAvailableMessage = application.getResources().getString(R.string.apn_manager_scaduto);
            HashMap<String, Object> product_hash = product.getHashMap();
            Integer prod_icon = application.getResources().getIdentifier(product.getProductId(), "drawable", application.getPackageName());
            product_hash.put(ApnManager.AVAILABLE_MESSAGE, productAvailableMessage);
            product_hash.put(ApnManager.AVAILABLE_KEY, false);
            product_hash.put(ProductObj.ICON_KEY, prod_icon);
            products.add(product_hash);
        }
        return products;
    }
}
