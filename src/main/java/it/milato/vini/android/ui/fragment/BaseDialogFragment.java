/*
 * Base dialog fragment that inflates a layout whose resource id comes from its arguments and
 * reports analytics events through the application's TrackerManager. onCreateView copies the
 * content id, event group and event type from the arguments into fields. onResume then sends the
 * default event, unless a subclass turned that off. The trackEvent overloads differ in which
 * values come from fields and which from parameters, and in which must be non-null. pushFragment
 * swaps the activity's content frame with back-stack support.
 */
package it.milato.vini.android.ui.fragment;

import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.milato.vini.android.R;
import it.milato.vini.android.trackers.TrackerManager;
import it.milato.vini.android.ui.activity.BaseActivity;
import it.milato.vini.android.ui.application.ViniApplication;

public class BaseDialogFragment extends DialogFragment {

    public static final String LAYOUT = "fragment_layout";
    public static final String TITLE = "fragment_title";

    protected TrackerManager tracker;
    protected String content_id;

    /**
     * Used when the arguments carry no event_id.
     */
    protected TrackerManager.TrackerEventTypes event_id = TrackerManager.TrackerEventTypes.OPEN;
    protected boolean avoidOnResumeTracking = false;

    public static final String EVENT_ID = "event_id";
    public static final String GROUP_ID = "group_id";
    /**
     * Shares its key string with CONTENT_ID, so one argument fills both content_id and
     * group_prefix.
     */
    public static final String GROUP_PREFIX_ID = "content_id";

    protected String group_prefix = null;
    protected TrackerManager.TrackerEventGroups group_id;
    protected boolean best = false;
    public static final String BESTS = "bests";

    public static final String CONTENT_ID = "content_id";

    // Per i ristoranti
    public static String RESTAURANTS_DATA = "restaudants_data";
    public static String ID_RISTORANTE = "id_ristorante";
    public static String ID_COMUNE = "id_comune";
    public static String ID_PROVINCIA = "id_provincia";
    public static String ID_REGIONE = "id_regione";
    public static String COMUNE_KEY = "comune";
    public static String PROVINCIA_KEY = "provincia";
    public static String REGIONE_KEY = "regione";

    /**
     * Sends only when the activity is a BaseActivity with a tracker section and both content_id
     * and group_id are set; otherwise nothing is sent.
     */
    public void trackEvent(){
        if ((((BaseActivity) getActivity()).getTrackerSection() != null) && (content_id != null) && (group_id != null)){
                ((ViniApplication) getActivity().getApplication()).getTrackerManager().trackEvent(group_id, ((BaseActivity) getActivity()).getTrackerSection(), ((BaseActivity)getActivity()).getTrackerSectionPrefix(), content_id, event_id);
        }
    }

    /**
     * Uses the given content id and event type instead of the fields, so content_id need not be
     * set.
     */
    public void trackEvent(String contentId, TrackerManager.TrackerEventTypes eventId){
        if ((((BaseActivity) getActivity()).getTrackerSection() != null) && (group_id != null)){
            ((ViniApplication) getActivity().getApplication()).getTrackerManager().trackEvent(group_id, ((BaseActivity) getActivity()).getTrackerSection(), ((BaseActivity)getActivity()).getTrackerSectionPrefix(), contentId, eventId);
        }
    }

    /**
     * The section passed in is what gets tracked, but the activity's own section must still be
     * non-null.
     */
    public void trackEvent(TrackerManager.TrackerSections trackerSection){
        if ((((BaseActivity) getActivity()).getTrackerSection() != null) && (content_id != null) && (group_id != null)){
            ((ViniApplication) getActivity().getApplication()).getTrackerManager().trackEvent(group_id, trackerSection, ((BaseActivity)getActivity()).getTrackerSectionPrefix(), content_id, event_id);
        }
    }

    /**
     * Checks only the given section, contentId and group_id; the activity is still cast to
     * BaseActivity to read the prefix.
     */
    public void trackEvent(TrackerManager.TrackerSections trackerSection, String contentId, TrackerManager.TrackerEventTypes eventId){
        if ((trackerSection != null) && (contentId != null) && (group_id != null)){
            ((ViniApplication) getActivity().getApplication()).getTrackerManager().trackEvent(group_id, trackerSection, ((BaseActivity)getActivity()).getTrackerSectionPrefix(), contentId, eventId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // getArguments must be non-null. Each field is replaced only when its key is present, so
        // the defaults otherwise remain.
        if (getArguments().getString(CONTENT_ID) != null){
            content_id = getArguments().getString(CONTENT_ID);
        }
        if (getArguments().getSerializable(GROUP_PREFIX_ID) != null){
            group_prefix = getArguments().getString(GROUP_PREFIX_ID);
        }
        if (getArguments().getSerializable(GROUP_ID) != null){
            group_id = (TrackerManager.TrackerEventGroups) getArguments().getSerializable(GROUP_ID);
        }
        if (getArguments().getSerializable(EVENT_ID) != null){
            event_id = (TrackerManager.TrackerEventTypes) getArguments().getSerializable(EVENT_ID);
        }

        // getInt gives 0 when LAYOUT is missing, which is not a valid layout id.
        return inflater.inflate(getArguments().getInt(LAYOUT), container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including when the user comes back through the back stack.
        if (!avoidOnResumeTracking) trackEvent();
    }

    public void pushFragment(Fragment f){
        // addToBackStack(null) lets Back restore the previous fragment. The four animators are the
        // enter, exit, pop-enter and pop-exit animations, in that order.
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.slide_in, R.animator.slide_out, R.animator.slide_in_back, R.animator.slide_out_back)
                .replace(R.id.content_frame, f).addToBackStack(null).commit();
    }

    /**
     * Subclasses call this before onResume to stop the automatic event.
     */
    protected void setAvoidOnResumeTracking (boolean avoidFragmentTracking){
        avoidOnResumeTracking = avoidFragmentTracking;
    }
}
