/*
 * Shows one denomination's wineries, or its wines when isNewEdition is set, followed by the
 * rankings returned for it. onResume runs the inherited getDBData task, which fills mainList
 * through this class's getData and parseRecord. When that task finishes, getRankingData appends
 * ranking rows and rebuilds the adapter, so the two loads run in that order. Taps route by row
 * kind to a ranking, a wine detail or a filtered wine list, using the id_denomination, title and
 * region arguments the fragment was created with.
 */
package it.milato.vini.android.ui.fragment;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import it.milato.vini.android.R;
import it.milato.vini.android.services.DBHelper;
import it.milato.vini.android.services.FragmentResolver;
import it.milato.vini.android.ui.activity.DrawerActivity;
import it.milato.vini.android.ui.adapter.SectionSimpleAdapter;

import java.util.HashMap;

public class DenominationDetailsFragment extends RegionDetailsFragment {

    /**
     * Argument keys under which the caller passes the header title, denomination name, variety
     * text and region name; headerObject, actionOnClick and getTrackerSectionSuffix read them.
     */
    public static final String TITLE_HEADER_ID = "title_header_id";
    public static final String TITLE_BODY_ID = "title_body_id";
    public static final String TITLE_BODY_DETAIL_ID = "title_body_detail_id";
    public static final String REGION_NAME_ID = "region_name_id";

    /**
     * Selects both the query and the row layout: wines with ratings when true, wineries with star
     * icons when false; checked in the constructor, getData, actionOnClick and getTitleSection.
     */
    public boolean isNewEdition = false;

    public DenominationDetailsFragment() {
        if (isNewEdition) {
            this.from = new String[]{"ZDENOMINATION", "ZWINERY", "ZPOSITION", "bottle0", "bottle1", "bottle2", "bottle3", "bottle4"};
            this.to = new int[]{R.id.name, R.id.detail, R.id.position_value, R.id.bottle0, R.id.bottle1, R.id.bottle2, R.id.bottle3, R.id.bottle4};
            this.cellLayout = R.layout.wine_list_item;
            this.searchKeys = new String[]{"ZNAME", "_id", "ZPRICE", "ZWINERY", "ZDENOMINATION", "ZPOSITION", "ZCATEGORY", "ZYEAR", "ZVALUE"};
        } else {
            // Winery rows show the name plus two star images; parseRecord swaps the cursor values
            // for drawable ids.
            this.from = new String[]{"ZNAME", "ZSTARS", "ZWHITESTAR"};
            this.to = new int[]{R.id.name, R.id.stars, R.id.whitestar};
            this.cellLayout = R.layout.winery_denomination_list_item;
            this.searchKeys = new String[]{"ZNAME", "_id", "ZSECTION", "ZSTARS", "ZWHITESTAR", "ZWINEID", "ZCOUNT"};
        }

        // Read by the setHasOptionsMenu call in onCreateView, so this screen shows no options
        // menu.
        hasOptionMenu = false;
    }

    @Override
    public void onResume() {
        // getDBData is an inner class, so it runs with this fragment as its enclosing instance and
        // calls this class's getData. Rankings start only from its onPostExecute because
        // getRankingData appends to the mainList that getDBData replaces; starting both at once
        // could drop the ranking rows.
        new BestsFragment.getDBData() {
            @Override
            protected void onPostExecute(Cursor cursor) {
                super.onPostExecute(cursor);
                new getRankingData().execute();
            }
        }.execute();
        super.onResume();
    }

    @Override
    protected Cursor getData() {
        Cursor cursor = null;
        try {
            DBHelper mdb = ((DrawerActivity) getActivity()).getDBHelper();
            mdb.open();
            // Both queries filter on the id_denomination argument; any exception, including a
            // missing argument, yields null.
            cursor = isNewEdition ? mdb.getWinesWithDenomination(getArguments().getString("id_denomination")) : mdb.getAllWineryWithDenomination(getArguments().getString("id_denomination"));
        } catch (Exception ignored) {
        }
        return cursor;
    }


