/*
 * Hosts the library section: on first creation the activity adds a PlaceholderFragment. When that
 * fragment builds its view, it resolves the section's home fragment, clears the fragment back
 * stack and shows the home fragment in the content frame. The home button steps back through
 * pushed fragments using the inherited back handling.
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

public class AddFavoriteActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tracker fields are set first, so the tracking in the base onStart reports this
        // section with no prefix.
        trackerSection = TrackerManager.TrackerSections.edicola;
        trackerSectionPrefix = null;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edicola);
        // Runs only on a fresh start: after recreation the fragment manager restores the
        // PlaceholderFragment itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment())
                    .commit();
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d("TAG", "Selected " + item.getItemId());

        // The home button hides the up arrow and goes back one fragment only when the back stack
        // has entries, so at the root it does nothing instead of finishing the activity; returning
        // true marks the event handled either way.
        if (item.getItemId() == android.R.id.home) {
            getActionBar().setDisplayHomeAsUpEnabled(false);

            if (getFragmentManager().getBackStackEntryCount()>0)
                onBackPressed();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fragment that loads the library section into the content frame.
     */
    public static class PlaceholderFragment extends Fragment {

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            // Inflated without attaching to the container, as onCreateView expects; the caller
            // attaches the returned view.
            View rootView = inflater.inflate(R.layout.layout_edicola, container, false);

            FragmentResolver fragmentResolver = new FragmentResolver();
            Bundle args = new Bundle();
            // The localized title is handed to the resolver in the arguments bundle, under the
            // fragment_title key, together with the EDICOLA_HOME section key.
            args.putString("fragment_title", getResources().getString(R.string.account_libreria));

            Fragment fragment = fragmentResolver.resolveForSection(FragmentResolver.EDICOLA_HOME, args);
            FragmentManager fragmentManager = getFragmentManager();

            // With a null name, POP_BACK_STACK_INCLUSIVE clears the whole back stack, so this
            // section starts with no history.
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            // Replacing without addToBackStack makes the home fragment the root, so a back press
            // from it reaches the activity's default handling.
            fragmentManager.beginTransaction()
                    .replace(R.id.content_frame, fragment)
                    .commit();

            return rootView;
        }
    }
}
