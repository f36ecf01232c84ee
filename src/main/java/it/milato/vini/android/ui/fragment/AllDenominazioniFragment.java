/*
 * Shows all denominations from the current guide's database, reloaded on a background AsyncTask
 * each time the fragment resumes. The flow is onResume, then getDBData.doInBackground calling
 * getData, which opens the DrawerActivity's DBHelper and runs the query. onPostExecute then turns
 * the cursor into mainList grouped by ZSECTION, sets the adapter and closes the helper. Subclasses
 * change the query by overriding getData, add a leading row with sectionMap, and choose the tap
 * target with onItemClick.
 */
package it.milato.vini.android.ui.fragment;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import it.milato.vini.android.R;
import it.milato.vini.android.services.DBHelper;
import it.milato.vini.android.services.FragmentResolver;
import it.milato.vini.android.ui.activity.DrawerActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class AllDenominazioniFragment extends BaseListFragment {

    public AllDenominazioniFragment() {
        // The cursor columns copied into each row map. onItemClick reads _id, ZNAME, ZCOMMENT and
        // ZVARIETIES, so those names must be in this list.
        keys = new String[]{"ZNAME", "_id", "ZSECTION", "ZCOMMENT", "ZVARIETIES"};
    }

    @Override
    public void onStart() {
        from = new String[]{"ZNAME"};
        to = new int[]{R.id.region_name};
        cellLayout = R.layout.regione_list_item;

        super.onStart();
    }

    @Override
    public void onResume() {

        // Reloading on every resume refreshes the list when the user comes back from a pushed
        // detail fragment.
        new getDBData().execute();

        super.onResume();
    }

    protected  Cursor getData() {

        Cursor cursor = null;

        try {
            DBHelper dbHelper = ((DrawerActivity) getActivity()).getDBHelper();
            dbHelper.open();

            cursor = dbHelper.getAllDenominations();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return cursor;
    }

    protected HashMap<String, Object> sectionMap() {
        // Null means no extra leading row is added.
        return null;
    }

    protected String getTitleSection() {
        return "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        setHasOptionsMenu(false);
        return v;
    }

    @Override
    protected ArrayList<HashMap<String, Object>> convertCursorToHashMapWithSection(Cursor c, String section, String[] keys) {
        ArrayList<HashMap<String, Object>> arrayList = super.convertCursorToHashMapWithSection(c, section, keys);

        // sectionMap is called twice here, and each call builds a new map; only the second result
        // goes into the list.
        if (sectionMap() != null) {
            // Inserted at index 0, so it comes before every row built from the cursor, and list
            // positions include it.
            arrayList.add(0, sectionMap());
        }

        return arrayList;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

        HashMap item = mainList.get(position);

        FragmentResolver resolver = new FragmentResolver();
        Bundle b = new Bundle();

        b.putString("id_denomination", (String) item.get("_id"));
        b.putString("title_header_id", (String) item.get("ZNAME"));
        b.putString("title_body_id", (String) item.get("ZCOMMENT"));
        b.putString("title_body_detail_id", (String) item.get("ZVARIETIES"));
        b.putString("fragment_title", getResources().getString(R.string.denomination_detail_title));

        BaseFragment fragment = (BaseFragment) resolver.resolveForSection(FragmentResolver.DENOMINATION_DETAILS, b);

        pushFragment(fragment);

    }

    class getDBData extends AsyncTask<Void, String, Cursor> {

        @Override
        protected Cursor doInBackground(Void... params) {

            // Returns null if getData caught an exception.
            Cursor cursor = getData();

            return cursor;

        }

        @Override
        protected void onPostExecute(Cursor param) {

            try {
                DBHelper dbHelper = ((DrawerActivity) getActivity()).getDBHelper();
                // The cursor is converted before dbHelper.close, because the rows must be read
                // while the database is still open.
                mainList = convertCursorToHashMapWithSection(param, "ZSECTION", keys);
                setListAdapter();
                dbHelper.close();

            } catch (Exception ex) {
                ex.printStackTrace();

            }

        }

    }
}
