/*
 * Lists the regions and, once the search box has text, matching wines instead, using the same list
 * view for both. onResume and every accepted text change start getDBData. Its background step
 * calls getData, which picks the query from the search text and switches from, to and cellLayout
 * to match. Its UI step groups the cursor by ZSECTION into mainList, sets the adapter and closes
 * the database. parseRecord adjusts each row: icon resource id, name with year, and five bottle
 * images from the rating. onItemClick uses the same text test to open either wine details or the
 * region's details; when the app's availability check fails, any typed text shows the paywall and
 * is cleared.
 */
package it.milato.vini.android.ui.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import it.milato.vini.android.R;
import it.milato.vini.android.services.DBHelper;
import it.milato.vini.android.services.FragmentResolver;
import it.milato.vini.android.ui.activity.DrawerActivity;
import it.milato.vini.android.ui.application.ViniApplication;

import java.util.HashMap;

public class RegioniFragment extends BaseListFragment {

	/**
	 * Passed to setHasOptionsMenu in onCreateView.
	 */
	protected boolean hasOptionMenu = true;
	
	public RegioniFragment() {
		// Defaults match the region mode of getData; keys lists every column parseRecord reads in
		// either mode.
		from = new String[]{"ZNAME","ZICON"};
		to = new int[]{R.id.region_name, R.id.region_icon};
		keys = new String[]{"ZNAME","ZYEAR","ZDENOMINATION","ZCATEGORY","ZVALUE","ZDETAIL","ZICON","_id","ZTEXT"};
        cellLayout = R.layout.regione_list_item;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Reloads on every resume, so the list follows the search text currently typed.
		getDBData task = new getDBData();
		task.execute();
		
	}

	/**
	 * doInBackground runs getData off the main thread; onPostExecute then builds the list and sets
	 * the adapter on the main thread.
	 */
	class getDBData extends AsyncTask<Void, String, Cursor> {

		@Override
		protected Cursor doInBackground(Void... params) {
			return getData();
		}
		
		@Override
		protected void onPostExecute(Cursor cursor) {

			try {
				DBHelper db = ((DrawerActivity)getActivity()).getDBHelper();
				// Rows are grouped into sections by the ZSECTION column.
				mainList = convertCursorToHashMapWithSection(cursor, "ZSECTION", keys);
				setListAdapter();
				// The database is closed only after the cursor has been converted, because
				// conversion still reads from it.
				db.close();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Besides the cursor, this switches from, to and cellLayout, so the adapter set in
	 * onPostExecute uses the layout of the mode that was queried; any exception returns null.
	 */
	protected Cursor getData() {
		Cursor mCursor;
		try {
			
			EditText mEdit = (EditText) getView().findViewById(R.id.search);
			DBHelper db = ((DrawerActivity)getActivity()).getDBHelper();
			db.open();
			
			// Any non-empty text, e.g. "Barolo", runs the wine search with a name, detail and five
			// bottle images per row.
			if(mEdit.getText().toString().length() > 0){
				mCursor = db.getWinesWithWineryOrDenomination(mEdit.getText().toString());
				from = new String[]{"ZNAME","ZDETAIL","bottle0","bottle1","bottle2","bottle3","bottle4"};
				to = new int[]{R.id.name, R.id.detail,R.id.bottle0,R.id.bottle1,R.id.bottle2,R.id.bottle3,R.id.bottle4};
				cellLayout = R.layout.wine_list_item;
			}else{
				mCursor = db.getRegionsList();
				from = new String[]{"ZNAME","ZICON"};
				to = new int[]{R.id.region_name, R.id.region_icon};
				cellLayout = R.layout.regione_list_item;
			}
			return mCursor;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
			
		}
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = super.onCreateView(inflater, container, savedInstanceState);
        setHasOptionsMenu(hasOptionMenu);
        
        EditText mEdit   = (EditText) v.findViewById(R.id.search);
        mEdit.setHint(getResources().getString(R.string.search_region_hint));
        // Every text change either resets to the paywall or reruns the query.
        mEdit.addTextChangedListener(new TextWatcher() {
    		
    		@Override
    		public void afterTextChanged(Editable s) {
				ViniApplication app = (ViniApplication) getActivity().getApplication();
				EditText mEdit   = (EditText) getView().findViewById(R.id.search);
				// Non-empty text while checkIfAvaileble is false opens the paywall; setText("")
				// fires this watcher again with empty text, which then reloads the plain region
				// list.
				if(!app.checkIfAvaileble() && !s.toString().equals("")){
					showPaywall();
					mEdit.setHint(getResources().getString(R.string.search_region_hint));
					mEdit.setText("");
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mEdit.getWindowToken(), 0);
				}else{
					// Detaching the old adapter first keeps rows from the previous mode's layout
					// from showing while the new query runs.
					ListView lv = (ListView) getView().findViewById(R.id.mainList);
					lv.setAdapter(null);
					getDBData task = new getDBData();
					task.execute();
				}				
			}
    		
    		@Override
    		public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
    			
    		}
    		
    		@Override
    		public void onTextChanged(CharSequence s, int start, int before, int count) {
    			
    		}
    	   });

        return v;
    }
	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_library, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item finishes the hosting activity.
		getActivity().finish();
		return super.onOptionsItemSelected(item);
	}

	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		HashMap<String, Object> map = mainList.get(position);
		
