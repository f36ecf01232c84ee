/*
 * Shows the detail screen for one wine, chosen by the "id_wine" argument, with a list of the same
 * winery's other wines below it, filled through the parent list fragment's hooks. onStart reads
 * the wine's row, fills the title, rating image, bottle icons and info cells, and removes each
 * cell whose column is null, zero or "0€". It also stores winery_id and the text fields, which
 * getData, the winery button, the favourite helpers and the share popup read later. The options
 * menu toggles the favourite state and offers sharing, but only when premiumAccount() is true;
 * otherwise a dialog is shown.
 */
package it.milato.vini.android.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import it.milato.vini.android.R;
import it.milato.vini.android.services.DBHelper;
import it.milato.vini.android.services.FacebookShareUtils;
import it.milato.vini.android.services.FragmentResolver;
import it.milato.vini.android.services.ShareUtils;
import it.milato.vini.android.trackers.TrackerManager;
import it.milato.vini.android.ui.activity.BaseActivity;
import it.milato.vini.android.ui.activity.DrawerActivity;
import it.milato.vini.android.ui.activity.EditFavoriteActivity;
import it.milato.vini.android.ui.application.ViniApplication;

import java.util.HashMap;

public class WineDetailFragment extends BestsFragment {

    /**
     * String form of ZWINERYID, set in onStart; it stays null when that column cannot be read, and
     * then getData returns no cursor.
     */
    private String winery_id;
    private String wine_id;
    /**
     * Read from the favourites manager in each onStart and flipped on each favourite tap; it picks
     * the menu icon.
     */
    private boolean favorite = false;
    /**
     * Kept so onOptionsItemSelected can change the favourite icon after the menu is built.
     */
    private Menu menuDetails;
    private String name = "";
    private String titleText = "";
    private String wineryText = "";
    /**
     * denomination keeps a trailing "\n" and name keeps a trailing " ", so joining them gives the
     * two-line title; the favourite helpers strip the "\n" again.
     */
    private String denomination = "";
    private String year = "";

