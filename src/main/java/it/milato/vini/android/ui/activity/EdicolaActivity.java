/*
 * Shows the library section by swapping in a fragment obtained from FragmentResolver. On first
 * creation the activity adds a placeholder fragment to R.id.container. When that placeholder
 * builds its view, it empties the fragment back stack and puts the EDICOLA_HOME fragment into
 * R.id.content_frame, passing a title taken from the account_libreria string. The home button
 * hides the up arrow and goes back one step only if there is something on the back stack.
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

public class EdicolaActivity extends BaseActivity {

    /**
     * Placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // The returned view is only the placeholder's own layout. The real content is the
            // resolved fragment, which is placed separately into R.id.content_frame.
            View rootView = inflater.inflate(R.layout.layout_edicola, container, false);
            FragmentResolver fr=new FragmentResolver();
            Bundle argument=new Bundle();
            argument.putString("fragment_title", this.getResources().getString(R.string.account_libreria));
            Fragment f=fr.resolveForSection(FragmentResolver.EDICOLA_HOME,argument);

            final FragmentManager fm = getFragmentManager();
            // Passing null with POP_BACK_STACK_INCLUSIVE pops every entry. The resolved fragment
            // therefore starts on an empty stack. This pop is queued before the replace
            // transaction below.
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

            fm.beginTransaction()
                    .replace(R.id.content_frame, f)
                    .commit();

            return rootView;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The tracker fields are set before super.onCreate, so they already hold these values
        // while the base class's onCreate runs.
        trackerSection=TrackerManager.TrackerSections.edicola;
        trackerSectionPrefix=null;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edicola);

        // After a recreation the framework restores the fragment it already has, so adding another
        // one here would stack a duplicate placeholder.
        if (savedInstanceState == null) {

            getFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d("TAG", "Selected " + item.getItemId());

        switch (item.getItemId()) {

            case android.R.id.home:
                // The handler returns true whether or not a back step happens, so the superclass
                // never sees the home item.
                getActionBar().setDisplayHomeAsUpEnabled(false);
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    onBackPressed();
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