		EditText mEdit   =(EditText)getView().findViewById(R.id.search);
		
		// The mode is chosen by the same text test as getData, so the tapped row holds the fields
		// of that mode.
		if(mEdit.getText().toString().length() > 0){
			FragmentResolver fm = new FragmentResolver();
	        Bundle data = new Bundle();

			data.putString("id_wine", (String) map.get("_id"));
			data.putString("fragment_title",getResources().getString(R.string.wine_detail_title));
			pushFragment((BaseFragment) fm.resolveForSection(FragmentResolver.WINE_DETAILS, data));
		}else{
			// Rows without an _id key do nothing when tapped.
			if(map.containsKey("_id")){
				Bundle args = new Bundle();
				// Concatenating with "" turns whatever object _id holds into a string.
				args.putString(BaseFragment.ID_REGIONE, map.get("_id")+"");
				args.putString("fragment_title",(String) map.get("ZNAME"));
				// ZTEXT becomes list_header, the header text the region details screen shows and
				// toggles.
				args.putString("list_header",(String) map.get("ZTEXT"));
				FragmentResolver fm1 = new FragmentResolver();
				pushFragment((BaseFragment) fm1.resolveForSection(FragmentResolver.REGION_DETAILS, args));
			}
		}
	
	}
	
	@Override
	protected HashMap<String, Object> parseRecord(Cursor cursor, String[] keys){
		HashMap<String, Object> mapCursoreRecord = super.parseRecord(cursor, keys);

		// The icon name is normalised, e.g. "Emilia-Romagna" becomes "emiliaromagna";
		// getIdentifier returns 0 when no drawable has that name.
		if(mapCursoreRecord.containsKey("ZICON")){
			String icon = ((String) mapCursoreRecord.get("ZICON")).replace("'","").replace(" ","").replace("-","").toLowerCase();
		    		int resId = getResources().getIdentifier(icon, "drawable", getActivity().getPackageName());
		    		mapCursoreRecord.put("ZICON",resId);
		}
    	
		// An empty name falls back to the denomination; a non-empty ZYEAR is then appended as
		// "name (year)".
		if(((String)mapCursoreRecord.get("ZNAME")).equals("")){
			mapCursoreRecord.put("ZNAME", mapCursoreRecord.get("ZDENOMINATION"));
		}
		
		if(!((String)mapCursoreRecord.get("ZYEAR")).equals("")){
			mapCursoreRecord.put("ZNAME", mapCursoreRecord.get("ZNAME")+" ("+mapCursoreRecord.get("ZYEAR")+")");
		}
		
		// Zero means no image; a category not listed below leaves it at zero.
		Integer bottle = 0;

		if(mapCursoreRecord.containsKey("ZCATEGORY")){
			String category = (String) mapCursoreRecord.get("ZCATEGORY");
			if(category.equals("Bianco")){bottle = R.drawable.vino_bianco;}
		    if(category.equals("Rosso")){bottle = R.drawable.vino_rosso;}
		    if(category.equals("Rosato")){bottle = R.drawable.vino_rosato;}
		    if(category.equals("Dolce Rosato")){bottle = R.drawable.vino_rosato_dolce;}
		    if(category.equals("Dolce Bianco")){bottle = R.drawable.bianco_dolce_liquoroso;}
		    if(category.equals("Dolce Rosso")){bottle = R.drawable.rosso_dolce_liquoroso;}
		    if(category.equals("Spumante")){bottle = R.drawable.vino_bianco_spumante;}
		    if(category.equals("Spumante Rosato")){bottle = R.drawable.vino_rosato_spumante;}
		    if(category.equals("Spumante Rosso")){bottle = R.drawable.spumante_rosso;}
		}
		
		// The rating defaults to 1 when empty or unparseable and is truncated, so "3.5" gives 3:
		// bottle0 to bottle2 get the image and bottle3 and bottle4 get 0; values above 5 still
		// fill five, and 0 or less fills none.
		if(mapCursoreRecord.containsKey("ZVALUE")){
			int value = 1;
			try{
				if(!((String) mapCursoreRecord.get("ZVALUE")).equals("")){
				    value = (int) Double.parseDouble((String) mapCursoreRecord.get("ZVALUE"));
				}
			}catch(NumberFormatException nfe){
				nfe.printStackTrace();
			}
	
			mapCursoreRecord.put("bottle0", value>=1 ?bottle:0 );
			mapCursoreRecord.put("bottle1", value>=2 ?bottle:0 );
			mapCursoreRecord.put("bottle2", value>=3 ?bottle:0 );
			mapCursoreRecord.put("bottle3", value>=4 ?bottle:0 );
			mapCursoreRecord.put("bottle4", value>=5 ?bottle:0 );
		}
		return mapCursoreRecord;
	}
	
}
