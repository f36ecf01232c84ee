/*
 * Rating list built on the denomination list: it loads all ratings through the inherited
 * background task and adds an empty section row at the top. A tap opens the second-level list,
 * passing the rating's name as the title and its id as "id_rate". The parent's onPostExecute
 * closes the database helper that getData opened.
 */
package it.milato.vini.android.ui.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import it.milato.vini.android.services.DBHelper;
import it.milato.vini.android.services.FragmentResolver;
import it.milato.vini.android.ui.activity.DrawerActivity;
import it.milato.vini.android.ui.adapter.SectionSimpleAdapter;

import java.util.HashMap;

public class AllRatingFragment extends AllDenominazioniFragment {

    protected Cursor getData() {

        // Stays null if opening the helper or the query throws, and the parent's onPostExecute
        // receives that null.
        Cursor cursor = null;

        try {
            DBHelper dbHelper = ((DrawerActivity) getActivity()).getDBHelper();
            dbHelper.open();

            cursor = dbHelper.getAllRates();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return cursor;
    }

    @Override
    protected HashMap<String, Object> sectionMap() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        // The row with an empty section title ends up at mainList index 0 once the cursor is
        // converted.
        map.put(SectionSimpleAdapter.SECTION, getTitleSection());
        return map;
    }

    @Override
    protected String getTitleSection() {
        return "";
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // mainList includes the section row, so the list position indexes it directly with no
        // offset.
        HashMap item = mainList.get(position);

        FragmentResolver resolver = new FragmentResolver();
        Bundle b = new Bundle();
        b.putString("fragment_title", (String) item.get("ZNAME"));
        b.putString("id_rate", (String) item.get("_id"));
        BaseFragment fragment = (BaseFragment) resolver.resolveForSection(FragmentResolver.SECOND_LEVEL, b);

        pushFragment(fragment);
    }

}
