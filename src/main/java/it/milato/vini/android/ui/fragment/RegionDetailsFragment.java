/*
 * Shows one region's denominations as a sectioned list, with an optional header text at the top
 * that expands or collapses when tapped. The constructor sets isNewEdition once from the selected
 * guide, and that flag then picks the query in getData, whether convertCursorToHashMapWithSection
 * appends an extra ranking row, and which screen actionOnClick opens with which arguments.
 * Everything region-specific comes from the argument bundle: ID_REGIONE, fragment_title and
 * list_header, as set by the region list's onItemClick.
 */
package it.milato.vini.android.ui.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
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
import it.milato.vini.android.ui.application.ViniApplication;

import java.util.ArrayList;
import java.util.HashMap;

public class RegionDetailsFragment extends BestsFragment {

	/**
	 * List position that onItemClick treats as the header row rather than a denomination.
	 */
	public static final int HEADER_INDEX = 0;

	/**
	 * Fixed when the fragment is constructed, so changing the selected guide later has no effect
	 * on an existing instance.
	 */
	public boolean isNewEdition;
	
	public RegionDetailsFragment() {
		// True only when checkIsNewGuide holds and the selected guide matches none of the three
		// listed names, ignoring case.
		isNewEdition = ViniApplication.getInstance().checkIsNewGuide() && !ViniApplication.getInstance().getSelectedGuide().equalsIgnoreCase("guidavini2019") && !ViniApplication.getInstance().getSelectedGuide().equalsIgnoreCase("guidavini2020") && !ViniApplication.getInstance().getSelectedGuide().equalsIgnoreCase("guidavini2021");

        // Only ZNAME is bound to a view; the other columns in searchKeys are the ones
        // actionOnClick reads back from each row map.
        from = new String[]{"ZNAME"};
        to = new int[]{R.id.region_name};
        cellLayout = R.layout.regione_list_item;
        searchKeys = new String[]{"ZNAME", "ZCOMMENT", "ZVARIETIES", "_id", "ZRANKINGID"};

    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Assigned after super.onCreateView, so it replaces any value the base class sets there.
        section_id = TrackerManager.TrackerSections.empty;

        return v;
    }

	public String getTrackerSectionSuffix() {
		// Strips apostrophes, spaces and hyphens and lowercases the title, e.g. "Valle d'Aosta"
		// becomes "valledaosta".
		return (getArguments().getString("fragment_title")).replace("'","").replace(" ","").replace("-","").toLowerCase();
	}

	public String getTrackerSectionPrefix() {
		// With a non-empty base prefix "p" the label is "p_valledaosta"; with an empty one it is
		// just the suffix.
		String label = getTrackerSectionSuffix();
		String prefix = super.getTrackerSectionPrefix();
		if (!TextUtils.isEmpty(prefix)) {
			label = prefix+"_"+label;
		}
		return label;
	}

	@Override
	protected HashMap<String, Object> getHeaderMap() {

		// A null list_header argument gives no header map, and therefore no header row.
		if (headerObject() != null) {

			// ZOOMING follows headerSelected, so each call reflects the header's current expanded
			// or collapsed state.
			HashMap<String, Object> section = super.getHeaderMap();
			section.put(SectionSimpleAdapter.HEADER, headerObject());
			// WRAP_CONTENT while the header is expanded; otherwise the list_header_height dimension
			// rounded to whole pixels.
			section.put(SectionSimpleAdapter.ZOOMING, headerSelected ? ViewGroup.LayoutParams.WRAP_CONTENT : Math.round(getResources().getDimension(R.dimen.list_header_height)));

			return section;
		}
		else {
			return null;
		}

	}
	
	@Override
	protected Cursor getData() {

		DBHelper db;
		Cursor mCursor = null;
		try {
			// Any exception while getting or opening the helper, or while querying, leaves the
			// cursor null, which is what callers then receive.
			db = ((DrawerActivity)getActivity()).getDBHelper();
			db.open();

			// Both queries are keyed by the region id argument; the new edition reads rankings,
			// the older one reads the denomination list.
			if(isNewEdition){
				mCursor = db.getDenominationsRankingInRegions(getArguments().getString(BaseFragment.ID_REGIONE));
			}else{
				mCursor = db.getDenominationsForRegion(getArguments().getString(BaseFragment.ID_REGIONE));
			}
		} catch (Exception e) {
		} 
		return mCursor;
	}