    public void onItemClick(AdapterView<?> parent, View arg1, int pos, long arg3) {
        super.onItemClick(parent, arg1, pos, arg3);
    }

    @Override
    protected void actionOnClick(int pos) {
        HashMap<String, Object> value = mainList.get(pos);
        FragmentResolver mInstance = new FragmentResolver();
        Bundle args = new Bundle();
        // A ranking row opens its ranking in either edition.
        if (isNewEdition || value.containsKey("ZRANKINGID")) {
            if (value.containsKey("ZRANKINGID")) {
                // Only rows added by getRankingData carry ZRANKINGID, copied from the ranking
                // cursor.
                args.putString("ranking_id", (String) value.get("ZRANKINGID"));
                args.putString("fragment_title", getResources().getString(R.string.denomination_detail_title));
                // The region name is forwarded only when this fragment received one.
                if (getArguments().containsKey(REGION_NAME_ID))
                    args.putString(REGION_NAME_ID, getArguments().getString(REGION_NAME_ID));
                pushFragment((BaseFragment) mInstance.resolveForSection(FragmentResolver.RANKINGS, args));
            } else {
                args.putString("id_wine", (String) value.get("_id"));
                args.putString("fragment_title", getResources().getString(R.string.wine_detail_title));
                pushFragment((BaseFragment) mInstance.resolveForSection(FragmentResolver.WINE_DETAILS, args));
            }
        } else {
            // Example: ZCOUNT "3" opens a list filtered to this denomination and this winery's
            // _id, sorted by ZSORTINDEX; ZCOUNT "1" opens the single wine named by ZWINEID
            // directly. A missing or non-numeric ZCOUNT throws here.
            if (Integer.parseInt((String) value.get("ZCOUNT")) > 1) {
                args.putString("where_condition", "ZWINE.ZDENOMINATION = " + getArguments().getString("id_denomination") + " AND ZWINE.ZWINERY = " + value.get("_id"));
                args.putString("sort_condition", "ZWINE.ZSORTINDEX ASC");
                args.putString("fragment_title", getResources().getString(R.string.denominations));
                args.putString("list_header", getArguments().getString(TITLE_HEADER_ID));
                args.putString("section_value", (String) value.get("ZNAME"));
                args.putString("details", "ZDETAIL");
                pushFragment((BaseFragment) mInstance.resolveForSection(FragmentResolver.WINES_FOR_FILTERED_CONDITION, args));
            } else {
                args.putString("id_wine", (String) value.get("ZWINEID"));
                args.putString("fragment_title", getResources().getString(R.string.wine_detail_title));
                pushFragment((BaseFragment) mInstance.resolveForSection(FragmentResolver.WINE_DETAILS, args));
            }
        }
    }

    @Override
    protected HashMap<String, Object> parseRecord(Cursor cursor, String[] cursorColumns) {
        HashMap<String, Object> value = super.parseRecord(cursor, cursorColumns);

        if (value.containsKey("ZSTARS")) {
            // Example: ZSTARS "2" looks up the drawable small_star_2; getIdentifier returns 0 when
            // no drawable has that name.
            String starName = "small_star_" + value.get("ZSTARS");
            int starId = getResources().getIdentifier(starName, "drawable", getActivity().getPackageName());
            value.put("ZSTARS", starId);
        }
        // Only "1" is swapped for the white-star drawable; any other value stays a string.
        if (value.containsKey("ZWHITESTAR") && value.get("ZWHITESTAR").equals("1")) {
            value.put("ZWHITESTAR", R.drawable.small_star_99);
        }

        return value;
    }

