/*
 * Lists the best-rated wines grouped into sections by region, each row showing a name, a detail
 * line and up to five bottle icons. onStart launches getDBData, whose background step calls
 * getData to open the DB helper and run the query. Back on the UI thread, the cursor is turned
 * into mainList through parseRecord, setListAdapter puts a header row at index 0, and the helper
 * is closed. Tapping a row pushes a wine-detail fragment for that row's _id, and any options-menu
 * item finishes the activity.
 */
package it.milato.vini.android.ui.fragment;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import it.milato.vini.android.R;
import it.milato.vini.android.services.DBHelper;
import it.milato.vini.android.services.FragmentResolver;
import it.milato.vini.android.ui.activity.DrawerActivity;
import it.milato.vini.android.ui.adapter.SectionSimpleAdapter;

import java.util.HashMap;

public class BestsFragment extends BaseListFragment {

    /**
     * String resource that getHeader resolves for the header row placed above the list.
     */
    protected int header_id = R.string.header_bests;
    protected boolean loadOnStart = true;
    protected boolean hasOptionMenu = true;
    /**
     * Columns copied from each cursor row into the row maps; ZVALUE and ZCATEGORY feed parseRecord
     * and _id feeds actionOnClick, and none of them is bound to a view.
     */
    protected String[] searchKeys = new String[]{"ZNAME", "ZDENOMINATION", "_id", "ZVALUE", "ZDETAIL", "ZCATEGORY"};

    public BestsFragment() {
        // from and to pair up by position, so each key's value is drawn into the view at the same
        // index (ZNAME into R.id.name, bottle0 into R.id.bottle0 and so on); both arrays must keep
        // the same length and order.
        this.from = new String[]{"ZNAME", "ZDETAIL", "bottle0", "bottle1", "bottle2", "bottle3", "bottle4"};
        this.to = new int[]{R.id.name, R.id.detail, R.id.bottle0, R.id.bottle1, R.id.bottle2, R.id.bottle3, R.id.bottle4};
        this.cellLayout = R.layout.wine_list_item;
    }

    @Override
    public void onStart() {
        if (loadOnStart) {
            // The query runs off the UI thread; the list is filled later in
            // getDBData.onPostExecute.
            new getDBData().execute();
        }
        super.onStart();
    }

    protected String getHeader() {
        return getActivity().getResources().getString(header_id);
    }

