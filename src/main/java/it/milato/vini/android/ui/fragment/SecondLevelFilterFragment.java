/*
 * Builds a list from the two filter dimensions other than the one already chosen, and opens a
 * filtered wine list for the tapped row. The current filter arrives as one of the arguments
 * id_price, id_rate or id_tipo. getData turns it into a WHERE fragment and unions two grouped
 * queries on the other dimensions. onItemClick joins the same filter to the row's own dimension
 * and id, then passes the result on as where_condition.
 */
package it.milato.vini.android.ui.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import it.milato.vini.android.R;
import it.milato.vini.android.services.DBHelper;
import it.milato.vini.android.services.FragmentResolver;
import it.milato.vini.android.ui.activity.DrawerActivity;

import java.util.HashMap;

public class SecondLevelFilterFragment extends AllDenominazioniFragment {
	
	public SecondLevelFilterFragment() {
		super();
		// ZFAMILY is kept in each row because onItemClick uses it to choose the column for the
		// second condition.
		keys =new String[] {"ZNAME", "_id", "ZSECTION", "ZFAMILY"};
	}
	
	@Override
	protected Cursor getData() {
		try {
			// Entries 2, 3 and 4 of the all_list array serve as the section labels for the
			// category, price and rating queries.
			String[] queryTokens = getResources().getStringArray(R.array.all_list);
			DBHelper dbHelper = ((DrawerActivity)getActivity()).getDBHelper();
        	dbHelper.open();
			
			String firstQuery = null;
			String secondQuery = null;
			
			// Each argument pairs its condition with the two other dimensions. The checks run in
			// order and each one replaces both queries, so when several arguments are set, id_tipo
			// takes precedence over id_rate, and id_rate over id_price.
			if(getArguments().getString("id_price") != null) {
				String priceWhereCondition = "ZPRICE = " + getArguments().getString("id_price");
				firstQuery = dbHelper.getCategoryQueryWithSection(queryTokens[2],priceWhereCondition);//prezzo+categoria
				secondQuery =  dbHelper.getRatesQueryWithSection(queryTokens[4], priceWhereCondition);//prezzo+rating
			}
			if(getArguments().getString("id_rate") != null) {
				String ratingWhereCondition = "ZRATING = " + getArguments().getString("id_rate");
				firstQuery = dbHelper.getCategoryQueryWithSection(queryTokens[2],ratingWhereCondition);//rating+categoria
				secondQuery = dbHelper.getPricesQueryWithSection(queryTokens[3],ratingWhereCondition);//rating+prezzo
			}
			if(getArguments().getString("id_tipo") != null) {
				String categoryWhereCondition = "ZCATEGORY = " + getArguments().getString("id_tipo");
				firstQuery = dbHelper.getPricesQueryWithSection(queryTokens[3],categoryWhereCondition);//categoria+prezzo
				secondQuery = dbHelper.getRatesQueryWithSection(queryTokens[4], categoryWhereCondition);//categoria+rating
			}
			
			// unionOfQuery merges the two per-dimension queries into one cursor. Any exception is
			// printed and null is returned.
			return dbHelper.unionOfQuery(firstQuery, secondQuery);

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	@Override
    protected HashMap<String, Object> sectionMap() {
		// Rows come from the WithSection queries with their own ZSECTION column, and this override
		// supplies no separate section map.
		return null;
	}
	
	/**
	 * aggiungo pezzi alla where condition.
	 */
	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		final HashMap<String, Object> obj = mainList.get(position);
		
        FragmentResolver fr = new FragmentResolver();
        Bundle bundle = new Bundle();
        // The filter from the arguments comes first, written the same way as in getData. The
        // tapped row's condition is then appended with AND.
        String whereCondition = "";
        
		if(getArguments().getString("id_price") != null) {
			whereCondition += "ZPRICE = " + getArguments().getString("id_price");
		}
		if(getArguments().getString("id_rate") != null) {
			whereCondition += "ZRATING = " + getArguments().getString("id_rate");
		}
		if(getArguments().getString("id_tipo") != null) {
			whereCondition += "ZCATEGORY = " + getArguments().getString("id_tipo");
		}
		
		// ZFAMILY says which column the row's _id belongs to, and ZTYPE maps to the ZCATEGORY
		// column. For example, id_price 3 and a row with ZFAMILY ZRATING and _id 5 give ZPRICE = 3
		// AND ZRATING = 5. A row without ZFAMILY adds nothing, so only the argument filter
		// remains.
		if(obj.get("ZFAMILY") != null) {
        	Log.d("CONDITION","TYPE_KEY =" + obj.get("ZFAMILY"));
			if(obj.get("ZFAMILY").equals("ZPRICE")) {
				whereCondition +=" AND ZPRICE = " + obj.get("_id");
			}
			if(obj.get("ZFAMILY").equals("ZRATING")) {
				whereCondition +=" AND ZRATING = " + obj.get("_id");
			}
			if(obj.get("ZFAMILY").equals("ZTYPE")) {
				whereCondition +=" AND ZCATEGORY = " + obj.get("_id");
			}
        } else {
        	Log.d("CONDITION", "MISSING TYPE_KEY");
        }

        bundle.putString("where_condition", whereCondition);
        // The next list receives the combined condition and sorts by ZWINE.ZSORTINDEX. It keeps
        // this screen's title and shows the tapped row's name as its section value.
        bundle.putString("sort_condition", "ZWINE.ZSORTINDEX ASC");
        bundle.putString("fragment_title", getArguments().getString("fragment_title"));
        bundle.putString("section_value", (String)obj.get("ZNAME"));
        bundle.putString("details", "ZWINERY");
        
        BaseFragment currentFragment = (BaseFragment) fr.resolveForSection(FragmentResolver.WINES_FOR_FILTERED_CONDITION, bundle);
		pushFragment(currentFragment);
	}
  
}