    protected boolean headerSelected = false;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	    // Tapping the header flips its state and rebuilds the adapter instead of opening a detail
	    // screen.
	    if (position == HEADER_INDEX) {

            headerSelected = !headerSelected;
            // The existing header map holds the old ZOOMING height, so it is removed before
            // setListAdapter runs.
            mainList.remove(HEADER_INDEX);
            setListAdapter();
        }
	    else super.onItemClick(parent, view, position, id);

	}

	@Override
	protected String getHeader() {
		// Uses the same list_header argument that headerObject returns.
		return getArguments().getString("list_header");
	}
	
	@Override
	protected void actionOnClick(int position) {

		// Position indexes mainList directly, so it must match the adapter built from that same
		// list.
		HashMap<String, Object> denomination = mainList.get(position);
		FragmentResolver fm = new FragmentResolver();
        Bundle data = new Bundle();

        if(isNewEdition){
        	// The extra ranking row is recognised by its display name, the same string
        	// convertCursorToHashMapWithSection puts in ZNAME, so it carries only its ranking id
        	// and title.
        	if((denomination.get("ZNAME")).equals(getString(R.string.region_extra_wines))){
				data.putString("ranking_id", (String) denomination.get("ZRANKINGID"));
				data.putString("fragment_title", getString(R.string.region_extra_wines));
			} else {
				data.putString("ranking_id", (String) denomination.get("ZRANKINGID"));
				data.putString("fragment_title", getString(R.string.denomination_detail_title));
				// Here region_name_id holds the region id, whereas the older branch below puts the
				// region title under the same key.
				data.putString("region_name_id", getArguments().getString(ID_REGIONE));
				data.putString("section_value", getString(R.string.ratings));
				data.putString("title_header_id", (String) denomination.get("ZNAME"));
				data.putString("title_body_id", (String) denomination.get("ZCOMMENT"));
				data.putString("title_body_detail_id", (String) denomination.get("ZVARIETIES"));
			}
			pushFragment((BaseFragment) fm.resolveForSection(FragmentResolver.RANKINGS, data));
		} else {
			// Older guides open denomination details keyed by the row's _id instead of a ranking
			// id.
			data.putString("id_denomination", (String) denomination.get("_id"));
			data.putString("title_header_id", (String) denomination.get("ZNAME"));
			data.putString("title_body_id", (String) denomination.get("ZCOMMENT"));
			data.putString("title_body_detail_id", (String) denomination.get("ZVARIETIES"));
			data.putString("region_name_id",getArguments().getString("fragment_title"));
			data.putString("fragment_title", getResources().getString(R.string.denomination_detail_title));
			pushFragment((BaseFragment) fm.resolveForSection(FragmentResolver.DENOMINATION_DETAILS, data));
		}
	}

	@Override
	protected ArrayList<HashMap<String, Object>> convertCursorToHashMapWithSection(Cursor cursor, String column, String[] keys) {

	    // The base list is built first, then the section title row is inserted at index 0, ahead
	    // of every data row.
	    ArrayList<HashMap<String, Object>> mainList = super.convertCursorToHashMapWithSection(cursor, column, keys);

		HashMap<String, Object> sectionMap = new HashMap<String, Object>();
        sectionMap.put(SectionSimpleAdapter.SECTION, getTitleSection());
        mainList.add(0, sectionMap);
		
		// For new editions, the region-mix ranking is looked up by fragment_title, the region
		// name, not by its id.
		if(isNewEdition){
			DBHelper db;
			Cursor mCursor = null;
			try {
				db = ((DrawerActivity)getActivity()).getDBHelper();
				db.open();
				mCursor = db.getRankingForRegionMix(this.getArguments().getString("fragment_title"));
			} catch (Exception e) {
			} 
			// Only when that query returns at least one row are an empty-titled separator and an
			// extra row appended; the row takes its ZRANKINGID from the first result.
			if(mCursor!=null && mCursor.getCount() >0){
				mCursor.moveToFirst();
				sectionMap = new HashMap<String, Object>();
				sectionMap.put(SectionSimpleAdapter.SECTION, "");
		        mainList.add(sectionMap);

				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("ZNAME", getString(R.string.region_extra_wines));
				map.put("ZRANKINGID",mCursor.getString(mCursor.getColumnIndex("ZRANKINGID")));
				
				mainList.add(map);
			}
			// The cursor is closed in both outcomes; it stays null when opening or querying
			// failed.
			if(mCursor!=null)
				mCursor.close();
		}
		return mainList;
	}
	
	/**
	 * Title of the section row inserted at index 0.
	 */
	protected String getTitleSection(){
		return getResources().getString(R.string.denominations);
	}
	
	/**
	 * Returns the same argument as getHeader; getHeaderMap tests it for null to decide whether a
	 * header exists.
	 */
	protected Object headerObject(){
		return getArguments().getString("list_header");
	}
}
