/*
 * Shows a searchable, sectioned list of wineries read from the database. A background task runs
 * getData to pick a query from the search box text, then converts the cursor into mainList grouped
 * by ZSECTION and rebinds the adapter on the UI thread. That task starts on every onStart and
 * after every edit of the search box. parseRecord turns the star columns into drawable resource
 * ids. Tapping a row opens the winery detail screen for that row's _id.
 */
package it.milato.vini.android.ui.fragment;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import it.milato.vini.android.R;
import it.milato.vini.android.services.DBHelper;
import it.milato.vini.android.services.FragmentResolver;
import it.milato.vini.android.ui.activity.DrawerActivity;

import java.util.HashMap;

public class AllWineryFragment extends BaseListFragment {

    public AllWineryFragment() {
        // from and to pair by position: ZNAME→name, ZADDRESS→detail, ZSTARS→stars,
        // ZWHITESTAR→whitestar, so both arrays must keep the same length and order.
        from = new String[]{"ZNAME", "ZADDRESS", "ZSTARS", "ZWHITESTAR"};
        to = new int[]{R.id.name, R.id.detail, R.id.stars, R.id.whitestar};
        cellLayout = R.layout.winery_list_item;
    }

    @Override
    public void onStart() {
        // Each start queries the database again, so returning to this screen reloads the list.
        new getDBData().execute();
        super.onStart();
    }

    /**
     * doInBackground runs getData off the UI thread. onPostExecute runs on the UI thread, which is
     * why mainList and the adapter are only touched there.
     */
    class getDBData extends AsyncTask<Void, String, Cursor> {

        @Override
        protected Cursor doInBackground(Void... params) {
            return getData();
        }

        @Override
        protected void onPostExecute(Cursor cursor) {
            try {
                DBHelper helper = ((DrawerActivity) getActivity()).getDBHelper();
                // These keys are read for every row. They include _id, which onItemClick needs,
                // and ZSECTION, used for grouping; neither is displayed through from.
                String[] keys = {"ZNAME", "ZADDRESS", "_id", "ZSECTION", "ZSTARS", "ZWHITESTAR"};
                mainList = convertCursorToHashMapWithSection(cursor, "ZSECTION", keys);
                setListAdapter();
                helper.close();
            } catch (Exception ex) {
                // Any exception in this block is only printed, so a failed load shows no message
                // to the user.
                ex.printStackTrace();
            }

        }
    }

    protected Cursor getData() {

        // getView is null before the view is created or after it is destroyed, and then no query
        // runs and null is returned.
        if (getView() != null){
            EditText searchBox = (EditText) getView().findViewById(R.id.search);
            Cursor cursor;
            try {
                DBHelper helper = ((DrawerActivity) getActivity()).getDBHelper();
                helper.open();
                // Non-empty search text selects the name-filtered query; empty text lists every
                // winery.
                if (searchBox.getText().toString().length() > 0) {
                    cursor = helper.getAllWineryWithName(searchBox.getText().toString());
                } else {
                    cursor = helper.getAllWinery();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                cursor = null;
            }
            return cursor;
        }

        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        EditText searchBox = (EditText) view.findViewById(R.id.search);
        // afterTextChanged fires on each edit, so typing "abc" starts three separate load tasks.
        searchBox.addTextChangedListener(new TextWatcher(){
            public void afterTextChanged(Editable arg0) {

                new getDBData().execute();

            }
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {
            }
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {
            }
        });
        setHasOptionsMenu(false);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        HashMap<String, Object> item = mainList.get(position);
        FragmentResolver resolver = new FragmentResolver();
        Bundle args = new Bundle();
        // The row's _id goes to the detail screen as a String under id_winery, and show_wines_flag
        // is set to true.
        args.putString("id_winery",(String) item.get("_id"));
        args.putString("fragment_title", getResources().getString(R.string.winery_detail_title));
        args.putBoolean("show_wines_flag", true);
        pushFragment((BaseFragment) resolver.resolveForSection(FragmentResolver.WINERY_DETAILS, args));
    }

    @Override
    protected HashMap<String, Object> parseRecord(Cursor cursor, String[] keys) {
        HashMap<String, Object> map = super.parseRecord(cursor, keys);
        if (map.containsKey("ZSTARS")){
            // The drawable name is built from the star value: ZSTARS "3" gives "small_star_3",
            // which is then looked up among drawables; getIdentifier returns 0 when no such
            // drawable exists.
            String nomeImmagine = "small_star_"+map.get("ZSTARS");
            map.put("ZSTARS", getResources().getIdentifier(nomeImmagine, "drawable", getActivity().getPackageName()));
        }
        // Only the exact string "1" is swapped for the white-star drawable; any other value stays
        // in the map unchanged.
        if (map.containsKey("ZWHITESTAR") && map.get("ZWHITESTAR").equals("1")){
            map.put("ZWHITESTAR", R.drawable.small_star_99);
        }
        return map;
    }
}
