/*
 * Dialog that searches Italian addresses through a geocoding web service as the user types. Once
 * the text is longer than two characters, each edit sends a Volley GET request; the JSON response
 * is turned into lastResults, one map per result with address, location and viewport corners, and
 * shown in the list. Tapping a result hands its map to the listener and cancels the dialog, so the
 * caller must set the listener through setOnFragmentInteractionListener before that; onDetach
 * clears it. Shorter text empties the list.
 */
package it.milato.vini.android.ui.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.model.LatLng;

import it.milato.vini.android.R;
import it.milato.vini.android.ui.adapter.SectionSimpleAdapter;
import it.milato.vini.android.ui.application.ViniApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends DialogFragment {

	/**
	 * Set only through the setter; it is null again after onDetach.
	 */
	private OnFragmentInteractionListener mListener;
	
	/**
	 * The encoded search text goes between these two parts; the tail limits results to the Italy
	 * country component with Italian language and region.
	 */
	private static final String SEARCH_URL_ROOT = "http://maps.googleapis.com/maps/api/geocode/json?address=";
	private static final String SEARCH_URL_QUEUE = "&components=country%3AIT&language=it&region=it&sensor=true";
	
	// Keys for the json Map
	public static final String ADDRESS_KEY = "formatted_address";
	/**
	 * Keys of each map given to the listener; the address key also names the JSON field read from
	 * each result.
	 */
	public static final String LOCATION_KEY = "location";
	public static final String NORTHEAST_KEY = "northeast";
	public static final String SOUTHWEST_KEY = "southwest";

	private static final String RESULTS_KEY = "results";
	private static final String GEOMETRY_KEY = "geometry";
	private static final String VIEWPOINT_KEY = "viewport";
	private static final String LATITUDE_KEY = "lat";
	private static final String LONGITUDE_KEY = "lng";
	
	/**
	 * Replaced on each response that is still current; item taps index into it, matching the
	 * adapter built from the same list.
	 */
	private ArrayList<HashMap<String, Object>> lastResults;

	public interface OnFragmentInteractionListener {
		public void returnWithData(HashMap<String, Object> data);
	}

	public void setOnFragmentInteractionListener(OnFragmentInteractionListener l) {
		this.mListener = l;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View searchLayout =  inflater.inflate(R.layout.search_layout, null);

		final EditText edittext = ((EditText) searchLayout.findViewById(R.id.location_search));
		edittext.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void afterTextChanged(Editable s) {
				// "Ro" clears the list, while "Rom" starts a request.
				if(s.length()>2){
					Log.d("SEARCH","Start search");
					final String searchString = s.toString();
					// Encoding sends spaces as '+', e.g. "Via Roma" becomes "Via+Roma".
					
					try {
						String url = SEARCH_URL_ROOT +URLEncoder.encode(searchString, "UTF-8")+SEARCH_URL_QUEUE;
						
						// Every edit past the threshold sends its own request. The list shows only
						// the response for the text still typed, while the dialog is shown.
						StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
						        new Response.Listener<String>() {
						            @Override
									public void onResponse(String response) {
						                Log.d("Response","Response is: "+ response);
						                if (getView() == null || !searchString.equals(edittext.getText().toString()))
						                    return;
						                try {
						                	// A response without a results array throws before the
						                	// adapter is replaced, so the list on screen stays as
						                	// it was.
						                	lastResults = new ArrayList<HashMap<String, Object>>();
											JSONObject mainObject = new JSONObject(response);

											JSONArray results = mainObject.getJSONArray(RESULTS_KEY);
											for(int i = 0; i< results.length(); i++) {
											    JSONObject entry = results.getJSONObject(i);
											    lastResults.add(jsonObjectToHashMapConverter(entry));
											}
											ListView locationList = (ListView) getView().findViewById(R.id.locations_list);
											String[] in = {"formatted_address"};
											int[] out = {R.id.region_name};
											// Only the formatted address is shown, in the
											// region_name view of the reused region row layout.
											locationList.setAdapter(new SectionSimpleAdapter(getActivity().getApplicationContext(), lastResults, R.layout.regione_list_item, in, out));
										} catch (JSONException e) {
											e.printStackTrace();
										}
						            }
						        }, new Response.ErrorListener() {

						            @Override
									public void onErrorResponse(VolleyError error) {
						                // Failures are only logged, and the list keeps its
						                // previous contents.
						                Log.d("Response","That didn't work!");
						            }
						        });
						// Add the request to the RequestQueue.
						ViniApplication.getInstance().getRequestQueue().add(stringRequest);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else {
					// Short text clears the displayed list, but lastResults keeps the last parsed
					// results.
					ListView locationList = (ListView) getView().findViewById(R.id.locations_list);
					locationList.setAdapter(null);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {	
			}
		});
		ListView locationList = (ListView) searchLayout.findViewById(R.id.locations_list);
		locationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// lastResults is null until the first current response arrives, and taps before
				// that are ignored.
				if(lastResults!=null){
					mListener.returnWithData(lastResults.get(position));
					// Cancels the dialog once the chosen result has been handed over.
					getDialog().cancel();
				}
			}
		});
		return searchLayout;
	}

	/**
	 * Fields are read in order, so a missing field stops parsing there: a result without geometry
	 * gives a map holding only the address, and one without a viewport has the address and
	 * location but no corners.
	 */
	private HashMap<String, Object> jsonObjectToHashMapConverter(JSONObject entry) {
		HashMap<String, Object> convertedEntry = new HashMap<String, Object>();
		try {
			convertedEntry.put(ADDRESS_KEY, entry.getString(ADDRESS_KEY));
			JSONObject geometry = entry.getJSONObject(GEOMETRY_KEY);
			convertedEntry.put(LOCATION_KEY, new LatLng(geometry.getJSONObject(LOCATION_KEY).getDouble(LATITUDE_KEY), geometry.getJSONObject(LOCATION_KEY).getDouble(LONGITUDE_KEY)));
			JSONObject viewPoint = geometry.getJSONObject(VIEWPOINT_KEY);
			convertedEntry.put(NORTHEAST_KEY, new LatLng(viewPoint.getJSONObject(NORTHEAST_KEY).getDouble(LATITUDE_KEY), viewPoint.getJSONObject(NORTHEAST_KEY).getDouble(LONGITUDE_KEY)));
			convertedEntry.put(SOUTHWEST_KEY, new LatLng(viewPoint.getJSONObject(SOUTHWEST_KEY).getDouble(LATITUDE_KEY), viewPoint.getJSONObject(SOUTHWEST_KEY).getDouble(LONGITUDE_KEY)));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertedEntry;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Dropping the listener stops the fragment from holding onto the caller after it is
		// detached.
		mListener = null;
	}

}