    @Override
    protected HashMap<String, Object> nameValueConstruction(HashMap<String, Object> value) {
        try {
            // Overrides the inherited renaming: the title becomes denomination, name and year
            // joined by spaces, e.g. "Barolo Cannubi 2015".
            value.put("ZDENOMINATION", value.get("ZDENOMINATION") + " " + value.get("ZNAME") + " " + value.get("ZYEAR"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String price = (String) value.get("ZPRICE");
        // The price is appended to the winery line unless it is empty or exactly "0€", e.g.
        // "Cantina X - 25€".
        if (!TextUtils.isEmpty(price) && !"0€".equals(price))
            value.put("ZWINERY", value.get("ZWINERY") + " - " + value.get("ZPRICE"));
        return value;
    }

    @Override
    protected String getTitleSection() {
        return getResources().getString(isNewEdition ? R.string.ratings : R.string.winery);
    }

    @Override
    protected SectionSimpleAdapter setAdapterOptions(SectionSimpleAdapter adapter) {
        adapter.setHeader_layout(R.layout.header_list_denominations_layout);
        return adapter;
    }

    @Override
    protected Object headerObject() {
        // Without a header title argument no header object is returned.
        if (!TextUtils.isEmpty(getArguments().getString(TITLE_HEADER_ID))) {
            HashMap<String, String> ho = new HashMap<>();
            // Keys are view ids written as strings, pairing each text with the header view that
            // shows it.
            ho.put("" + R.id.headerTitle, getArguments().getString(TITLE_HEADER_ID));
            ho.put("" + R.id.denominationName, getArguments().getString(TITLE_BODY_ID));
            // The variety label is blanked when there is no variety text, so the label never
            // appears without a value.
            ho.put("" + R.id.variety_value, TextUtils
                    .isEmpty(getArguments().getString(TITLE_BODY_DETAIL_ID)) ? "" : getResources().getString(R.string.variety));
            ho.put("" + R.id.variety, getArguments().getString(TITLE_BODY_DETAIL_ID));
            return ho;
        } else {
            return null;
        }
    }

    @Override
    public String getTrackerSectionSuffix() {
        // Example: region "Friuli-Venezia Giulia" and header "Collio" give
        // "friuliveneziagiulia_doc-collio"; hyphens are removed only from the region part, so the
        // "doc-" separator survives, while apostrophes and spaces are removed from the whole
        // string.
        String rNames = getArguments().containsKey(REGION_NAME_ID) ?
                getArguments().getString(REGION_NAME_ID) + "_" : "";
        rNames = rNames.replace("-", "");
        return (rNames + "doc-" + getArguments().getString(TITLE_HEADER_ID))
                .replace("'", "")
                .replace(" ", "")
                .toLowerCase();
    }

    class getRankingData extends AsyncTask<Void, String, Cursor> {

        protected Cursor doInBackground(Void... param) {
            Cursor cursor = null;
            try {
                // Opens the helper again; onPostExecute closes it after the ranking cursor has
                // been consumed.
                DBHelper mdb = ((DrawerActivity) getActivity()).getDBHelper();
                mdb.open();
                cursor = mdb.getRankingForDenominationId(getArguments().getString("id_denomination"));
            } catch (Exception ignored) {
            }
            return cursor;
        }

        /**
         * Adds the denomination's rankings to the end of mainList, rebuilds the adapter over it and
         * closes the cursor and the helper opened in doInBackground.
         */
        protected void onPostExecute(Cursor cursor) {
            try {
                DBHelper mdb = ((DrawerActivity) getActivity()).getDBHelper();
                // Ranking rows carry only ZNAME and ZRANKINGID and go after the rows loaded by
                // getDBData.
                mainList.addAll(convertCursorToHashMap(cursor, new String[]{"ZNAME", "ZRANKINGID"}));
                if (cursor != null)
                    cursor.close();
                ListView lv = (ListView) getView().findViewById(R.id.mainList);
                // A new adapter over the grown mainList replaces the old one, with the same
                // layout, keys and header options.
                adapter = new SectionSimpleAdapter(getActivity().getApplicationContext(), mainList, cellLayout, from, to);
                adapter = setAdapterOptions(adapter);
                lv.setAdapter(adapter);
                // Rebinding the listener routes taps on the new rows, ranking rows included, to
                // actionOnClick.
                lv.setOnItemClickListener(DenominationDetailsFragment.this);
                mdb.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
