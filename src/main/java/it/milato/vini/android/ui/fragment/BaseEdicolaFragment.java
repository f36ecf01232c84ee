/*
 * Shows the products held by the ApnManagerExtension as a list sorted by id in descending order.
 * The list is refreshed on each resume and whenever the manager reports updated products. The
 * fragment registers as the manager's listener and logs in on resume, and detaches the listener on
 * pause. Tapping a product records its id as the selected guide on the application. An unavailable
 * product also logs a paywall event and opens the paywall page.
 */
package it.milato.vini.android.ui.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import it.milato.vini.android.R;
import it.milato.vini.android.apnmanager.ApnManager;
import it.milato.vini.android.apnmanager.ApnManagerExtension;
import it.milato.vini.android.services.FragmentResolver;
import it.milato.vini.android.trackers.TrackerManager;
import it.milato.vini.android.ui.adapter.SectionSimpleAdapter;
import it.milato.vini.android.ui.application.ViniApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class BaseEdicolaFragment extends BaseFragment implements ApnManager.OnApnManagerListener, AdapterView.OnItemClickListener {

    public ApnManagerExtension apnManager;
    protected ArrayList<HashMap<String, Object>> availableProductsList = new ArrayList<HashMap<String, Object>>();
    /**
     * Keys pair with view ids by position: description→productName, icon→productIcon, the third
     * key→available, available→checkbox, is_new→isNew.
     */
    protected String[] from = {"description", "icon", "", "available", "is_new"};
    protected int[] to = new int[]{R.id.productName, R.id.productIcon, R.id.available, R.id.checkbox, R.id.isNew};
    protected int cellLayout = R.layout.libreria_list_item;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        apnManager = ((ViniApplication)getActivity().getApplication()).getApnManager();
        ListView productsListView = (ListView) v.findViewById(R.id.productsList);
        productsListView.setOnItemClickListener(this);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is registered before apnLogin starts, so the callbacks can reach this
        // fragment. The list is then filled right away from what the manager already holds.
        apnManager.setApnManagerListener(this);
        apnManager.apnLogin(getActivity());
        getProductList();
        updateProductsList();
    }

    protected void getProductList(){
        // The whole list is replaced with the manager's current products.
        availableProductsList = apnManager.getAllProducts();
        Log.d("PRODUCTS", "Count: " + availableProductsList.size());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so callbacks stop while the fragment is paused.
        apnManager.disconnectApnManagerListener();
    }

    protected void updateProductsList(){
        // Comparing rhs to lhs sorts ids as strings in descending order: "9" comes before "10",
        // because '9' is greater than '1'. Every id must be a non-null String.
        Collections.sort(availableProductsList, new Comparator<HashMap<String, Object>>() {
            @Override
            public int compare(HashMap<String, Object> lhs, HashMap<String, Object> rhs) {
                return ((String) rhs.get("id")).compareTo((String) lhs.get("id"));
            }
        });
        // A new adapter is built on each refresh. getView is required, so this must run after the
        // view exists.
        ListView productsList = (ListView) getView().findViewById(R.id.productsList);
        productsList.setAdapter(new SectionSimpleAdapter(getActivity().getApplicationContext(), availableProductsList, cellLayout,
                from, to));
    }

    @Override
    public void updatedAvailableProducts(ArrayList<HashMap<String, Object>> products) {
        // The list passed in is ignored, and the products are read again from the manager.
        getProductList();
        updateProductsList();
    }

    @Override
    public void connectionFailed() {
        Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.connection_failure), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HashMap<String, Object> item = availableProductsList.get(position);
        String productId = (String) item.get("id");
        // available must be a Boolean; a null value throws when it is unboxed.
        if (!(Boolean) item.get("available")){
            // Prodotto non disponibile: apre il paywall
            Log.d("URL", apnManager.getPayWallUrl((String)item.get("id")));

            // Only the digits of the product id are sent: "abc12x3" becomes "123".
            trackEvent(productId.replaceAll("[^0-9]", ""), TrackerManager.TrackerEventTypes.PAYWALL);

            FragmentResolver resolver = new FragmentResolver();
            Bundle args = new Bundle();
            args.putString("url", apnManager.getPayWallUrl((String)item.get("id")));
            args.putString("fragment_title", getResources().getString(R.string.paywall_title));
            pushFragment((BaseFragment) resolver.resolveForSection(FragmentResolver.PAYWALL, args));
        }

        ((ViniApplication)getActivity().getApplication()).setSelectedGuide((String)item.get("id"));
    }
}
