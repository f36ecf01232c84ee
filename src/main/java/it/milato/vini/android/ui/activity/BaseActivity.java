/*
 * Base for the app's activities: it reports each start and stop to the application's tracker
 * manager and exposes the tracker section and prefix that subclasses set. It also manages one
 * content frame of fragments. pushFragment swaps the frame's fragment under a shared tag and
 * records the step on the back stack, and onBackPressed unwinds those steps before leaving the
 * activity. onConfigurationChanged rebuilds the tagged fragment's view.
 */
package it.milato.vini.android.ui.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.support.v4.app.FragmentActivity;

import it.milato.vini.android.R;
import it.milato.vini.android.trackers.TrackerManager;
import it.milato.vini.android.ui.application.ViniApplication;
import it.milato.vini.android.ui.fragment.BaseFragment;

public class BaseActivity extends FragmentActivity {

    protected TrackerManager.TrackerSections trackerSection;

    public TrackerManager.TrackerSections getTrackerSection() {
        return trackerSection;
    }

    public void setTrackerSection(TrackerManager.TrackerSections trackerSection) {

        this.trackerSection = trackerSection;
    }

    protected String trackerSectionPrefix;

    /**
     * Every pushed fragment gets this tag; since each push replaces the previous one, a lookup by
     * tag finds the fragment currently shown through pushFragment.
     */
    protected String FRAGMENT_TAG = "tag";

    public String getTrackerSectionPrefix() {
        return this.trackerSectionPrefix;
    }

    protected void setTrackerSectionPrefix(String trackerSectionPrefix) {
        this.trackerSectionPrefix = trackerSectionPrefix;
    }

    @Override
    protected void onStart() {

        ((ViniApplication) getApplication()).getTrackerManager().trackActivityStart(this);
        super.onStart();
    }

    @Override
    protected void onStop() {

        ((ViniApplication) getApplication()).getTrackerManager().trackActivityStop(this);

        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // Only fragments added by pushFragment carry this tag, so a root fragment placed without a
        // tag is left as it is.
        BaseFragment baseFragment = (BaseFragment) getFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (baseFragment!=null && baseFragment.isVisible()) {
            // Re-attach the visible fragment so its view is rebuilt for the new configuration
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            // Detaching and re-attaching the same instance destroys and recreates its view while
            // keeping the fragment object and its state.
            ft.detach(baseFragment).attach(baseFragment).commit();
        }

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {

        // Pushed fragments are popped one per press; only with an empty stack does the default
        // handling run.
        if (getFragmentManager().getBackStackEntryCount()==0)
            super.onBackPressed();
        else
            getFragmentManager().popBackStack();
    }

    public void pushFragment(Fragment newFragment) {

        // The animators are, in order, enter and exit for the push and then enter and exit for the
        // pop. The unnamed back stack entry is what onBackPressed pops: after two pushes, two
        // presses return to the root fragment and a third falls to the default handling.
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.slide_in,
                                     R.animator.slide_out,
                                     R.animator.slide_in_back,
                                     R.animator.slide_out_back)
                .replace(R.id.content_frame, newFragment, this.FRAGMENT_TAG)
                .addToBackStack(null)
                .commit();
    }
}
