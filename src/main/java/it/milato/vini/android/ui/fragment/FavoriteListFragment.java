/*
 * Shows saved favorites in two tabs, guide entries and personal entries, and lets the user open,
 * delete or add them. onStart caches the application, then selects the guide tab; every tab change
 * or deletion runs reloadData, which filters the favorites into mainList by selectedTab, then
 * reloadInterface, which rebuilds the adapter and reattaches the long-press delete listener. The
 * add cell launches EditFavoriteActivity. onTopMenuSelected also sets content_id and calls
 * trackEvent, so tracking follows tab changes.
 */
package it.milato.vini.android.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import it.milato.vini.android.R;
import it.milato.vini.android.services.FragmentResolver;
import it.milato.vini.android.trackers.TrackerManager;
import it.milato.vini.android.ui.activity.BaseActivity;
import it.milato.vini.android.ui.activity.EditFavoriteActivity;
import it.milato.vini.android.ui.application.ViniApplication;

import java.util.ArrayList;
import java.util.HashMap;

public class FavoriteListFragment extends BaseListFragment {

    /**
     * Id of the last long-pressed row, kept in a field so the dialog's OK callback can read it;
     * each new long press overwrites it.
     */
    private String selectedToDelete;
    /**
     * Decides which favorites reloadData keeps; it starts on the guide tab.
     */
    int selectedTab = R.id.btn_show_guide;

    /**
     * Set in onStart; reloadData dereferences it, so the list cannot be loaded before onStart.
     */
    ViniApplication application;

