/*
 * Lets the user edit a favourite wine and store it through the application's favourites manager.
 * On the first start of a view, onStart fills the fields from the stored favourite with the
 * id_wine argument and then from the favorite_name, favorite_producer and favorite_denom
 * arguments. It then wires the click listeners: each text cell opens a dialog from
 * addValueForTextView that writes back into its TextView, the star images set rate, and the
 * picture box starts a gallery pick handled by onActivityResult. Name, producer and denomination
 * stay locked unless the wine has no id or a non-numeric one. Any options item reads the views
 * back, together with the rate and picture fields, builds a JSON object, saves it and closes the
 * screen.
 */
package it.milato.vini.android.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import it.milato.vini.android.R;
import it.milato.vini.android.services.ImageStorage;
import it.milato.vini.android.ui.application.ViniApplication;

import java.util.HashMap;

import org.json.JSONObject;

public class FavouriteDetailsEditFragment extends BaseFragment {
	/**
	 * Number of rating star images, which are looked up by the tags "0" through "4".
	 */
	static final int MAX_RATE = 5;
	/**
	 * Index of the highest lit star, kept as text because it comes straight from a view tag and is
	 * saved as ZRATING unchanged. "-1" means no star is lit, and it is what gets saved if the user
	 * never taps one.
	 */
	private String rate = "-1";
	/**
	 * The loaded favourite's picture, or the one picked. While null, ZICON is left out of the saved
	 * data.
	 */
	private String picture = null;
	/**
	 * True once this view holds the stored values and arguments, so a later start, such as the
	 * return from the gallery, keeps the user's edits.
	 */
	private boolean loaded = false;
	/**
	 * Request code for the gallery pick; onActivityResult handles a result only when it carries
	 * this code.
	 */
	private static final int SELECT_PICTURE = 1;
	
