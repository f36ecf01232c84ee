/*
 * Static "all" menu: a header row, an empty section row, and one row for each entry of the
 * all_list string array. A tap maps the list position to a section constant, and the title is the
 * array entry at that position minus INDEX_OFFSET. Any options menu item finishes the host
 * activity.
 */
package it.milato.vini.android.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import it.milato.vini.android.R;
import it.milato.vini.android.services.FragmentResolver;
import it.milato.vini.android.ui.adapter.SectionSimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class AllFragment extends BaseListFragment {

    /**
     * The two leading rows (header and section) push the first array entry to list position 2.
     * Each constant below is an array index plus this offset.
     */
    static final int INDEX_OFFSET = 2;
    static final int AZIENDE_INDEX = 0 + INDEX_OFFSET;
    static final int DENOMINAZIONI_INDEX = 1 + INDEX_OFFSET;
    static final int TIPOLOGIE_INDEX = 2 + INDEX_OFFSET;
    static final int PREZZO_INDEX = 3 + INDEX_OFFSET;
    static final int GIUDIZI_INDEX = 4 + INDEX_OFFSET;
    static final int STELLE_INDEX = 5 + INDEX_OFFSET;

    @Override
    public void onStart() {

        // mainList is rebuilt from nothing on each onStart, so rows are never added twice.
        mainList = null;
        from = new String[]{"ZNAME"};
        to = new int[]{R.id.region_name};
        cellLayout = R.layout.regione_list_item;

        mainList = new ArrayList<>();

        HashMap<String, Object> mapGuide = new HashMap<>();
        mapGuide.put(SectionSimpleAdapter.HEADER, getResources().getString(R.string.header_all));
        mainList.add(mapGuide);

        HashMap<String, Object> map = new HashMap<>();
        map.put(SectionSimpleAdapter.SECTION, "");
        mainList.add(map);

        String[] listArray = getResources().getStringArray(R.array.all_list);
        for (String mArray : listArray) {

            map = new HashMap<>();
            map.put("ZNAME", mArray);
            mainList.add(map);
        }

        // Here the adapter is set before the parent's onStart runs, which is the reverse of
        // AccountFragment.
        setListAdapter();

        super.onStart();

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        setHasOptionsMenu(true);

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_library, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Any menu item closes the host activity.
        getActivity().finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

        String[] listArray = getResources().getStringArray(R.array.all_list);

        FragmentResolver resolver = new FragmentResolver();
        // If the position matches none of the cases, for example a seventh all_list entry, this
        // plain BaseFragment is pushed.
        BaseFragment fragment = new BaseFragment();
        Bundle b = new Bundle();
        // Requires position >= INDEX_OFFSET, that is, a tap on an array row. For example, position
        // 3 gives listArray[1] as the title and falls into the DENOMINAZIONI_INDEX case.
        b.putString("fragment_title", listArray[position - INDEX_OFFSET]);
        switch (position) {
            case AZIENDE_INDEX:
                fragment = (BaseFragment) resolver.resolveForSection(FragmentResolver.ALL_WINERY, b);
                break;
            case DENOMINAZIONI_INDEX:
                fragment = (BaseFragment) resolver.resolveForSection(FragmentResolver.ALL_DENOM, b);
                break;
            case TIPOLOGIE_INDEX:
                fragment = (BaseFragment) resolver.resolveForSection(FragmentResolver.ALL_TIPO, b);
                break;
            case PREZZO_INDEX:
                fragment = (BaseFragment) resolver.resolveForSection(FragmentResolver.ALL_PRICES, b);
                break;
            case GIUDIZI_INDEX:
                fragment = (BaseFragment) resolver.resolveForSection(FragmentResolver.ALL_RATES, b);
                break;
            case STELLE_INDEX:
                fragment = (BaseFragment) resolver.resolveForSection(FragmentResolver.ALL_STARS, b);
                break;
        }

        pushFragment(fragment);
    }

}