    public FavoriteListFragment() {
        super();
        from = new String[]{"ZNAME","ZDENOMINATION", "ZICON"};
        to = new int[]{R.id.name,R.id.detail, R.id.icon};
        cellLayout = R.layout.favorite_list_item;
        avoidOnResumeTracking = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        LinearLayout showMap = (LinearLayout)rootView.findViewById(R.id.btn_show_guide);
        showMap.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onTopMenuSelected(R.id.btn_show_guide);
            }
        });
        LinearLayout showList = (LinearLayout)rootView.findViewById(R.id.btn_show_personal);

        showList.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onTopMenuSelected(R.id.btn_show_personal);
            }
        });
        // This cell is shown only on the personal tab; it passes the activity's tracker section
        // and a bundle carrying the title to the edit screen.
        View addNew = rootView.findViewById(R.id.add_new_cell);
        addNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("fragment_title", getResources().getString(R.string.favorite_title));
                Intent intent = new Intent(getActivity(),EditFavoriteActivity.class);
                intent.putExtra("tracker_section_key",((BaseActivity) getActivity()).getTrackerSection());
                intent.putExtra("bundle_key",bundle);
                startActivity(intent);
            }
        });
        return rootView;
    }

    @Override
    public void onStart() {
        // Must come first, since the reload calls below use the application.
        application = ((ViniApplication)getActivity().getApplication());
        reloadData();
        reloadInterface();
        // Always resets to the guide tab, so a personal tab selection is not kept across stop and
        // start; this call repeats the reload done just above.
        onTopMenuSelected(R.id.btn_show_guide);
        super.onStart();
    }

    @Override
    protected void setListAdapter() {
        // Runs on every reloadInterface, so the long-press listener is attached again to each
        // freshly built adapter's list.
        super.setListAdapter();
        ListView listView = (ListView)getView().findViewById(R.id.mainList);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String,Object> item = mainList.get(position);
                selectedToDelete = (String)item.get("_id");

                new AlertDialog.Builder(getActivity())
                    .setTitle(getResources().getString(R.string.favorite_delete_title))
                    .setMessage(getResources().getString(R.string.favorite_delete_action))
                    .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Removes the stored id, then reloads with the current
                                // selectedTab, so the user stays on the same tab and the row
                                // disappears.
                                application.getFavoritesManager().removeFavoriteToContext(selectedToDelete,application.getContext());
                                reloadData();
                                reloadInterface();
                            }
                        }
                    )
                    .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }
                    )
                    .show();

                // Returning true consumes the long press, so it does not also count as a normal
                // click.
                return true;
            }
        });
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Rows without an _id are ignored; the others open the favorite detail with their id
        // passed as "id_wine".
        super.onItemClick(adapterView, view, i, l);
        HashMap<String,Object> map = mainList.get(i);
        if(map.containsKey("_id")) {
            FragmentResolver resolver = new FragmentResolver();
            Bundle bundle = new Bundle();
            bundle.putString("id_wine", (String)map.get("_id"));
            BaseFragment fragment = (BaseFragment) resolver.resolveForSection(FragmentResolver.FAVORITE_DETAIL, bundle);
            pushFragment(fragment);
        }
    }

    private void reloadData() {
        ArrayList<HashMap<String, Object>> maps = this.application.getFavoritesManager().getFavoritesListForContextInMap(application.getContext());
        // A new list is built rather than cleared in place; the adapter only sees it after
        // reloadInterface.
        mainList = new ArrayList<HashMap<String, Object>>();
        for(int i=0;i<maps.size();i++) {
            HashMap<String,Object> map = maps.get(i);
            String id = (String)map.get("_id");
            // numeric ids belong to the guide, the others are personal entries
            try {
                // Example: id "123" parses and is kept on the guide tab; "abc", a null id or
                // "9999999999" (outside int range) throws and is kept on the personal tab.
                Integer.parseInt(id);
                if(selectedTab == R.id.btn_show_guide) {
                    mainList.add(map);
                }
            } catch (Exception e){
                if(selectedTab == R.id.btn_show_personal) {
                    mainList.add(map);
                }
            }
        }
        Log.d("FAV","Count: "+mainList.size());
        Log.d("FAV","Count: "+mainList.toString());
    }

    private void reloadInterface() {
        setListAdapter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This screen shows no options menu.
        setHasOptionsMenu(false);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(getResources().getString(R.string.favorite_delete_title));
        String[] menuItems = {getResources().getString(R.string.favorite_delete_action)};
        // The single delete entry takes the view's id as its item id; selection is passed straight
        // to the superclass.
        menu.add(0, v.getId(), 0, menuItems[0]);

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return super.onContextItemSelected(item) ;
    }

    //On menu event top
    private void onTopMenuSelected(int viewId){
        // Set before reloadData so the filter uses the newly chosen tab.
        selectedTab = viewId;
        reloadData();
        reloadInterface();
        switch(viewId) {
            // Each case highlights the chosen label and underline in the title and purple colors,
            // and greys the other tab.
            case R.id.btn_show_guide:
                Log.d("MENU","Top menu selected on show map");
                ((TextView)getView().findViewById(R.id.label_show_guide)).setTextColor(getResources().getColor(R.color.nav_bar_title));
                ((LinearLayout)getView().findViewById(R.id.selected_show_guide)).setBackgroundColor(getResources().getColor(R.color.purple));
                ((TextView)getView().findViewById(R.id.label_show_personal)).setTextColor(getResources().getColor(R.color.gray));
                ((LinearLayout)getView().findViewById(R.id.selected_show_personal)).setBackgroundColor(getResources().getColor(R.color.transparent));
                getView().findViewById(R.id.add_new_cell).setVisibility(View.GONE);
                // On the guide tab the add cell is hidden and an empty list is hidden as well.
                getView().findViewById(R.id.mainList).setVisibility(mainList.size() > 0 ? View.VISIBLE : View.GONE);
                content_id = TrackerManager.TrackerCluster.guida.toString();
                break;
            case R.id.btn_show_personal:
                Log.d("MENU","Top menu selected on showList");
                ((TextView)getView().findViewById(R.id.label_show_personal)).setTextColor(getResources().getColor(R.color.nav_bar_title));
                ((LinearLayout)getView().findViewById(R.id.selected_show_personal)).setBackgroundColor(getResources().getColor(R.color.purple));
                ((TextView)getView().findViewById(R.id.label_show_guide)).setTextColor(getResources().getColor(R.color.gray));
                ((LinearLayout)getView().findViewById(R.id.selected_show_guide)).setBackgroundColor(getResources().getColor(R.color.transparent));
                getView().findViewById(R.id.add_new_cell).setVisibility(View.VISIBLE);
                // The personal tab always shows the list, even when empty, together with the add
                // cell.
                getView().findViewById(R.id.mainList).setVisibility(View.VISIBLE);
                content_id = TrackerManager.TrackerCluster.personali.toString();
                break;
        }
        // Tracks with the content_id chosen in the switch, so it must stay after it.
        trackEvent();
    }
}
