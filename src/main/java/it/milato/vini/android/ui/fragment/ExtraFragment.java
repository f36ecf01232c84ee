/*
 * Lists the extra entries taken from the database and, on a tap, opens the second-level screen for
 * that entry. It reuses the list handling of GlossaryFragment and only changes the column mapping,
 * the data source and the click target.
 */
package it.milato.vini.android.ui.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import it.milato.vini.android.R;
import it.milato.vini.android.services.DBHelper;
import it.milato.vini.android.services.FragmentResolver;
import it.milato.vini.android.ui.activity.DrawerActivity;

import java.util.HashMap;

public class ExtraFragment extends GlossaryFragment{

    /**
     * Shows the ZNAME column in the region_name view of each regione_list_item row.
     */
    public ExtraFragment(){
        super();
        from = new String[]{"ZNAME"};
        to = new int[]{R.id.region_name};
        cellLayout = R.layout.regione_list_item;
    }

    @Override
    protected Cursor getData() {
        Cursor cursor = null;
        // Any failure while opening the helper or querying is swallowed, and a null cursor is
        // returned instead.
        try {
            DBHelper dbHelper = ((DrawerActivity)getActivity()).getDBHelper();
            dbHelper.open();
            // The query is made with a null parent.
            cursor = dbHelper.getExtraListWithParent(null);
        }catch (Exception e) {
            // leave cursor null
        }
        return cursor;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HashMap<String,Object> item = mainList.get(position);
        FragmentResolver resolver = new FragmentResolver();
        Bundle bundle = new Bundle();
        bundle.putString("fragment_title", (String) item.get("ZNAME"));
        bundle.putString("header", (String) item.get("ZVALUE"));
        // The tapped row's _id becomes the parent_id of the next level, and its ZVALUE is passed
        // as the header.
        bundle.putString("parent_id", (String) item.get("_id"));

        BaseFragment fragment = (BaseFragment) resolver.resolveForSection(FragmentResolver.EXTRA_SECOND_LEVEL,bundle);
        pushFragment(fragment);
    }
}
