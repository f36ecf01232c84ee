/*
 * Base fragment that reads its title, layout resource and tracking parameters from its arguments
 * bundle, inflates that layout, sets the activity title, and on each resume sends an analytics
 * event through the application's TrackerManager unless a subclass turns that off. Every
 * trackEvent overload reaches the tracker through the hosting BaseActivity and ViniApplication, so
 * the fragment must live in a BaseActivity of a ViniApplication and be created with arguments.
 * Navigation goes through the activity's pushFragment, and showPaywall builds a paywall fragment
 * through FragmentResolver. The class also holds bundle keys and the VINO_ label strings and
 * drawable ids shared by subclasses.
 */
package it.milato.vini.android.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.milato.vini.android.R;
import it.milato.vini.android.services.FragmentResolver;
import it.milato.vini.android.trackers.TrackerManager;
import it.milato.vini.android.trackers.TrackerManager.TrackerEventGroups;
import it.milato.vini.android.trackers.TrackerManager.TrackerEventTypes;
import it.milato.vini.android.trackers.TrackerManager.TrackerSections;
import it.milato.vini.android.ui.activity.BaseActivity;
import it.milato.vini.android.ui.application.ViniApplication;

public class BaseFragment extends Fragment{

	public static final String HEADER = "list_header";
	public static final String SECTION = "section_value";
	


	public static final String TITLE = "fragment_title";
	public static final String LAYOUT = "fragment_layout";

	/**
	 * Static, so one value is shared by every instance; onCreateView overwrites it whenever a
	 * TITLE argument is present, so it holds the title of the most recently created fragment that
	 * had one.
	 */
	public static String fragmentTitle = "";

	/* section IDs */

	public static final String GROUP_PREFIX_ID = "content_id";

	/**
	 * Keys read from the arguments bundle in onCreateView; CONTENT_ID has the same value as
	 * GROUP_PREFIX_ID, so both name the same bundle entry.
	 */
	public static final String 	RANKING_ID						= "ranking_id",
								GROUP_ID 						= "group_id",
								EVENT_ID 						= "event_id",
								IS_PAYWALLED 					= "is_paywalled",
								SECTION_ID						= "section_id",
								CONTENT_ID                 		= "content_id";

	
	public static final String 	ID_RATE	 						= "id_rate",
								ID_TIPO	 						= "id_tipo",
								ID_WINE							= "id_wine",
								ID_WINERY						= "id_winery",
								ID_PRICE						= "id_price",
								ID_DENOMINATION					= "id_denomination";
	
	public static final String 	FAVORITE_NAME_KEY				= "favorite_name",
								FAVORITE_PRODUCER_KEY			= "favorite_producer",
								FAVORITE_COMMENT_KEY			= "favorite_comment",
								FAVORITE_DENOMINATION_KEY		= "favorite_denom",
								FAVORITE_PLACE_KEY				= "favorite_place",
								FAVORITE_WITH_KEY				= "favorite_with",
								FAVORITE_PRICE_KEY				= "favorite_price";



	public static String 		RESTAURANTS_DATA           = "restaudants_data";

	public static String COMUNE_KEY = "comune";
	public static String REGIONE_KEY = "regione";
	public static String PROVINCIA_KEY = "provincia";
	public static String ID_RISTORANTE = "id_ristorante";
	public static String ID_COMUNE = "id_comune";
	public static String ID_REGIONE = "id_regione";
	public static String ID_PROVINCIA = "id_provincia";


	public static final String 	VINO_BIANCO						= "Bianco";
	public static final String 	VINO_BIANCO_SPUMANTE			= "Spumante";
	public static final String 	VINO_ROSSO						= "Rosso";
	public static final String 	VINO_ROSSO_SPUMANTE				= "Spumante Rosso";
	public static final String 	VINO_ROSATO						= "Rosato";
	public static final String 	VINO_ROSATO_SPUMANTE			= "Spumante Rosato";
	public static final String	VINO_ROSATO_DOLCE				= "Dolce Rosato";
	public static final String 	VINO_DOLCE_BIANCO				= "Dolce Bianco";
	public static final String 	VINO_DOLCE_ROSSO				= "Dolce Rosso";


	/**
	 * Drawable ids paired with the label strings above by name only; nothing in this class maps
	 * one to the other.
	 */
	public static final int 	VINO_BIANCO_ICON				= R.drawable.vino_bianco,
								VINO_BIANCO_SPUMANTE_ICON 		= R.drawable.vino_bianco_spumante,
								VINO_ROSSO_ICON 				= R.drawable.vino_rosso,
								VINO_ROSSO_SPUMANTE_ICON 		= R.drawable.spumante_rosso,
								VINO_ROSATO_ICON 				= R.drawable.vino_rosato,
								VINO_ROSATO_SPUMANTE_ICON 		= R.drawable.vino_rosato_spumante,
								VINO_ROSATO_DOLCE_ICON			= R.drawable.vino_rosato_dolce,
								VINO_DOLCE_BIANCO_ICON 			= R.drawable.bianco_dolce_liquoroso,
								VINO_DOLCE_ROSSO_ICON 			= R.drawable.rosso_dolce_liquoroso;