	/**
	 * Passed to setHasOptionsMenu in onCreateView, so the options menu from R.menu.menu_favorite
	 * appears only while this is true.
	 */
	protected boolean hasOptionMenu = true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 		
		View view = super.onCreateView(inflater, container, savedInstanceState);
		setHasOptionsMenu(hasOptionMenu);
		// Reset on every new view, so that after the view is recreated the fields are filled again
		// from the arguments and from storage.
		loaded = false;
		return view;
	}
	
	// INFLATE MENU
	@Override 
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    inflater.inflate(R.menu.menu_favorite, menu);
	    super.onCreateOptionsMenu(menu, inflater);
	}
	
	
	// ADD BEHAVIOR
	@Override
	public void onStart() {
		if(!loaded){
			// No id means a wine typed in by the user. There is no stored favourite to load, so
			// the more_box section is removed and the name, producer and denomination cells are
			// made editable.
			if(getArguments().getString("id_wine")==null){
				removeViewFromLayout(R.id.more_box);
				setForWineNotInGuide();
			}else{
				String id_wine = getArguments().getString("id_wine");
				setDataFromFavorite(id_wine);
				// A numeric id marks a wine from the guide, whose name, producer and denomination
				// stay locked. Any other id, such as a name used as _id when a typed-in wine was
				// saved, makes parseInt throw here and unlocks them.
				try{
					Integer.parseInt(id_wine);
				}catch(Exception e){
					setForWineNotInGuide();
				}
			}
			// Runs after setDataFromFavorite, so a name, producer or denomination passed in the
			// arguments replaces the stored one.
			if(getArguments().getString("favorite_name")!=null)
				((TextView) getView().findViewById(R.id.name_value)).setText(getArguments().getString("favorite_name"));

			if(getArguments().getString("favorite_producer")!=null)
				((TextView) getView().findViewById(R.id.producer_value)).setText(getArguments().getString("favorite_producer"));

			if(getArguments().getString("favorite_denom")!=null)
				((TextView) getView().findViewById(R.id.denom_value)).setText(getArguments().getString("favorite_denom"));
			// Later starts, such as the return from the gallery, skip the block above but still
			// bind the listeners below again.
			loaded = true;
		}
		
		
		View.OnClickListener priceClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				addValueForTextView(R.id.price_value, getResources().getString(R.string.favorite_price));
			}
		};
		this.getView().findViewById(R.id.price_cell).setOnClickListener(priceClickListener);
		
		View.OnClickListener commentClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				addValueForTextView(R.id.comment_value, getResources().getString(R.string.favorite_comment));
			}
		};
		this.getView().findViewById(R.id.comment_cell).setOnClickListener(commentClickListener);
		
		View.OnClickListener withClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				addValueForTextView(R.id.with_value, getResources().getString(R.string.favorite_with));
			}
		};
		this.getView().findViewById(R.id.with_cell).setOnClickListener(withClickListener);
		
		View.OnClickListener placeClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				addValueForTextView(R.id.place_value, getResources().getString(R.string.favorite_place));
			}
		};
		this.getView().findViewById(R.id.place_cell).setOnClickListener(placeClickListener);
		
		
		
		// Each star, once tapped, sets rate to its own tag; see setRate.
		for(int i=0 ; i<MAX_RATE ; i++){
			ImageView img = ((ImageView) getView().findViewWithTag(""+i));
			img.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					setRate(v);
				}
			});
		}
		// Starts a gallery pick whose result arrives in onActivityResult under SELECT_PICTURE. The
		// edits already made survive the trip because loaded is already true.
		View.OnClickListener pictureListener = new View.OnClickListener() {
			public void onClick(View v) {
				Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				photoPickerIntent.setType("image/*");
				startActivityForResult(photoPickerIntent, SELECT_PICTURE);
			}
		};
		this.getView().findViewById(R.id.picture_box).setOnClickListener(pictureListener);	

		super.onStart();
	}
	
	
	// PICK PICTURE
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		
		Log.d("PIC", "result "+resultCode+" requestCode"+requestCode);
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent); 
		// A cancelled pick gives a result other than RESULT_OK and leaves the current picture as it
		// is.
		if (resultCode == Activity.RESULT_OK) {  
			switch(requestCode) { 
			case SELECT_PICTURE:
				
				Uri imageUri = imageReturnedIntent.getData();
				// The last path segment of the URI becomes the stored file name; for example, a
				// URI ending in /media/42 gives the name 42.
				String imageName = imageUri.toString().substring(imageUri.toString().lastIndexOf("/")+1);
				// The image is copied into internal storage, and the URI of that copy, not the
				// gallery one, is kept in picture and later saved as ZICON.
				Uri internal_URI = ImageStorage.saveToInternalSorage(getActivity(), imageUri, imageName);
				
				
				picture = internal_URI.toString();
				((ImageView) getView().findViewById(R.id.icon)).setImageURI(Uri.parse(picture));
				Log.d("PIC", imageUri.toString());
				break;
			} 
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// A wine without an id needs a name, because the name becomes its _id. An empty name shows
		// an error dialog and nothing is saved.
		if(getArguments().getString("id_wine")==null){
			if(getNameToSave().equals("")){
				new AlertDialog.Builder(getActivity())
			    .setTitle(R.string.alert_error_title)
			    .setMessage(R.string.alert_error_favorite_add)
			    .setIcon(android.R.drawable.ic_dialog_alert)
			    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) { 
			            dialog.cancel();
			        }
			     })
			    .show();
				return false;
			}
		}
		HashMap<String, Object> data = new HashMap<String, Object>();
		// A guide wine keeps its id as the key, while a typed-in wine is keyed by its name, so two
		// typed-in wines with the same name get the same _id.
		data.put("_id", (getArguments().getString("id_wine")!=null) ? getArguments().getString("id_wine") : getNameToSave());
		data.put("ZNAME",getNameToSave());
		if (getProducerToSave()!=null) data .put("ZPRODUCTION",getProducerToSave());
		if (getDenomToSave()!=null) data .put("ZDENOMINATION",getDenomToSave());
		if (getPriceToSave()!=null) data.put("ZPRICE", getPriceToSave());
		if (getCommentToSave()!=null) data.put("ZEXTRA",getCommentToSave());
		if (getWithToSave()!=null) data.put("ZWITH",getWithToSave());
		if (getPlaceToSave()!=null) data.put("ZPLACE",getPlaceToSave());
		// Always written, as "-1" when no star was chosen.
		data.put("ZRATING",getRateToSave());
		if (getPicToSave()!=null) data.put("ZICON",getPicToSave());

		
		JSONObject jsonObj = new JSONObject(data);
		
		ViniApplication app = (ViniApplication) getActivity().getApplication();
		// The favourite is stored through the favourites manager in the application context before
		// the screen is closed.
		app.getFavoritesManager().addFavoriteToContext(jsonObj,app.getContext());
		
		getActivity().finish();
		back();
		
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Fills the views from the stored favourite with this id, setting only the fields present in
	 * the stored map. It also copies the stored icon and rating into picture and rate, so they are
	 * saved again unchanged unless the user edits them. When no favourite has this id, only the
	 * more_box section is removed.
	 */
	void setDataFromFavorite(String id_wine){
		ViniApplication app = (ViniApplication) getActivity().getApplication();
			
		if(id_wine!=null){
			HashMap<String,Object> data = app.getFavoritesManager().getFavoriteWithId(id_wine,app.getContext());

			if(data!=null){
				
				
				if(data.get("ZNAME")!=null)
					((TextView) getView().findViewById(R.id.name_value)).setText((String) data.get("ZNAME"));
				if(data.get("ZPRODUCTION")!=null)
					((TextView) getView().findViewById(R.id.producer_value)).setText((String) data.get("ZPRODUCTION"));
				if(data.get("ZDENOMINATION")!=null)
					((TextView) getView().findViewById(R.id.denom_value)).setText((String) data.get("ZDENOMINATION"));
				
				if(data.get("ZPRICE")!=null)
					((TextView) getView().findViewById(R.id.price_value)).setText((String) data.get("ZPRICE"));
				if(data.get("ZWITH")!=null)
					((TextView) getView().findViewById(R.id.with_value)).setText((String) data.get("ZWITH"));
				if(data.get("ZPLACE")!=null)
					((TextView) getView().findViewById(R.id.place_value)).setText((String) data.get("ZPLACE"));
				if(data.get("ZEXTRA")!=null)
					((TextView) getView().findViewById(R.id.comment_value)).setText((String) data.get("ZEXTRA"));
				
				if(data.get("ZICON")!=null && !((String) data.get("ZICON")).equals("")){
					Log.d("ICON", (String) data.get("ZICON"));
					picture = (String) data.get("ZICON");
					((ImageView) getView().findViewById(R.id.icon)).setImageURI(Uri.parse(picture));
				}
				
				if(data.get("ZRATING")!=null){
					rate = (String) data.get("ZRATING");
					for (int i = 0; i<MAX_RATE; i++) {
						ImageView img = ((ImageView) getView().findViewWithTag(""+i));
						// Star i is lit when i is at most rate. A rating of "2" lights stars 0, 1
						// and 2 and leaves 3 and 4 off, while "-1" leaves all of them off.
						img.setImageResource((i>Integer.parseInt(rate)) ? R.drawable.voto_off : R.drawable.voto_on);
					}
				}
				
			}else{
				setForWineNotInFavourite();
			}
		}
	}
	
	void setForWineNotInFavourite(){
		removeViewFromLayout(R.id.more_box);
	}

	/**
	 * Removes the lock views over name, producer and denomination, and makes their cells open the
	 * same edit dialog as the other text cells.
	 */
	void setForWineNotInGuide(){
		removeViewFromLayout(R.id.name_lock);
		removeViewFromLayout(R.id.producer_lock);
		removeViewFromLayout(R.id.denom_lock);
		
		View.OnClickListener nameClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				addValueForTextView(R.id.name_value, getResources().getString(R.string.favorite_name));
			}
		};
		this.getView().findViewById(R.id.name_cell).setOnClickListener(nameClickListener);
		
		View.OnClickListener producerClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				addValueForTextView(R.id.producer_value, getResources().getString(R.string.favorite_producer));
			}
		};
		this.getView().findViewById(R.id.producer_cell).setOnClickListener(producerClickListener);
		
		View.OnClickListener denomClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				addValueForTextView(R.id.denom_value, getResources().getString(R.string.favorite_denom));
			}
		};
		this.getView().findViewById(R.id.denom_cell).setOnClickListener(denomClickListener);
	}
	
	/**
	 * The tapped star's tag, "0" to "4", becomes the rating, and every star is redrawn with the
	 * same rule as in setDataFromFavorite.
	 */
	void setRate(View v){
		this.rate = (String) v.getTag();
		for (int i = 0; i<MAX_RATE; i++) {
			ImageView img = ((ImageView) getView().findViewWithTag(""+i));
			img.setImageResource((i>Integer.parseInt(rate)) ? R.drawable.voto_off : R.drawable.voto_on);
		}
	}
	
	/**
	 * Opens a dialog whose EditText starts with the TextView's current text and uses hint as both
	 * its hint and its title. Save copies the edited text into the TextView and Cancel leaves it
	 * unchanged. Nothing is stored until an options item is chosen.
	 */
	void addValueForTextView(final int textview, String hint){
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
		
		final EditText input = new EditText(this.getActivity());
		input.setHint(hint);
		
		input.setText(((TextView) getView().findViewById(textview)).getText());
	    
		builder.setTitle(getResources().getString(R.string.edit)+" \""+hint+"\"")
		       .setView(input)
		       .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	 ((TextView) getView().findViewById(textview)).setText(input.getText());
		        	 dialog.cancel();
		           }
		       })
		       .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	 dialog.cancel();
		           }
		       });
		builder.show();
	}
	
	private String getNameToSave(){
		return getValueFromTextView(R.id.name_value);
	}
	private String getProducerToSave(){
		return getValueFromTextView(R.id.producer_value);
	}
	private String getDenomToSave(){
		return getValueFromTextView(R.id.denom_value);
	}
	private String getPriceToSave(){
		return getValueFromTextView(R.id.price_value);
	}
	private String getCommentToSave(){
		return getValueFromTextView(R.id.comment_value);
	}
	private String getWithToSave(){
		return getValueFromTextView(R.id.with_value);
	}
	private String getPlaceToSave(){
		return getValueFromTextView(R.id.place_value);
	}
	private String getRateToSave(){
		return rate;
	}
	
	private String getPicToSave(){
		return picture;
	}
	
	/**
	 * Reads the TextView's current text as a String, so an empty field yields an empty string,
	 * which is what the name check before saving compares against.
	 */
	private String getValueFromTextView(int tv){
		TextView textview = (TextView) getView().findViewById(tv);
		return (textview.getText().toString() !=null) ? textview.getText().toString() : null;
	}
	
}
