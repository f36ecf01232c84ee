/*
 * Shows the value-for-money list under a header that expands or collapses when tapped.
 * headerSelected holds that state, and getHeaderMap reads it to set the header's ZOOMING height.
 * Tapping position 0 flips the flag, removes the current header entry and sets the adapter again.
 * Taps on other positions go to the superclass.
 */
package it.milato.vini.android.ui.fragment;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import it.milato.vini.android.R;
import it.milato.vini.android.services.DBHelper;
import it.milato.vini.android.ui.activity.DrawerActivity;
import it.milato.vini.android.ui.adapter.SectionSimpleAdapter;

import java.util.HashMap;

public class ValueForMoneyFragment extends BestsFragment {

    /**
     * Position of the header entry in mainList, compared against in onItemClick.
     */
    private int HEADER_INDEX = 0;
    private boolean headerSelected = false;

    public ValueForMoneyFragment() {
        super();
        
        header_id = R.string.header_valueformoney;
    }

    @Override
    protected HashMap<String, Object> getHeaderMap() {
        HashMap<String, Object> header = super.getHeaderMap();
        // While the header is selected it wraps its content; otherwise it is list_header_height
        // rounded to whole pixels.
        int height = headerSelected ? ViewGroup.LayoutParams.WRAP_CONTENT : Math.round(getResources().getDimension(R.dimen.list_header_height));
        header.put(SectionSimpleAdapter.ZOOMING, height);

        return header;
    }
    
    @Override
    protected Cursor getData() {
        Cursor cur = null;
        try {
            DBHelper dbHelper = ((DrawerActivity)getActivity()).getDBHelper();
            dbHelper.open();
            // Null is returned if the host is not a DrawerActivity or the query throws.
            cur = dbHelper.getValueForMoney();
        } catch (Exception e) {}

        return cur;
    }

    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {

        if (position == HEADER_INDEX) {
            // XOR with true toggles the flag. The header entry that was built with the old height
            // is removed before setListAdapter is called.
            headerSelected ^= true;

            mainList.remove(HEADER_INDEX);
            setListAdapter();
        } else {
            super.onItemClick(l, v, position, id);
        }

    }

}
