/*
 * Account menu screen: onStart builds a fixed list of seven rows, each with a label and an icon. A
 * tap asks FragmentResolver for the fragment of the matching section and pushes it. onItemClick
 * switches on the list position, so the order of rows built in onStart must match the PROFILO…FAQ
 * constants. The options menu inflates menu_library, and choosing any of its items finishes the
 * host activity.
 */
package it.milato.vini.android.ui.fragment;

import android.app.Fragment;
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
import it.milato.vini.android.ui.application.ViniApplication;

import java.util.ArrayList;
import java.util.HashMap;

public class AccountFragment extends BaseListFragment {

    /**
     * List positions, not database ids. They must follow the order of the cases in the onStart
     * loop, where index 0 is the profile row and index 6 is FAQ.
     */
    private static final int PROFILO = 0;
    private static final int PREFERITI = 1;
    private static final int LA_MIA_LIBRERIA = 2;
    private static final int TUTTE_LE_EDIZIONI = 3;
    private static final int INFORMAZIONI = 4;
    private static final int LEGENDA = 5;
    private static final int FAQ = 6;

    /**
     * Protected and read in onCreateView, so a subclass can set it to false before the view is
     * created and get no options menu.
     */
    protected boolean hasOptionMenu = true;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        setHasOptionsMenu(hasOptionMenu);
        return v;
    }

    @Override
    public void onStart() {

        // Each row map's "ZNAME" value is shown in region_name and its "icon" drawable id in
        // region_icon, paired by array index.
        from = new String[]{"ZNAME", "icon"};
        to = new int[]{R.id.region_name, R.id.region_icon};
        cellLayout = R.layout.account_list_item;

        // Replaced on every onStart rather than appended to, so returning to the fragment does not
        // duplicate rows.
        mainList = new ArrayList<HashMap<String, Object>>();

        // The loop runs for i from 0 to 6 inclusive, which gives seven rows, one for each position
        // constant.
        for (int i = 0; i <= 6; i++) {
            HashMap<String, Object> row = new HashMap<>();
            switch (i) {
                case 0:
                    row.put("ZNAME", getResources().getString(R.string.account_profilo));
                    row.put("icon", R.drawable.dati_utente);
                    break;
                case 1:
                    row.put("ZNAME", getResources().getString(R.string.account_preferiti));
                    row.put("icon", R.drawable.preferiti);
                    break;
                case 2:
                    row.put("ZNAME", getResources().getString(R.string.account_libreria));
                    row.put("icon", R.drawable.libreria);
                    break;
                case 3:
                    row.put("ZNAME", getResources().getString(R.string.account_edizioni));
                    row.put("icon", R.drawable.catalogo);
                    break;
                case 4:
                    row.put("ZNAME", getResources().getString(R.string.account_informazioni));
                    row.put("icon", R.drawable.info);
                    break;
                case 5:
                    row.put("ZNAME", getResources().getString(R.string.account_legenda));
                    row.put("icon", R.drawable.legenda);
                    break;
                case 6:
                    row.put("ZNAME", getResources().getString(R.string.account_faq));
                    row.put("icon", R.drawable.faq);
                    break;
            }
            mainList.add(row);
        }

        // The list is filled before the parent's onStart, and the adapter is set only after it.
        super.onStart();

        setListAdapter();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // With exactly seven rows, every tap matches one of the cases below.
        Fragment fragment = null;
        FragmentResolver resolver = new FragmentResolver();
        Bundle b = new Bundle();

        switch (position) {
            case PROFILO:
                // Only the profile case fills the bundle: the APN manager's profile URL under
                // "url", plus a title. The other cases pass the empty bundle.
                String url = ((ViniApplication)getActivity().getApplication()).getApnManager().getProfileUrl();
                b.putString("url", url);
                b.putString("fragment_title", getResources().getString(R.string.account_profilo));
                fragment = resolver.resolveForSectionWithTitle(FragmentResolver.PROFILO, getResources().getString(R.string.account_profilo), b);
                break;
            case PREFERITI:
                fragment = resolver.resolveForSectionWithTitle(FragmentResolver.PREFERITI, getResources().getString(R.string.account_preferiti), b);
                break;
            case LA_MIA_LIBRERIA:
                fragment = resolver.resolveForSectionWithTitle(FragmentResolver.EDICOLA, getResources().getString(R.string.account_libreria), b);
                break;
            case TUTTE_LE_EDIZIONI:
                fragment = resolver.resolveForSectionWithTitle(FragmentResolver.TUTTELEEDIZIONI, getResources().getString(R.string.account_edizioni), b);
                break;
            case INFORMAZIONI:
                fragment = resolver.resolveForSectionWithTitle(FragmentResolver.INFORMAZIONI, getResources().getString(R.string.account_informazioni), b);
                break;
            case LEGENDA:
                fragment = resolver.resolveForSectionWithTitle(FragmentResolver.LEGENDA, getResources().getString(R.string.account_legenda), b);
                break;
            case FAQ:
                fragment = resolver.resolveForSectionWithTitle(FragmentResolver.FAQ, getResources().getString(R.string.account_faq), b);
                break;
        }

        pushFragment(fragment);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_library, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Every menu item, not just one in particular, closes the host activity before the parent
        // handler runs.
        getActivity().finish();
        return super.onOptionsItemSelected(item);
    }
}