	public static final String BESTS             		   ="bests";
	public static final String BOTTLE0             		   ="bottle0";
	public static final String BOTTLE1             		   ="bottle1";
	public static final String BOTTLE2             		   ="bottle2";
	public static final String BOTTLE3             		   ="bottle3";
	public static final String BOTTLE4 					   ="bottle4";
	public static final String PARENT 					   ="parent_id";

	public static final String FRAGMENT_MAIN_TAG = "main_fragment";

	protected TrackerManager 		tracker;
	protected String 				content_id;
	protected TrackerEventGroups 	group_id;
	/**
	 * Defaults to OPEN, so the automatic onResume event is an open event unless the arguments
	 * carry EVENT_ID.
	 */
	protected TrackerEventTypes 	event_id = TrackerEventTypes.OPEN;
	/**
	 * When null, the trackEvent overloads fall back to the hosting activity's current tracker
	 * section.
	 */
	protected TrackerSections 		section_id;

	/**
	 * Parametro opzionale
	 */
	protected boolean best = false;

	/**
	 * Parametro opzionale
	 */
	protected String group_prefix = null;

	/**
	 * When true, onResume skips its trackEvent call; subclasses set it through
	 * setAvoidOnResumeTracking before onResume runs.
	 */
	protected boolean avoidOnResumeTracking = false;


	/**
	 * Sends event_id only when the activity has a tracker section and content_id and group_id are
	 * set, otherwise nothing is sent; the section is section_id if set, else the activity's, and
	 * the prefix is dropped (null) for PAYWALL events.
	 */
	public void trackEvent(){
		if( ((BaseActivity)getActivity()).getTrackerSection() != null && null != content_id && null != group_id ) {

			if(section_id == null)
				( (ViniApplication) getActivity().getApplication() ).getTrackerManager().trackEvent(group_id, ((BaseActivity)getActivity()).getTrackerSection(), event_id.equals(TrackerEventTypes.PAYWALL) ? null : getTrackerSectionPrefix(), content_id, event_id);
			else
				( (ViniApplication) getActivity().getApplication() ).getTrackerManager().trackEvent(group_id, section_id, event_id.equals(TrackerEventTypes.PAYWALL) ? null : getTrackerSectionPrefix(), content_id, event_id);

		}
	}

	/**
	 * Same rules as the no-argument form, but sends the given event type and decides the PAYWALL
	 * prefix rule from it.
	 */
	public void trackEvent(final TrackerEventTypes event_type_id){
		if(((BaseActivity)getActivity()).getTrackerSection() != null && null != content_id && null != group_id )
		{
			if(section_id == null)
				((ViniApplication) getActivity().getApplication()).getTrackerManager().trackEvent(group_id,((BaseActivity)getActivity()).getTrackerSection(), event_type_id.equals(TrackerEventTypes.PAYWALL) ? null : getTrackerSectionPrefix(), content_id, event_type_id);
			else
				((ViniApplication) getActivity().getApplication()).getTrackerManager().trackEvent(group_id, section_id, event_type_id.equals(TrackerEventTypes.PAYWALL) ? null : getTrackerSectionPrefix(), content_id, event_type_id);

		}
	}

	/**
	 * Uses the caller's content id instead of the field and always the activity's section, through
	 * the TrackerManager call that takes no prefix; content_id is not checked here.
	 */
	public void trackEvent(String _content_id, TrackerEventTypes event_type_id){
		if(((BaseActivity)getActivity()).getTrackerSection() != null && null != group_id ){
			((ViniApplication) getActivity().getApplication()).getTrackerManager().trackEvent(group_id, ((BaseActivity)getActivity()).getTrackerSection(), _content_id, event_type_id);
		}
	}


	/**
	 * The parameter shadows the section_id field; this is the only overload that does not need the
	 * activity to have a tracker section.
	 */
	public void trackEvent(TrackerSections section_id, String _content_id, TrackerEventTypes event_type_id){
		if(null!= section_id && null != _content_id && null != group_id ){
			( (ViniApplication) getActivity().getApplication() ).getTrackerManager().trackEvent(group_id, section_id, event_type_id.equals(TrackerEventTypes.PAYWALL) ? null : getTrackerSectionPrefix(), _content_id, event_type_id);
		}
	}