    protected Cursor getData() {
        Cursor cursor = null;
        try {
            // The helper is opened here but closed only in getDBData.onPostExecute, after the
            // cursor has been read; if anything throws, the trace is printed and null is returned.
            DBHelper mdb = ((DrawerActivity) getActivity()).getDBHelper();
            mdb.open();
            cursor = mdb.getBestsWines();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return cursor;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setHasOptionsMenu(hasOptionMenu);
        return view;
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_library, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item finishes the host activity, whichever item was picked.
        getActivity().finish();
        return super.onOptionsItemSelected(item);
    }

    protected void setListAdapter() {
        if (getHeaderMap() != null) {
            // The header map takes index 0 and shifts every record down by one, so adapter
            // positions match mainList indices as actionOnClick expects.
            mainList.add(0, getHeaderMap());
        }
        super.setListAdapter();

    }

    protected HashMap<String, Object> getHeaderMap() {
        HashMap<String, Object> value = new HashMap<String, Object>();
        value.put(SectionSimpleAdapter.HEADER, getHeader());
        return value;
    }

    protected HashMap<String, Object> parseRecord(Cursor cursor, String[] cursorColumns) {
        HashMap<String, Object> value = nameValueConstruction(super.parseRecord(cursor, cursorColumns));

        // Stays 0, meaning no image, when ZCATEGORY is absent or matches none of the category
        // names below.
        Integer bottleDrawable = 0;

        if (value.containsKey("ZCATEGORY")) {
            String description = (String) value.get("ZCATEGORY");
            if (description.equals("Bianco"))
                bottleDrawable = R.drawable.vino_bianco;
            if (description.equals("Rosso"))
                bottleDrawable = R.drawable.vino_rosso;
            if (description.equals("Rosato"))
                bottleDrawable = R.drawable.vino_rosato;
            if (description.equals("Dolce Rosato"))
                bottleDrawable = R.drawable.vino_rosato_dolce;
            if (description.equals("Dolce Bianco"))
                bottleDrawable = R.drawable.bianco_dolce_liquoroso;
            if (description.equals("Dolce Rosso"))
                bottleDrawable = R.drawable.rosso_dolce_liquoroso;
            if (description.equals("Spumante"))
                bottleDrawable = R.drawable.vino_bianco_spumante;
            if (description.equals("Spumante Rosato"))
                bottleDrawable = R.drawable.vino_rosato_spumante;
            if (description.equals("Spumante Rosso"))
                bottleDrawable = R.drawable.spumante_rosso;
        }

        if (value.containsKey("ZVALUE")) {

            // Fallback when ZVALUE parses neither as an integer nor as a decimal: one bottle is
            // shown.
            int goodPoints = 1;
            try {
                goodPoints = Integer.parseInt((String) value.get("ZVALUE"));
            } catch (NumberFormatException exi) {
                try {
                    // Decimal ratings are truncated, so "3.7" becomes 3 bottles.
                    goodPoints = (int) Double.parseDouble((String) value.get("ZVALUE"));
                } catch (Exception exd) {
                    exd.printStackTrace();
                }
            }

            // One bottle icon per rating point, up to five
            value.put("bottle0", goodPoints >= 1 ? bottleDrawable : 0);
            // Example: goodPoints 3 fills bottle0 to bottle2 with the category drawable and sets
            // bottle3 and bottle4 to 0; a rating above 5 still shows five.
            value.put("bottle1", goodPoints >= 2 ? bottleDrawable : 0);
            value.put("bottle2", goodPoints >= 3 ? bottleDrawable : 0);
            value.put("bottle3", goodPoints >= 4 ? bottleDrawable : 0);
            value.put("bottle4", goodPoints >= 5 ? bottleDrawable : 0);

        }


        return value;
    }

    protected HashMap<String, Object> nameValueConstruction(HashMap<String, Object> value) {
        try {
            // A non-empty denomination replaces ZNAME, so the name column shows the denomination
            // whenever there is one.
            if (value.containsKey("ZDENOMINATION") && !((String) value.get("ZDENOMINATION")).equals("")) {
                value.put("ZNAME", value.get("ZDENOMINATION"));
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return value;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View arg1, int pos, long arg3) {
        super.onItemClick(parent, arg1, pos, arg3);
        actionOnClick(pos);
    }

    protected void actionOnClick(int position) {
        HashMap<String, Object> value = mainList.get(position);
        FragmentResolver mInstance = new FragmentResolver();
        Bundle args = new Bundle();
        // The wine id is passed under the key id_wine to the section that FragmentResolver
        // resolves for WINE_DETAILS.
        args.putString("id_wine", (String) value.get("_id"));
        args.putString("fragment_title", getResources().getString(R.string.wine_detail_title));
        pushFragment((BaseFragment) mInstance.resolveForSection(FragmentResolver.WINE_DETAILS, args));
    }

    class getDBData extends AsyncTask<Void, String, Cursor> {

        protected Cursor doInBackground(Void... param) {
            // Runs on a background thread and may return null, which onPostExecute hands on to the
            // conversion.
            return getData();
        }

        protected void onPostExecute(Cursor cursor) {
            try {
                DBHelper mdb = ((DrawerActivity) getActivity()).getDBHelper();
                // Rows are sectioned by their ZREGION value, and mainList is replaced entirely
                // before setListAdapter prepends the header.
                mainList = convertCursorToHashMapWithSection(cursor, "ZREGION", searchKeys);
                setListAdapter();
                mdb.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

}
