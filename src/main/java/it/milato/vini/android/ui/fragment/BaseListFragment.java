/*
 * Turns database Cursor rows into a list of HashMaps, optionally inserting a section header row
 * each time a section column changes value, and shows them in the R.id.mainList ListView through
 * SectionSimpleAdapter. Subclasses fill mainList, then call setListAdapter once the view exists;
 * setAdapterOptions is the hook for adjusting the adapter before it is attached, and onItemClick
 * and createNextFragmentWithArgs are the hooks for reacting to taps.
 */
package it.milato.vini.android.ui.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import it.milato.vini.android.R;
import it.milato.vini.android.ui.adapter.SectionSimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class BaseListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	/**
	 * keys constants
	 */

	protected static final String NAME_KEY = "name";
	protected static final String WINERY_KEY = "winery";
	protected static final String DETAIL_KEY = "details";
	protected static final String EXTRA_KEY = "extra";
	protected static final String ICON_KEY = "icon";
	protected static final String HEADER_KEY = "header";
	/**
	 * Serves both as the starting section and as the label for null section values;
	 * convertCursorToHashMap also passes it as the column name, so headers appear only if the
	 * cursor has a column with that name.
	 */
	protected static String EMPTY_SECTION = "empty_section";

	public static final String SORT_CONDITION = "sort_condition",  WHERE_CONDITION = "where_condition";

	protected ArrayList<HashMap<String, Object>> mainList;

	/**
	 * . keys usati per l'adapter 
	 */
	protected int 					cellLayout;
	protected SectionSimpleAdapter 	adapter;
	/**
	 * Parallel arrays: each map key in from fills the view id at the same index in to inside
	 * cellLayout.
	 */
	protected String[] 				from 			= {"ZNAME", ICON_KEY};
	protected int[]					to 				= {R.id.region_name, R.id.region_icon};

	/**
	 * Default column names for parseRecord; every key ends up in each row map, present in the
	 * cursor or not.
	 */
	protected String[] keys = { "ZNAME", "ZYEAR", "ZDENOMINATION", "ZCATEGORY", "ZVALUE", "ZDETAIL", "ZICON", "_id", "ZTEXT"};


	public BaseListFragment(){
		// Default row layout; subclasses can replace it before setListAdapter builds the adapter.
		cellLayout = R.layout.regione_list_item;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	protected ArrayList<HashMap<String, Object>> convertCursorToHashMap(Cursor cur, String[] keys){
		return convertCursorToHashMapWithSection(cur, EMPTY_SECTION, keys);	
	}

	/**
	 * Example: section values A, A, B give header A, row, row, header B, row; because the running
	 * section starts as EMPTY_SECTION, leading rows with a null section get no header.
	 */
	protected ArrayList<HashMap<String, Object>> convertCursorToHashMapWithSection(Cursor cur, String section_key, String[] keys){
		String section = EMPTY_SECTION;
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

		// If there's no rows to show
		if (cur == null || cur.getCount() <= 0) return list;

		// Moves the caller's cursor; after the loop it sits past the last row.
		cur.moveToFirst();
		for (int idx=0; idx< cur.getCount(); idx++){

			if ( cur.getColumnIndex(section_key) != -1) {// if Section data exists
				String current_section;
				if( cur.isNull( cur.getColumnIndex(section_key) ) ) {
					current_section = EMPTY_SECTION;
				}
				else current_section = cur.getString( cur.getColumnIndex(section_key) );
				if( !current_section.equals(section)){// print section
					HashMap<String, Object> x = new HashMap<String, Object>();
					x.put(SectionSimpleAdapter.SECTION, current_section );
					list.add(x);
					section = current_section;
				}
			}
			list.add(parseRecord(cur, keys));
			cur.moveToNext();
		}

		return list;		
	}

	/**
	 * Missing columns and SQL NULL both become "", integers and floats become strings (an INTEGER
	 * 15 becomes "15"), and blobs stay byte arrays.
	 */
	protected HashMap<String, Object> parseRecord(final Cursor cur, final String[] keys){
		
		final HashMap<String, Object> x = new HashMap<String, Object>();		
		Object value = "";
		
		for (String key : keys) {
			value = "";
			
			if( cur.getColumnIndex(key) == -1 ){
				if(key.equals("ZPOSITION")) {
					value = "";
				}
			}
			else {
				
				if( !cur.isNull( cur.getColumnIndex(key) ) ){
					switch(cur.getType(cur.getColumnIndex(key))){
						case Cursor.FIELD_TYPE_STRING:
							value = cur.getString(cur.getColumnIndex(key));
							
							break;					
						case Cursor.FIELD_TYPE_INTEGER:
							value = "" + cur.getInt(cur.getColumnIndex(key));
							break;						
						case Cursor.FIELD_TYPE_FLOAT:
							value = "" + cur.getFloat(cur.getColumnIndex(key));
							break;
						case Cursor.FIELD_TYPE_BLOB:
							value = cur.getBlob(cur.getColumnIndex(key));
							break;
					}
				}
			}
			
			x.put(key, value);
			
		}
		
		return x;		
	}

	protected void setListAdapter(){
		ListView list = (ListView) getView().findViewById(R.id.mainList);
		
		adapter = new SectionSimpleAdapter(getActivity()
				.getApplicationContext(), mainList, cellLayout, from, to);

		// The returned adapter replaces the field, so a subclass override may wrap or swap it.
		adapter = setAdapterOptions(adapter);
		
		list.setAdapter( adapter );
		// This fragment handles taps; the positions it gets include header rows.
		list.setOnItemClickListener(this);

	}

	protected void clearList(){
		((ListView) getView().findViewById(R.id.mainList)).setAdapter(null);

	}

	protected SectionSimpleAdapter setAdapterOptions(SectionSimpleAdapter adapter){
		
		return adapter;
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		
		// position indexes mainList directly, which works because header rows live in the same
		// list as data rows.
		HashMap<String, Object> data = mainList.get( position );
				
	}

	protected void createNextFragmentWithArgs(Bundle args){
	}
	


}