	/**
	 * The parameter shadows the field, so the section_id field is ignored and the given section is
	 * used with event_id.
	 */
	public void trackEvent(TrackerSections section_id){
		if(((BaseActivity)getActivity()).getTrackerSection() != null && null != content_id && null != group_id ) {
			( (ViniApplication) getActivity().getApplication() ).getTrackerManager().trackEvent(group_id, section_id, event_id.equals(TrackerEventTypes.PAYWALL) ? null : getTrackerSectionPrefix(), content_id, event_id);
		}
	}


	/**
	 * The group comes from the argument, so group_id need not be set; the section still falls back
	 * to the activity's when section_id is null.
	 */
	public void trackEvent(TrackerEventGroups _group_id, TrackerEventTypes event_type_id){
		if(((BaseActivity)getActivity()).getTrackerSection() != null && null != content_id ){
			( (ViniApplication) getActivity().getApplication() ).getTrackerManager().trackEvent(_group_id,  section_id == null ? ((BaseActivity)getActivity()).getTrackerSection() : section_id, event_id.equals(TrackerEventTypes.PAYWALL) ? null : getTrackerSectionPrefix(),content_id, event_type_id);
		}
	}
	
	public String getTrackerSectionPrefix(){
		// The cast throws ClassCastException if the host activity is not a BaseActivity.
		return ((BaseActivity)getActivity()).getTrackerSectionPrefix();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Each value is copied only when present, so missing arguments leave the defaults
		// (event_id OPEN, others null); getArguments must be non-null here.
		if (getArguments().getString(TITLE) != null) fragmentTitle = getArguments().getString(TITLE);
		if (getArguments().getString(CONTENT_ID) != null) content_id = getArguments().getString(CONTENT_ID);
		if (getArguments().getSerializable(CONTENT_ID) != null) group_prefix = getArguments().getString(CONTENT_ID);
		if (getArguments().getSerializable(GROUP_ID) != null) group_id = (TrackerEventGroups)getArguments().getSerializable(GROUP_ID);
		if (getArguments().getSerializable(EVENT_ID) != null) event_id = (TrackerEventTypes)getArguments().getSerializable(EVENT_ID);
		if (getArguments().getSerializable(SECTION_ID) != null) section_id = (TrackerSections)getArguments().getSerializable(SECTION_ID);
		
		

		// LAYOUT must hold a layout resource id; attachToRoot is false because the fragment
		// manager attaches the returned view itself.
		View view = inflater.inflate(getArguments().getInt(LAYOUT), container, false);

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();

		getActivity().setTitle( getArguments().getString(TITLE) );

	}

	@Override
	public void onResume() {
		super.onResume();
		// The title is set again on resume so that a fragment coming back to the foreground shows
		// its own title rather than that of the fragment that covered it.
		getActivity().setTitle( getArguments().getString(TITLE) );
		// salta il tracking se disattivato dal fragment
		if(!avoidOnResumeTracking)
			trackEvent();

	}

	public void pushFragment(Fragment fragment){
		((BaseActivity)getActivity()).pushFragment(fragment);


	}

	/**
	 * paywall invocable
	 */
	public void showPaywall(){

		ViniApplication application = (ViniApplication) getActivity().getApplication();
		Bundle args = new Bundle();
		args.putString(BaseWebViewFragment.URL, application.getApnManager().getPayWallUrl( application.getSelectedGuide() ));
		args.putString(TITLE, getResources().getString(R.string.paywall_title));
		// FragmentResolver builds the fragment for the PAYWALL section from the URL and TITLE
		// arguments; the cast requires it to be a BaseFragment.
		BaseFragment fragment = (BaseFragment) new FragmentResolver().resolveForSection(FragmentResolver.PAYWALL, args);

		((BaseActivity)getActivity()).pushFragment(fragment);	
	}

	/**
	 * popup di navigazione, analogo alla freccetta su android
	 */
	public void back(){
		// Removes the top entry of this fragment manager's back stack; Android performs the pop
		// asynchronously.
		getFragmentManager().popBackStack();

	}

	protected void setAvoidOnResumeTracking(boolean avoidOnResumeTracking) {
		this.avoidOnResumeTracking = avoidOnResumeTracking;
	}
	
	protected void removeViewFromLayout(int view_id){
		// Only valid after onCreateView has returned a view; an id missing from the layout makes
		// findViewById return null and this throws.
		getView().findViewById(view_id).setVisibility(View.GONE);
	}
	
	protected void showViewFromLayout(int view_id){
		getView().findViewById(view_id).setVisibility(View.VISIBLE);
	}

	protected boolean premiumAccount() {
		// An account counts as premium whenever the application holds a non-null context object.
		return ((ViniApplication)getActivity().getApplication()).getContext() != null;
	}
}