    public WineDetailFragment() {
        // from and to pair by position, so ZNAME fills R.id.name and bottle0 to bottle4 fill the
        // five bottle images of each row in the other-wines list.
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
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // content_id and section_id are fields of the parent fragment, set from the same argument
        // that onStart reads into wine_id.
        content_id = getArguments().getString("id_wine");
        section_id = TrackerManager.TrackerSections.wine;

        final LinearLayout wineryButton = (LinearLayout) v.findViewById(R.id.detail_winery);
        wineryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the winery detail with the winery_id stored by the last onStart;
                // show_wines_flag is false.
                FragmentResolver fragmentResolver = new FragmentResolver();
                Bundle b = new Bundle();
                b.putString("id_winery", winery_id);
                b.putString("fragment_title", WineDetailFragment.this.getResources().getString(R.string.winery_detail_title));
                b.putBoolean("show_wines_flag", false);

                BaseFragment detail = (BaseFragment) fragmentResolver.resolveForSection(FragmentResolver.WINERY_DETAILS, b);
                pushFragment(detail);
            }
        });

        return v;
    }

    @Override
    public void onStart() {

        wine_id = getArguments().getString("id_wine");

        ViniApplication app = (ViniApplication) getActivity().getApplication();
        favorite = app.getFavoritesManager().isInFavoriteForContext(wine_id, app.getContext());
        // The menu is built again, so its favourite icon shows the state just read.
        getActivity().invalidateOptionsMenu();

        // The cursor is queried while the helper is open, and its columns are then read through
        // the rest of this method.
        DBHelper mDbHelper = ((DrawerActivity) getActivity()).getDBHelper();
        mDbHelper.open();
        Cursor c = mDbHelper.getDetailsForWineId(wine_id);
        c.moveToFirst();
        mDbHelper.close();
        winery_id = null;

        try {
            // Concatenating with "" turns the int into a string, e.g. 42 becomes "42"; any
            // exception while reading leaves winery_id null.
            winery_id = "" + c.getInt(c.getColumnIndex("ZWINERYID"));
        } catch (Exception e) {
            winery_id = null;
        }

        // Example: "Barolo DOCG", "Riserva" and "2015" give the title "Barolo DOCG\nRiserva 2015";
        // a year of "0" counts as no year.
        denomination = c.isNull(c.getColumnIndex("ZDENOMINATION")) ? "" : c.getString(c.getColumnIndex("ZDENOMINATION")) + "\n";
        name = c.isNull(c.getColumnIndex("ZNAME")) ? "" : c.getString(c.getColumnIndex("ZNAME")) + " ";
        year = c.isNull(c.getColumnIndex("ZYEAR")) ? "" : c.getString(c.getColumnIndex("ZYEAR"));
        if (year.equals("0")) {
            year = "";
        }

        TextView title = (TextView) getView().findViewById(R.id.name);
        titleText = (denomination + name + year);
        title.setText(denomination + name + year);

        TextView winery = (TextView) getView().findViewById(R.id.detail);
        wineryText = c.isNull(c.getColumnIndex("ZWINERY")) ? "" : c.getString(c.getColumnIndex("ZWINERY"));
        winery.setText(wineryText);

        // A null ZVOTE counts as 0; the image name uses the vote times ten, truncated, so 4.5
        // gives "rating_45", and with a vote of 0 the image is left unchanged.
        String valueString = c.isNull(c.getColumnIndex("ZVOTE")) ? "0" : c.getString(c.getColumnIndex("ZVOTE"));
        float value = Float.parseFloat(valueString);
        ImageView rate = (ImageView) getView().findViewById(R.id.rate);
        if (value > 0) {
            String resourceName = "rating_" + (int) (value * 10);
            int resourceId = ((DrawerActivity) getActivity()).resolveResourceWithName(resourceName);
            rate.setImageResource(resourceId);
        }

        String[] keys = {
                "ZCATEGORY", "ZVALUE"
        };
        // The record's "bottle0" to "bottle4" entries are used below as image resource ids.
        HashMap<String, Object> record = parseRecord(c, keys);

        // With a positive vote, bottle0 always shows, and bottle i shows bottle0's image only when
        // the vote exceeds i; resource 0 clears it. A vote of 3.0 shows three bottles, and 3.5
        // shows four.
        if (value > 0) {

            ((ImageView) getView().findViewById(R.id.bottle0)).setImageResource((Integer) record.get("bottle0"));
            ((ImageView) getView().findViewById(R.id.bottle1)).setImageResource((value > 1) ? (Integer) record.get("bottle0") : 0);
            ((ImageView) getView().findViewById(R.id.bottle2)).setImageResource((value > 2) ? (Integer) record.get("bottle0") : 0);
            ((ImageView) getView().findViewById(R.id.bottle3)).setImageResource((value > 3) ? (Integer) record.get("bottle0") : 0);
            ((ImageView) getView().findViewById(R.id.bottle4)).setImageResource((value > 4) ? (Integer) record.get("bottle0") : 0);

        } else {

            ((ImageView) getView().findViewById(R.id.bottle0)).setImageResource((Integer) record.get("bottle0"));
            ((ImageView) getView().findViewById(R.id.bottle1)).setImageResource((Integer) record.get("bottle1"));
            ((ImageView) getView().findViewById(R.id.bottle2)).setImageResource((Integer) record.get("bottle2"));
            ((ImageView) getView().findViewById(R.id.bottle3)).setImageResource((Integer) record.get("bottle3"));
            ((ImageView) getView().findViewById(R.id.bottle4)).setImageResource((Integer) record.get("bottle4"));

        }

        // year is empty when ZYEAR is null or "0"; otherwise the cell shows the raw ZYEAR value.
        if (TextUtils.isEmpty(year)) {
            removeViewFromLayout(R.id.year_cell);
        } else {
            TextView year = (TextView) getView().findViewById(R.id.year_value);
            year.setText(c.getString(c.getColumnIndex("ZYEAR")));
        }

        int index_price = c.getColumnIndex("ZPRICE");
        if (c.isNull(index_price)) {
            removeViewFromLayout(R.id.price_cell);
        }else{
            String priceActualString = c.getString(index_price);
            // A stored price of "0€" is treated like a null price, and the cell is removed.
            if ("0€".equals(priceActualString)){
                removeViewFromLayout(R.id.price_cell);
            }else{
                TextView price = (TextView) getView().findViewById(R.id.price_value);
                price.setText(c.getString(index_price));
            }
        }

        if (c.isNull(c.getColumnIndex("ZPRODUCTION"))) {
            removeViewFromLayout(R.id.production_cell);
        } else {
            // Production shows only when it is above zero, followed by the localised bottles
            // string; zero removes the cell, like null.
            if (c.getInt(c.getColumnIndex("ZPRODUCTION")) > 0) {
                TextView production = (TextView) getView().findViewById(R.id.production_value);
                production.setText(c.getInt(c.getColumnIndex("ZPRODUCTION")) + " " + getResources().getString(R.string.bottles));
            } else {
                removeViewFromLayout(R.id.production_cell);
            }
        }

        if (c.isNull(c.getColumnIndex("ZVARIETIES"))) {
            removeViewFromLayout(R.id.variety_cell);
        } else {
            TextView variety = (TextView) getView().findViewById(R.id.variety_value);
            variety.setText(c.getString(c.getColumnIndex("ZVARIETIES")));
        }

        if (c.isNull(c.getColumnIndex("ZTYPE"))) {
            removeViewFromLayout(R.id.type_cell);
        } else {
            TextView type = (TextView) getView().findViewById(R.id.type_value);
            type.setText(c.getString(c.getColumnIndex("ZTYPE")));
        }

        if (c.isNull(c.getColumnIndex("ZDESCRIPTION"))) {
            removeViewFromLayout(R.id.description_box);
        } else {
            TextView description = (TextView) getView().findViewById(R.id.description_value);
            description.setText(c.getString(c.getColumnIndex("ZDESCRIPTION")));
        }
        // The cursor is closed only after every column is read, and super.onStart runs after all
        // the fields are set.
        c.close();

        super.onStart();
    }

    @Override
    protected void setListAdapter() {
        // After the adapter is set, the list gets a fixed height so it fits in the scroll view.
        // The "others" label goes when the list is empty, and the scroll returns to the top.
        super.setListAdapter();
        ListView list = (ListView) getView().findViewById(R.id.mainList);
        setListViewHeightBasedOnChildren(list);
        if (list.getAdapter().getCount() == 0) {
            removeViewFromLayout(R.id.others_label);
        }
        ((ScrollView) getView().findViewById(R.id.mainScroller)).scrollTo(0, 0);
    }

    // Gives the list a fixed height so it can be shown in full inside the scroll view
    public void setListViewHeightBasedOnChildren(ListView listView) {

        // With no adapter, the list's layout params are left as they are.
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = listView.getPaddingTop() + listView.getPaddingBottom();
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            view = listAdapter.getView(i, null, listView);
            if (view instanceof ViewGroup) {
                view.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            view.measure(0, 0);
            // Each row counts as twice cell_height. For example, 3 rows, a cell_height of 50px and
            // 10px of padding give 310, and a 1px divider adds 2, for 312.
            totalHeight += getResources().getDimensionPixelSize(R.dimen.cell_height) * 2;
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    @Override
    protected HashMap<String, Object> getHeaderMap() {
        // No header map is given for the list.
        return null;
    }

    @Override
    protected HashMap<String, Object> nameValueConstruction(HashMap<String, Object> data) {

        // Runs for each row of the other-wines list: it rewrites ZNAME as "denomination name
        // year", e.g. "Langhe Nebbiolo 2019", and drops the year when it is 0.
        try {
            String year_data = String.valueOf(data.get("ZYEAR"));
            if (TextUtils.isEmpty(year_data)) {
                year_data = "";
            }
            String denom = (String) data.get("ZDENOMINATION");
            String name = (String) data.get("ZNAME");
            String yearDetail = year_data.equals("0") ? "" : year_data;
            // An empty denomination adds nothing; any other value gets a separating space.
            denom = "".equals(denom) ? "" : denom + " ";
            String nameDetail = denom + name + " " + yearDetail;
            data.put("ZNAME", nameDetail);

            Object detail = data.get("ZDETAIL");
            // A "0€" price shown as the row detail is blanked, matching how the detail cell treats
            // it.
            if("0€".equals(detail)){
                data.put("ZDETAIL", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    @Override
    protected Cursor getData() {

        // Returns the winery's other wines, leaving out this wine; returns null when winery_id is
        // null or the query throws.
        try {

            DBHelper mDbHelper = ((DrawerActivity) getActivity()).getDBHelper();
            mDbHelper.open();

            Cursor c = null;
            if (winery_id != null) {
                c = mDbHelper.getWinesFromWineryExceptWine(winery_id, wine_id);
            }
            return c;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is kept for later icon updates, and the icon reflects the favourite state read
        // in onStart.
        menuDetails = menu;
        inflater.inflate(R.menu.menu_details, menu);

        MenuItem item;
        item = menu.findItem(R.id.action_favourite);
        item.setIcon(favorite ? R.drawable.favourite_on : R.drawable.favourite_off);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Without a premium account, every item shows the disabled-function dialog instead, and
        // the method still returns true.
        if (premiumAccount()){
                switch (item.getItemId()) {
                    case R.id.action_favourite:
                        // Adding goes through EditFavoriteActivity with the name, producer and
                        // denomination; removing happens straight away through the favourites
                        // manager.
                        if (!favorite) {
                            Bundle b = new Bundle();
                            b.putString("favorite_name", getNameToFavorite());
                            b.putString("favorite_producer", getProducerToFavorite());
                            b.putString("favorite_denom", getDenominationToFavorite());
                            b.putString("id_wine", wine_id);
                            b.putString("fragment_title", getResources().getString(R.string.favorite_title));

                            Intent intent = new Intent(getActivity(), EditFavoriteActivity.class);
                            intent.putExtra("tracker_section_key", ((BaseActivity) getActivity()).getTrackerSection());
                            intent.putExtra("bundle_key", b);
                            startActivity(intent);
                            trackEvent(TrackerManager.TrackerEventGroups.ITEM, TrackerManager.TrackerEventTypes.SAVE);
                        } else {
                            removeFromFavorite();
                        }
                        // The flag and icon flip as soon as the item is tapped, before the edit
                        // activity returns; the next onStart reads the real state again.
                        favorite = !favorite;
                        menuDetails.findItem(R.id.action_favourite).setIcon(favorite ? R.drawable.favourite_on : R.drawable.favourite_off);
                        break;
                    case R.id.action_share:
                        // Anchor the popup to the share action's view
                        View overflowView = getActivity().findViewById(item.getItemId());
                        // The popup's listener is set after show() but before any item can be
                        // tapped.
                        PopupMenu popupMenu = new PopupMenu(getActivity(), overflowView);
                        popupMenu.inflate(R.menu.menu_share);
                        popupMenu.show();
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                String source_url = getResources().getString(R.string.share_url);

                                switch (item.getItemId()) {
                                    case R.id.action_share_normal:
                                        // The plain share text is the title, a space, the winery,
                                        // a newline and the share URL; the Facebook text joins
                                        // title and winery with a comma.
                                        String shareMessage = titleText + " " + wineryText + "\n" + source_url;
                                        Intent intent = ShareUtils.getShareChooser(getActivity(),
                                                fragmentTitle, shareMessage, getString(R.string.menu_share));
                                        startActivity(intent);
                                        break;
                                    case R.id.action_share_facebook:
                                        String shareMessageFacebook = titleText + ", " + wineryText;

                                        FacebookShareUtils.shareOnFacebook(getActivity(), shareMessageFacebook,
                                                source_url, getResources().getString(R.string.facebook_icon_share));
                                        break;
                                }
                                return true;
                            }
                        });
                        trackEvent(TrackerManager.TrackerEventGroups.ITEM, TrackerManager.TrackerEventTypes.SHARE);
                        break;
                }
            }else{
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.disabled_func_title)
                        .setMessage(R.string.disabled_func_message)

                        // Specifying a listener allows you to take an action before dismissing the dialog.
                        // The dialog is automatically dismissed when a dialog button is clicked.
                        .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .show();
            }
        return true;
    }

    /**
     * With no name, the favourite name is the denomination and the year, e.g. "Barolo DOCG\n" and
     * "2015" give "Barolo DOCG 2015"; otherwise it is the name without newlines, keeping its
     * trailing space.
     */
    private String getNameToFavorite() {
        if (name.equals("")) {
            return denomination.replace("\n", "") + " " + year;
        } else {
            return name.replace("\n", "");
        }
    }

    private String getDenominationToFavorite() {
        return denomination.replace("\n", "");
    }

    private String getProducerToFavorite() {
        return wineryText.replace("\n", "");
    }

    /**
     * Removes this wine_id from the favourites; the caller then flips favorite and updates the
     * icon.
     */
    private void removeFromFavorite() {
        ViniApplication app = (ViniApplication) getActivity().getApplication();
        app.getFavoritesManager().removeFavoriteToContext(wine_id, app.getContext());
    }
}
