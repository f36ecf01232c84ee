/*
 * Lists wines that match a where clause and a sort order passed in the fragment arguments, reusing
 * the list handling of BestsFragment. The arguments also supply the column shown as the detail
 * line ("details"), an optional header ("list_header") and a title row ("section_value").
 * Converted records get a title row put in front of them, and rows with an empty name show their
 * denomination instead.
 */
package it.milato.vini.android.ui.fragment;

import android.database.Cursor;
import android.util.Log;

import it.milato.vini.android.R;
import it.milato.vini.android.services.DBHelper;
import it.milato.vini.android.ui.activity.DrawerActivity;
import it.milato.vini.android.ui.adapter.SectionSimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class AllWinesFilteredFragment extends BestsFragment {

    public AllWinesFilteredFragment() {
        // This has seven ids, so the from array built in onStart must also have seven keys in the
        // same order.
        to = new int[]{R.id.name, R.id.detail, R.id.bottle0, R.id.bottle1, R.id.bottle2, R.id.bottle3, R.id.bottle4};
        cellLayout = R.layout.wine_list_item;
        searchKeys = new String[]{"ZNAME", "_id", "ZVALUE", "ZWINERY", "ZCATEGORY", "ZDENOMINATION", "ZDETAIL"};
        hasOptionMenu = false;
        loadOnStart = true;
    }

    @Override
    public void onStart() {
        // from is built here because it needs the arguments. Its second entry is whatever column
        // name arrives as "details", so the caller decides what the detail line shows. It is set
        // before super.onStart so the mapping is ready for the parent's start logic.
        from = new String[]{"ZNAME", getArguments().getString("details"), "bottle0", "bottle1", "bottle2", "bottle3", "bottle4"};
        super.onStart();
    }

    @Override
    protected HashMap<String, Object> getHeaderMap(){
        // Returns null when no list_header argument was given.
        HashMap<String,Object> map = null;
        if (getHeader() != null) {
            map = new HashMap<String,Object>();
            map.put(SectionSimpleAdapter.HEADER, getHeader());
        }
        return map;
    }

    @Override
    protected String getHeader(){
        return getArguments().getString("list_header");
    }

    @Override
    protected HashMap<String, Object> nameValueConstruction(HashMap<String, Object> record) {
        try {
            // Nel caso in cui lo zname sia vuoto andiamo a prendere la denominazione che lo rappresenta
            Log.d("RECORD", record.toString());
            // Example: ZNAME "" becomes the ZDENOMINATION value. A null ZNAME throws on equals and
            // a non-String one throws on the cast; the catch applies the same fallback in both
            // cases.
            String vino = (String) record.get("ZNAME");
            if (vino.equals("")){
                record.put("ZNAME", record.get("ZDENOMINATION"));
            }
        } catch (Exception ex){
            record.put("ZNAME",record.get("ZDENOMINATION"));
            ex.printStackTrace();
        }
        return record;
    }

    @Override
    protected ArrayList<HashMap<String, Object>> convertCursorToHashMapWithSection(Cursor cursor, String sectionKey, String[] keys) {
        ArrayList<HashMap<String, Object>> records = super.convertCursorToHashMapWithSection(cursor, sectionKey, keys);
        // This row holds only the SECTION key, and putting it at index 0 shifts every record down
        // by one position in the list.
        HashMap<String, Object> firstRecord = new HashMap<String, Object>();
        firstRecord.put(SectionSimpleAdapter.SECTION, getTitleSection());
        records.add(0, firstRecord);
        return records;
    }

    protected String getTitleSection(){
        String title;
        // A missing section_value gives an empty title rather than null.
        if (getArguments().getString("section_value") != null){
            title = getArguments().getString("section_value");
        }else {
            title = "";
        }
        return title;
    }

    @Override
    protected Cursor getData() {
        Cursor cursor = null;
        DBHelper helper = ((DrawerActivity) getActivity()).getDBHelper();
        helper.open();
        String condition = getArguments().getString("where_condition");
        String order = getArguments().getString("sort_condition");
        Log.d("CONDITION", condition + " " + order);
        // The cursor stays null when either argument is missing or the query throws.
        if ((condition != null) && (order != null)) {
            try {
                cursor = helper.getWinesWithConditionAndOrder(condition, order);
            } catch (Exception e){

            }
        }
        return cursor;
    }

}
