/*
 * Lists the wines of one ranking, chosen by the ranking_id argument, as an extension of
 * DenominationDetailsFragment. The enums hold ranking ids as strings; onCreateView compares
 * ranking_id only with RankingId to pick a tracker section, and a non-matching id makes the
 * tracker name come from the region and the title. nameValueConstruction builds the display rows:
 * denomination, name and year as the main text, and winery plus price as the detail. Tapping a row
 * opens the wine detail screen.
 */
package it.milato.vini.android.ui.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.milato.vini.android.R;
import it.milato.vini.android.services.DBHelper;
import it.milato.vini.android.services.FragmentResolver;
import it.milato.vini.android.trackers.TrackerManager;
import it.milato.vini.android.ui.activity.DrawerActivity;

import java.util.HashMap;

public class AllWinesInRankingFragment extends DenominationDetailsFragment {

    /**
     * Each constant wraps a ranking id as a String; getValue returns it for comparison with the
     * ranking_id argument.
     */
    public enum RankingId2018 {
        BUY("2384"), DRINK("2385"),  KEEP("2383"), TASTE("2382");

        String value;

        RankingId2018(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum RankingId2019 {
        RED("2934"),
        WHITE("2933"),
        SPUMA("2935"),
        ROSE("2936"),
        DESSERT("2937");

        String value;

        RankingId2019(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum RankingId2020 {
        RED("2976"),
        WHITE("2975"),
        SPUMA("2974"),
        ROSE("2978"),
        DESSERT("2977"),
        BELOW_15€("2979");

        String value;

        RankingId2020(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum RankingId2021 {
        RED("3588"),
        WHITE("3586"),
        SPUMA("3585"),
        ROSE("3590"),
        DESSERT("3589"),
        BELOW_15€("3587");

        String value;

        RankingId2021(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum RankingId {
        BUY("359"), DRINK("357"),  KEEP("358");

        String value;
        RankingId(String value){
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public AllWinesInRankingFragment() {
        // This has eight ids, matched by position to the eight keys set in onStart:
        // ZDENOMINATION→name, ZWINERY→detail, ZPOSITION→position_value, then the five bottle keys.
        to = new int[]{R.id.name, R.id.detail, R.id.position_value, R.id.bottle0, R.id.bottle1, R.id.bottle2, R.id.bottle3, R.id.bottle4};
        cellLayout = R.layout.wine_list_item;
        searchKeys = new String[]{"ZNAME", "_id", "ZPRICE", "ZWINERY", "ZDENOMINATION", "ZPOSITION", "ZCATEGORY", "ZYEAR", "ZVALUE"};
        hasOptionMenu = false;
        loadOnStart = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // ranking_id must be present, or equals throws. Only RankingId values are checked here, so
        // an id from any of the other enums maps to the empty section.
        String rankingId = getArguments().getString("ranking_id");
        if (rankingId.equals(RankingId.BUY.getValue())) {
            section_id = TrackerManager.TrackerSections.comprare;
        } else if (rankingId.equals(RankingId.DRINK.getValue())) {
            section_id = TrackerManager.TrackerSections.bereSubito;
        } else if (rankingId.equals(RankingId.KEEP.getValue())) {
            section_id = TrackerManager.TrackerSections.conservare;
        } else {
            section_id = TrackerManager.TrackerSections.empty;
        }

        return view;
    }

    @Override
    public String getTrackerSectionPrefix() {
        // For the empty section, the suffix is used and the parent prefix is put before it when
        // non-empty: prefix "p" and suffix "rank-x" give "p_rank-x".
        if (section_id.equals(TrackerManager.TrackerSections.empty)) {
            String tracker = getTrackerSectionSuffix();
            String particolare = super.getTrackerSectionPrefix();
            if (!TextUtils.isEmpty(particolare)){
                tracker = particolare + "_" + tracker;
            }
            return tracker;
        } else {
            return super.getTrackerSectionPrefix();
        }
    }

    @Override
    public String getTrackerSectionSuffix() {
        String tracker = "";

        if (getArguments().containsKey("region_name_id")) {
            // Example: region_name_id "Region" and fragment_title "L'Alto - Vino" give "region_" +
            // "rank-" + "laltovino". Apostrophes, spaces and hyphens are removed from the title
            // before it is lowercased.
            tracker = getArguments().getString("region_name_id").toLowerCase() + "_";
        }

        tracker = tracker + "rank-" + getArguments().getString("fragment_title").replace("'","").replace(" ","").replace("-","").toLowerCase();
        return tracker;
    }

    @Override
    public void onStart() {
        from = new String[]{"ZDENOMINATION", "ZWINERY", "ZPOSITION", "bottle0", "bottle1", "bottle2", "bottle3", "bottle4"};
        super.onStart();
    }

    @Override
    protected HashMap<String, Object> nameValueConstruction(HashMap<String, Object> record) {
        try {
            // The year is appended after a space, and "0" is replaced by nothing. Example:
            // denomination "Barolo", name "Riserva", year "0" gives "Barolo Riserva " with a
            // trailing space; with an empty name it is "Barolo ".
            String year = String.valueOf(record.get("ZYEAR"));
            if (TextUtils.isEmpty(year)) year = "";
            String denomination = (String) record.get("ZDENOMINATION");
            record.put("ZDENOMINATION", ((!TextUtils.isEmpty((CharSequence)record.get("ZNAME"))) ? (denomination + (!TextUtils.isEmpty(denomination)?" ":"") + record.get("ZNAME")) : denomination) + " " + (year.equals("0") ? "" : year));
        } catch (Exception ex){
            ex.printStackTrace();
        }

        // Aggiungo il prezzo (se c'è) al produttore
        String price = (String) record.get("ZPRICE");
        if (!TextUtils.isEmpty(price) && !"0€".equals(price)) {
            record.put("ZWINERY", record.get("ZWINERY") + " - " + price);
        }

        return record;
    }

    @Override
    protected String getTitleSection(){
        String title;
        // A missing section_value gives an empty title.
        if (getArguments().getString("section_value") != null){
            title = getArguments().getString("section_value");
        }else {
            title = "";
        }
        return title;
    }

    @Override
    protected Cursor getData() {
        // Returns null when the fragment is detached. A query that throws also leaves the cursor
        // null.
        if (getActivity() != null){
            Cursor cursor = null;
            DBHelper helper = ((DrawerActivity) getActivity()).getDBHelper();
            helper.open();

            String idRanking = getArguments().getString("ranking_id");

            try {
                cursor = helper.getWinesInRanking(idRanking);
            } catch (Exception e){

            }

            return cursor;
        }else{
            return null;
        }
    }

    @Override
    protected void actionOnClick(int position) {
        // position indexes mainList directly, and the row's _id goes to the detail screen under
        // id_wine.
        HashMap<String, Object> item = mainList.get(position);
        FragmentResolver resolver = new FragmentResolver();
        Bundle argument = new Bundle();
        argument.putString("id_wine", (String) item.get("_id"));
        argument.putString("fragment_title", getResources().getString(R.string.wine_detail_title));
        pushFragment((BaseFragment) resolver.resolveForSection(FragmentResolver.WINE_DETAILS, argument));
    }
}
