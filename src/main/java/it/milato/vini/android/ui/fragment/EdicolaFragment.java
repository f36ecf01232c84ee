/*
 * Shows the guide products known to apnManager. When at least one product is available, the
 * available ones are listed in descending id order, with the top entry in a large layout.
 * Otherwise a single cover of the last product is shown, and tapping it opens the paywall.
 * updatedAvailableProducts redraws the list and hides the progress spinner. A list tap records the
 * chosen guide, sets or clears the application context and starts DrawerActivity with the product
 * id, while the profile row pushes the account page as a fragment.
 */
package it.milato.vini.android.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import it.milato.vini.android.R;
import it.milato.vini.android.services.FragmentResolver;
import it.milato.vini.android.trackers.TrackerManager;
import it.milato.vini.android.ui.activity.DrawerActivity;
import it.milato.vini.android.ui.adapter.SectionSimpleAdapter;
import it.milato.vini.android.ui.application.ViniApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class EdicolaFragment extends BaseEdicolaFragment {

    private ImageView imgCover;
    private View containerCover;
    private TextView txtCover;
    private ListView listView;
    private ProgressBar progressBar;
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
    }

    @Override
    protected void getProductList() {
        availableProductsList = apnManager.getAvailableProductsWithExtraData();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before super.onCreateView runs, so the value is already in place while the base
        // class builds the view.
        cellLayout = R.layout.edicola_list_item;
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            progressBar = (ProgressBar)view.findViewById(R.id.progress);
            imgCover = (ImageView)view.findViewById(R.id.imgCover);
            containerCover = view.findViewById(R.id.containerCover);
            txtCover  = (TextView)view.findViewById(R.id.txtCover);
            listView = (ListView) view.findViewById(R.id.productsList);
            if(progressBar != null)
                progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.purple), PorterDuff.Mode.MULTIPLY);
            listView.setOnItemClickListener(this);
            LinearLayout llAccedi = (LinearLayout)view.findViewById(R.id.accediLayout);
            if(llAccedi != null)
                llAccedi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d("URL", apnManager.getProfileUrl());
                        FragmentResolver mInstance = new FragmentResolver();
                        Bundle args = new Bundle();
                        // The profile URL is handed to the PROFILO section as its "url" argument.
                        args.putString("url", apnManager.getProfileUrl());
                        args.putString("fragment_title", getResources().getString(R.string.account_profilo));
                        BaseFragment externalContentFragment = (BaseFragment) mInstance.resolveForSection(FragmentResolver.PROFILO, args);
                        pushFragment(externalContentFragment);

                    }
                });
        }
        return view;
    }

    private boolean hasAvailableProducts() {
        // Scans every product, not only availableProductsList; returns true at the first one
        // marked available and false for an empty list.
        for (HashMap<String, Object> map : apnManager.getAllProducts()) {
            boolean avail = (Boolean) map.get("available");
            if (avail) return true;
        }
        return false;
    }

    public int getResourceId(String pVariableName, String pResourcename, String pPackageName)
    {
        try {
            // getIdentifier gives 0 when no resource has that name; -1 comes back only if the
            // lookup throws, so callers test for both.
            return getResources().getIdentifier(pVariableName, pResourcename, pPackageName);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    protected void updateProductsList() {
        if (hasAvailableProducts()) {
            containerCover.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // Descending string order of "id", so "vini_b" sorts before "vini_a"; ids are compared
            // character by character, not as numbers.
            Collections.sort(availableProductsList, new Comparator<HashMap<String, Object>>() {
                @Override
                public int compare(HashMap<String, Object> lhs, HashMap<String, Object> rhs) {
                    return ((String) rhs.get("id")).compareTo((String) lhs.get("id"));
                }
            });
            HashMap<String, Object> map = availableProductsList.get(0);
            // Only the first product gets the big row layout, through the adapter's CUSTOM key.
            map.put(SectionSimpleAdapter.CUSTOM, R.layout.libreria_big_list_item);

            String identifier = map.get("id") + "_big";
            int resourceId = getResourceId(identifier, "drawable", imgCover.getContext().getPackageName());

            // The big image is used only when a drawable named "<id>_big" exists; otherwise the
            // product keeps its own icon.
            if(resourceId > 0)
            map.put("icon", resourceId);
            availableProductsList.set(0, map);
            super.updateProductsList();
        } else {
            // With nothing available but products present, the cover replaces the list; with no
            // products at all, both views stay as they were.
            if (apnManager.getProducts().size() > 0) {
                containerCover.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                ArrayList<HashMap<String, Object>> maps = apnManager.getAllProducts();
                // The cover shows the last entry of getAllProducts.
                final HashMap<String, Object> map = maps.get(maps.size()-1);
                String identifier = map.get("id") + "_big";
                int resourceId = getResourceId(identifier, "drawable", imgCover.getContext().getPackageName());
                // Falls back to the product's own icon when "<id>_big" is missing (0) or the
                // lookup failed (-1).
                if(resourceId == 0 || resourceId == -1)
                    resourceId = (Integer) map.get("icon");
                imgCover.setImageResource(resourceId);
                containerCover.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The guide id is stored first, so it is already set when the paywall
                        // opens.
                        ViniApplication.getInstance().setSelectedGuide((String) map.get("id"));
                        showPaywall();
                    }
                });
            }
        }
        if (getView() != null) {
            TextView accediLabel = (TextView) getView().findViewById(R.id.accediLabel);
            if(accediLabel!=null)
                accediLabel.setText(apnManager.getProfileId() != null ? apnManager.getProfileId() : getResources().getString(R.string.accedi_registrati));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void updatedAvailableProducts(ArrayList<HashMap<String, Object>> list) {
        // Products are re-read from apnManager with extra data before the list is redrawn.
        availableProductsList = apnManager.getAvailableProductsWithExtraData();
        updateProductsList();
        // progressBar is bound in onCreateView, so this callback expects the view to have been
        // created.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View arg1, int pos, long arg3) {
        // pos indexes availableProductsList in the order updateProductsList sorted it.
        HashMap<String, Object> value = availableProductsList.get(pos);
        Log.d("DB", value.toString());
        String database = (String) value.get("id");
        Log.d("DB", database);
        Boolean isAvailable = (Boolean) value.get("available");
        if (isAvailable) {
            // With a profile id, the application context is set for that profile and database;
            // without one, it is closed.
            if (apnManager.getProfileId() != null) {
                String productId = (String) value.get("id");
                if (apnManager.productIsPurchased(productId)) {
                    ((ViniApplication) getActivity().getApplication()).setContext(apnManager.getProfileId(), database);
                } else {
                    ((ViniApplication) getActivity().getApplication()).setContext(apnManager.getProfileId(), database);
                }
            } else {
                ((ViniApplication) getActivity().getApplication()).closeContext();
            }
            // Only a host whose class is exactly DrawerActivity is finished, so the DrawerActivity
            // started below takes its place; subclasses are left running.
            if (getActivity().getClass().equals(DrawerActivity.class)) {
                getActivity().finish();
            }
        }
        ((ViniApplication) getActivity().getApplication()).setSelectedGuide((String) value.get("id"));
        // The selected guide, the OPEN event and the new DrawerActivity follow every tap, whether
        // or not the product is available.
        trackEvent(database, TrackerManager.TrackerEventTypes.OPEN);
        Intent intent = new Intent(getActivity(), DrawerActivity.class);
        // The "db" extra carries the same product id that was stored as the selected guide.
        intent.putExtra("db", database);
        startActivity(intent);
    }
}
