/*
 * Shows a stored favourite wine read-only and lets the user go to its edit screen or to the
 * guide's wine details. Each onStart reads the favourite again by the id_wine argument, so changes
 * saved on the edit screen appear when the user comes back, and a missing favourite sends the
 * fragment back. Text cells with no value are removed and cells with a value are shown again. The
 * icon and rating stars are drawn from the stored map, and the wine box links to the guide only
 * for numeric ids. Any options item opens EditFavoriteActivity with the same id.
 */
package it.milato.vini.android.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import it.milato.vini.android.R;
import it.milato.vini.android.services.FragmentResolver;
import it.milato.vini.android.ui.activity.BaseActivity;
import it.milato.vini.android.ui.activity.EditFavoriteActivity;
import it.milato.vini.android.ui.application.ViniApplication;

import java.util.HashMap;

public class FavouriteDetailsFragment extends BaseFragment {
	static final int MAX_RATE = 5;
	private ViniApplication app;
	
	private String picture = "";
	private String wine_id = "";
	
	private static final int SELECT_PICTURE = 1;
	private static final int RESULT_OK = -1;
	
	protected boolean hasOptionMenu = true;
	/**
	 * Holds the map read by the last onStart, or null when no favourite had the id.
	 */
	protected HashMap<String,Object> data = new HashMap<String, Object>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 		
		View view = super.onCreateView(inflater, container, savedInstanceState);
		setHasOptionsMenu(hasOptionMenu);
		return view;
	}
	
	// INFLATE MENU
	@Override 
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    inflater.inflate(R.menu.menu_favorite_detail, menu);
	    super.onCreateOptionsMenu(menu, inflater);
	}
	
	/**
	 * Any menu item opens EditFavoriteActivity, passing the id and title in a bundle under
	 * bundle_key along with the current activity's tracker section. Returning true marks the item
	 * as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Bundle b = new Bundle();
		b.putString("id_wine", wine_id);
		b.putString("fragment_title", getResources().getString(R.string.favorite_title));
		
		Intent i = new Intent(getActivity(), EditFavoriteActivity.class);
		i.putExtra("tracker_section_key",((BaseActivity) getActivity()).getTrackerSection());
		i.putExtra("bundle_key", b);
		startActivity(i);
		
		return true;
	}
	@Override
	public void onStart() {
		
		
		app = (ViniApplication) getActivity().getApplication();
		
		wine_id = getArguments().getString("id_wine");
		if(wine_id!=null){
			data = app.getFavoritesManager().getFavoriteWithId(wine_id,app.getContext());
			
			if(data!=null){
				
				// Only a numeric id refers to a guide wine, so only then does the wine box push
				// the guide's details fragment. A non-numeric id, such as a typed-in wine keyed by
				// its name, makes parseInt throw and the box is removed.
				try{
					Integer.parseInt(wine_id);
					
					View.OnClickListener wineClickListener = new View.OnClickListener() {
						public void onClick(View v) {
							FragmentResolver fr = new FragmentResolver();
							Bundle b = new Bundle();
							b.putString("id_wine", wine_id);
							b.putString("fragment_title", getResources().getString(R.string.wine_detail_title));
							
							BaseFragment f = (BaseFragment) fr.resolveForSection(FragmentResolver.WINE_DETAILS,b);
							pushFragment(f);
						}
					};
					this.getView().findViewById(R.id.wine_box).setOnClickListener(wineClickListener);
				}catch(Exception e){
					removeViewFromLayout(R.id.wine_box);
				}
				
				
				if(data.get("ZNAME")!=null)
					((TextView) getView().findViewById(R.id.name_value)).setText((String) data.get("ZNAME"));
				
				// A null or empty value removes the whole cell, any other shows it again (it may
				// have been removed before an edit), and the same rule applies to the fields below.
				showViewFromLayout(R.id.producer_cell);
				if(data.get("ZPRODUCTION")==null)
					removeViewFromLayout(R.id.producer_cell);
				else if(((String) data.get("ZPRODUCTION")).equals(""))
					removeViewFromLayout(R.id.producer_cell);
				else
					((TextView) getView().findViewById(R.id.producer_value)).setText((String) data.get("ZPRODUCTION"));
				
				showViewFromLayout(R.id.denom_cell);
				if(data.get("ZDENOMINATION")==null)
					removeViewFromLayout(R.id.denom_cell);
				else if(((String) data.get("ZDENOMINATION")).equals(""))
					removeViewFromLayout(R.id.denom_cell);
				else
					((TextView) getView().findViewById(R.id.denom_value)).setText((String) data.get("ZDENOMINATION"));
				
				showViewFromLayout(R.id.price_cell);
				// A price of "0€" counts as no price and hides the cell, just like a null or empty
				// one.
				if(data.get("ZPRICE") == null || "0€".equals(data.get("ZPRICE")))
					removeViewFromLayout(R.id.price_cell);
				else if(((String) data.get("ZPRICE")).equals(""))
					removeViewFromLayout(R.id.price_cell);
				else
					((TextView) getView().findViewById(R.id.price_value)).setText((String) data.get("ZPRICE"));
				
				showViewFromLayout(R.id.with_cell);
				if(data.get("ZWITH")==null)
					removeViewFromLayout(R.id.with_cell);
				else if(((String) data.get("ZWITH")).equals(""))
					removeViewFromLayout(R.id.with_cell);
				else
					((TextView) getView().findViewById(R.id.with_value)).setText((String) data.get("ZWITH"));
				
				showViewFromLayout(R.id.place_cell);
				if(data.get("ZPLACE")==null)
					removeViewFromLayout(R.id.place_cell);
				else if(((String) data.get("ZPLACE")).equals(""))
					removeViewFromLayout(R.id.place_cell);
				else
					((TextView) getView().findViewById(R.id.place_value)).setText((String) data.get("ZPLACE"));
				
				showViewFromLayout(R.id.comment_cell);
				if(data.get("ZEXTRA")==null)
					removeViewFromLayout(R.id.comment_cell);
				else if(((String) data.get("ZEXTRA")).equals(""))
					removeViewFromLayout(R.id.comment_cell);
				else
					((TextView) getView().findViewById(R.id.comment_value)).setText((String) data.get("ZEXTRA"));
				
				if(data.get("ZICON")!=null && !((String) data.get("ZICON")).equals("")){
					Log.d("ICON", (String) data.get("ZICON"));
					((ImageView) getView().findViewById(R.id.icon)).setImageURI(Uri.parse((String) data.get("ZICON")));
				}
				
				if(data.get("ZRATING")!=null){
					// Star i is lit when i is at most the rating, so "3" lights four stars and
					// "-1" lights none.
					int rate = Integer.parseInt((String)data.get("ZRATING"));
					for (int i = 0; i<MAX_RATE; i++) {
						ImageView img = ((ImageView) getView().findViewWithTag(""+i));
						img.setImageResource((i>rate) ? R.drawable.voto_off : R.drawable.voto_on);
					}
				}
				
			}else{
				// With no stored favourite there is nothing to show, so the fragment goes back.
				back();
			}
		}
		
		super.onStart();
	}

}
