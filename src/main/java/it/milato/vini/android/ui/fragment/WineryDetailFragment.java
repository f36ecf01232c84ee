package it.milato.vini.android.ui.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import it.milato.vini.android.R;
import it.milato.vini.android.services.DBHelper;
import it.milato.vini.android.trackers.TrackerManager;
import it.milato.vini.android.ui.activity.DrawerActivity;

import java.util.HashMap;

/**
 * Detail screen for one winery: fills the header from its database row and, when the
 * "show_wines_flag" argument is set, lists its wines below it. A wine row opens the wine detail.
 */
public class WineryDetailFragment extends BestsFragment {

    private String winery_id;
    private boolean showWines = false;

    public WineryDetailFragment() {
        from = new String[]{
                "ZNAME", "ZDETAIL", "bottle0", "bottle1", "bottle2", "bottle3", "bottle4"
        };
        to = new int[]{
                R.id.name, R.id.detail, R.id.bottle0, R.id.bottle1, R.id.bottle2, R.id.bottle3, R.id.bottle4
        };
        cellLayout = R.layout.wine_list_item;
        searchKeys = new String[]{
                "ZNAME", "_id", "ZVALUE", "ZDETAIL", "ZCATEGORY", "ZDENOMINATION", "ZYEAR"
        };
        hasOptionMenu = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        content_id = getArguments().getString("id_winery");
        section_id = TrackerManager.TrackerSections.winery;

        return v;
    }

    @Override
    public void onStart() {

        winery_id = getArguments().getString("id_winery");
        showWines = getArguments().getBoolean("show_wines_flag", false);

        DBHelper mDbHelper = ((DrawerActivity) getActivity()).getDBHelper();
        mDbHelper.open();
        Cursor c = mDbHelper.getDetailsForWineryId(winery_id);
        boolean found = c.moveToFirst();
        mDbHelper.close();

        if (found) {
            ((TextView) getView().findViewById(R.id.name)).setText(getColumn(c, "ZNAME"));

            // ZSTARS "2" shows small_star_2; a missing drawable gives 0, which shows nothing.
            String stars = getColumn(c, "ZSTARS");
            int starsId = getResources().getIdentifier("small_star_" + stars, "drawable", getActivity().getPackageName());
            ((ImageView) getView().findViewById(R.id.stars)).setImageResource(starsId);
            if ("1".equals(getColumn(c, "ZWHITESTAR"))) {
                ((ImageView) getView().findViewById(R.id.whitestar)).setImageResource(R.drawable.small_star_99);
            }

            // Street on the first line, "zip town (province)" on the second.
            String address = getColumn(c, "ZADDRESS");
            String addressDetails = getColumn(c, "ZADDRESSDETAILS");
            if (!TextUtils.isEmpty(address) && !TextUtils.isEmpty(addressDetails)) {
                address = address + "\n" + addressDetails;
            } else if (TextUtils.isEmpty(address)) {
                address = addressDetails;
            }
            setValueOrRemove(R.id.address_value, address);
            setValueOrRemove(R.id.phone_value, getColumn(c, "ZPHONE"));
            setValueOrRemove(R.id.email_value, getColumn(c, "ZEMAIL"));
            setValueOrRemove(R.id.site_value, getColumn(c, "ZSITE"));
            setValueOrRemove(R.id.comment_value, getColumn(c, "ZCOMMENT"));
        }
        c.close();

        // Without the flag the wines are neither loaded nor shown.
        loadOnStart = showWines;
        if (!showWines) {
            removeViewFromLayout(R.id.others_label);
            removeViewFromLayout(R.id.mainList);
        }

        super.onStart();
    }

    private String getColumn(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return (index == -1 || c.isNull(index)) ? "" : c.getString(index).trim();
    }

    private void setValueOrRemove(int viewId, String value) {
        if (TextUtils.isEmpty(value)) {
            removeViewFromLayout(viewId);
        } else {
            ((TextView) getView().findViewById(viewId)).setText(value);
        }
    }

    @Override
    protected void setListAdapter() {
        // The list sits inside a scroll view, so it gets a fixed height once its adapter is set.
        super.setListAdapter();
        ListView list = (ListView) getView().findViewById(R.id.mainList);
        setListViewHeightBasedOnChildren(list);
        if (list.getAdapter().getCount() == 0) {
            removeViewFromLayout(R.id.others_label);
        }
        ((ScrollView) getView().findViewById(R.id.mainScroller)).scrollTo(0, 0);
    }

    // Gives the list a fixed height so it can be shown in full inside the scroll view
    private void setListViewHeightBasedOnChildren(ListView listView) {

        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = listView.getPaddingTop() + listView.getPaddingBottom();
        for (int i = 0; i < listAdapter.getCount(); i++) {
            totalHeight += getResources().getDimensionPixelSize(R.dimen.cell_height) * 2;
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    @Override
    protected HashMap<String, Object> getHeaderMap() {
        // No header row, so list positions match mainList.
        return null;
    }

    /**
     * Builds each row's title as "denomination name year", as the wine detail's list does. A year
     * of "0" is dropped and a "0€" price is blanked.
     */
    @Override
    protected HashMap<String, Object> nameValueConstruction(HashMap<String, Object> data) {

        try {
            String year_data = String.valueOf(data.get("ZYEAR"));
            String denom = (String) data.get("ZDENOMINATION");
            String name = (String) data.get("ZNAME");
            String yearDetail = year_data.equals("0") ? "" : year_data;
            denom = "".equals(denom) ? "" : denom + " ";
            data.put("ZNAME", denom + name + " " + yearDetail);

            if ("0€".equals(data.get("ZDETAIL"))) {
                data.put("ZDETAIL", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    @Override
    protected Cursor getData() {

        try {
            DBHelper mDbHelper = ((DrawerActivity) getActivity()).getDBHelper();
            mDbHelper.open();

            Cursor c = null;
            if (winery_id != null) {
                c = mDbHelper.getWinesFromWinery(winery_id);
            }
            return c;
        } catch (Exception e) {
            return null;
        }
    }
}
