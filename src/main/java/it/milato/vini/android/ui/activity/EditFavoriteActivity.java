/*
 * Opens the favorite-edit screen from data supplied in the launching Intent. The caller provides a
 * tracker section under TRACKER_SECTION_KEY and a Bundle under BUNDLE_KEY. That Bundle becomes the
 * placeholder fragment's arguments. When the placeholder builds its view, it adds a fragment_title
 * entry, clears the back stack, and puts the FAVORITE_DETAIL_EDIT fragment from FragmentResolver
 * into R.id.content_frame with those arguments. The home button closes the whole activity.
 */
package it.milato.vini.android.ui.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import it.milato.vini.android.R;
import it.milato.vini.android.services.FragmentResolver;
import it.milato.vini.android.trackers.TrackerManager;

public class EditFavoriteActivity extends BaseActivity {

    /**
     * These are Intent extra keys that a launching caller must fill: a Bundle for the edit
     * fragment and a TrackerManager.TrackerSections value.
     */
    public static final String BUNDLE_KEY = "bundle_key";
    public static final String TRACKER_SECTION_KEY = "tracker_section_key";

    /**
     * This starts as an empty Bundle. onCreate replaces it with the Intent's BUNDLE_KEY extra
     * before the fragment is built.
     */
    private Bundle args = new Bundle();

    /**
     * Placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.layout_edicola, container, false);
            FragmentResolver fr = new FragmentResolver();
            // These are the arguments the activity set, so the caller's entries and the added
            // fragment_title travel together to the resolver.
            Bundle arg = getArguments();
            arg.putString("fragment_title", this.getResources().getString(R.string.account_libreria));
            Fragment f = fr.resolveForSection(FragmentResolver.FAVORITE_DETAIL_EDIT, arg);

            final FragmentManager fm = getFragmentManager();
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

            fm.beginTransaction()
                    .replace(R.id.content_frame, f)
                    .commit();

            return rootView;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The extra is read as a Serializable and cast, so it must hold a
        // TrackerManager.TrackerSections value.
        trackerSection = (TrackerManager.TrackerSections) getIntent().getSerializableExtra(TRACKER_SECTION_KEY);
        trackerSectionPrefix = null;

        args = getIntent().getBundleExtra(BUNDLE_KEY);

        getActionBar().setDisplayHomeAsUpEnabled(true);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edicola);

        // A new fragment is built on every onCreate, but it is only added when savedInstanceState
        // is null. On a recreation the restored instance is used instead.
        PlaceholderFragment fragment = new PlaceholderFragment();
        fragment.setArguments(args);

        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d("TAG", "Selected " + item.getItemId());
        switch (item.getItemId()) {

            case android.R.id.home:
                // Unlike the library screen, home here ends the activity instead of walking the
                // back stack.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
