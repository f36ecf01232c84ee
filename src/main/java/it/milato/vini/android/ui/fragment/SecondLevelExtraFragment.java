/*
 * Lists the child entries of one extra-content item and opens a detail screen for the tapped one.
 * The parent id and title arrive in the fragment arguments. getData loads the rows for that
 * parent, the row converter puts a blank section entry in front, and onItemClick sends that entry
 * at position 0 to the superclass and opens a detail screen for any other row. The first word of
 * the title becomes content_id, which each detail screen receives as its tracking prefix.
 */
package it.milato.vini.android.ui.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import it.milato.vini.android.R;
import it.milato.vini.android.services.DBHelper;
import it.milato.vini.android.services.FragmentResolver;
import it.milato.vini.android.trackers.TrackerManager;
import it.milato.vini.android.ui.activity.DrawerActivity;
import it.milato.vini.android.ui.adapter.SectionSimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class SecondLevelExtraFragment extends OutsidersFragment{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = super.onCreateView(inflater, container, savedInstanceState);

        String title = getArguments().getString("fragment_title");
        // content_id is the first space-separated word of the title in lower case, so "Red Grapes"
        // gives "red". The else branch runs only when split leaves no pieces, as for a title made
        // only of spaces; the whole title is then lowercased.
        String[] splittedTitle = title.split(" ");
        if (splittedTitle.length > 0) {
            content_id = splittedTitle[0].toLowerCase();
        } else {
            content_id = title.toLowerCase();
        }

        return layout;
    }

    public SecondLevelExtraFragment() {
        // searchKeys names ZNAME, _id, ZVALUE, ZIMAGECAPTION and ZIMAGEPATH, which covers every
        // key onItemClick reads from a row.
        from = new String[] {"ZNAME"};
        to = new int[] { R.id.region_name };

        cellLayout = R.layout.regione_list_item;

        searchKeys = new String[]{"ZNAME", "_id", "ZVALUE", "ZIMAGECAPTION", "ZIMAGEPATH"};
    }

    @Override
    protected String getHeader() {
        return getArguments().getString("header");
    }

    @Override
    protected ArrayList<HashMap<String, Object>> convertCursorToHashMapWithSection(Cursor cur, String sectionKey, String[] nestedIdInfo) {

        ArrayList<HashMap<String, Object>> results = super.convertCursorToHashMapWithSection(cur, sectionKey, nestedIdInfo);
        // The blank section entry goes to index 0 so it leads the list, and onItemClick depends on
        // this when it treats position 0 separately.
        HashMap<String, Object> emptySectionHeader = new HashMap<String, Object>();
        emptySectionHeader.put(SectionSimpleAdapter.SECTION, "");
        results.add(0, emptySectionHeader);

        return results;
    }

    @Override
    protected Cursor getData() {

        Cursor cur = null;
        try {
            // The cast assumes the host is a DrawerActivity. If the cast, open or query throws,
            // the exception is dropped and null is returned.
            DBHelper dbHelper = ((DrawerActivity) getActivity()).getDBHelper();
            dbHelper.open();

            String parentId = getArguments().getString("parent_id");

            cur = dbHelper.getExtraListWithParent(parentId);
        } catch (Exception e) {
        }

        return cur;
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {

        // Position 0 is the blank entry added by convertCursorToHashMapWithSection, so it goes to
        // the superclass handler instead of opening a detail.
        if (position != 0) {

            final HashMap<String, Object> obj = mainList.get(position);

            FragmentResolver fr = new FragmentResolver();
            Bundle bundle = new Bundle();
            bundle.putString("fragment_title", (String)obj.get("ZNAME"));
            bundle.putString("id_dettaglio", (String)obj.get("ZVALUE"));

            // Caption and image path are optional. Their keys are added only when the row has a
            // value, so otherwise the bundle does not contain them.
            if (obj.get("ZIMAGECAPTION") != null) {
                bundle.putString("id_caption", (String)obj.get("ZIMAGECAPTION"));
            }
            if (obj.get("ZIMAGEPATH") != null) {
                bundle.putString("id_icon", (String) obj.get("ZIMAGEPATH"));
            }
            bundle.putString("tracking_prefix", content_id);

            BaseFragment currentFragment = (BaseFragment) fr.resolveForSection(FragmentResolver.GLOSSARIO_ITEM, bundle);
            // The resolved fragment's own arguments get the tracking group and section added. They
            // are set back on the fragment before it is pushed.
            Bundle args = currentFragment.getArguments();
            args.putSerializable("group_id", TrackerManager.TrackerEventGroups.EXTRA);
            args.putSerializable("section_id", TrackerManager.TrackerSections.guide);
            currentFragment.setArguments(args);

            pushFragment(currentFragment);
        } else {
            super.onItemClick(adapter, view, position, id);
        }

    }
}
