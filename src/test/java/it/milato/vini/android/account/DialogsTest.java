/*
 * Drives the filter and location search dialogs directly. Each dialog is shown over a newly set-up
 * newsstand activity, and anonymous listeners record what it hands back in savedFilters and
 * picked, which the assertions then read. The filter tests toggle list rows and check the result
 * text and the save button against the counts the listener returns. The search tests type into the
 * field and wait for the lookup reply to fill the list.
 */
package it.milato.vini.android.account;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import it.milato.vini.android.R;
import it.milato.vini.android.ui.activity.EdicolaActivity;
import it.milato.vini.android.ui.fragment.FilterFragment;
import it.milato.vini.android.ui.fragment.SearchFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 20 and 21: the filter and location search dialogs, which the app leaves to a caller; here
 * the caller is the test, showing each over the newsstand.
 */
public class DialogsTest extends GuideTest {

    /**
     * Cloned on save, so each recorded entry keeps the flags as they were at that save, whatever
     * later happens to the array passed in.
     */
    private final List<boolean[]> savedFilters = new ArrayList<boolean[]>();
    /**
     * Each map the search hands back, read through the SearchFragment address, location, northeast
     * and southwest keys.
     */
    private final List<HashMap<String, Object>> picked = new ArrayList<HashMap<String, Object>>();
    /**
     * Kept in a field so a test can reach its fragment manager and dismiss it while a lookup is
     * still pending.
     */
    private SearchFragment search;

    private static View show(DialogFragment dialog) {
        Activity host = Robolectric.buildActivity(EdicolaActivity.class).setup().get();
        dialog.show(host.getFragmentManager(), "dialog");
        // Idling the main looper runs the pending show transaction, so getView returns the
        // laid-out dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog.getView();
    }

    /** A caller's filter over the shipped guide: four wines have five bottles, none of them under 10 euro. */
    private View filter(boolean[] flags, int rows) {
        FilterFragment filter = new FilterFragment();
        Bundle args = new Bundle();
        args.putInt(FilterFragment.LAYOUT, R.layout.fragment_filter);
        filter.setArguments(args);
        // The row count shows only when flags are given: filter(flags, 7) reads "7 vini trovati",
        // while filter(null, 7) leaves the text empty.
        filter.setFilter(flags, rows);
        filter.setOnFragmentInteractionListener(new FilterFragment.OnFragmentInteractionListener() {
            @Override
            public void saveFilter(boolean[] filter) {
                savedFilters.add(filter.clone());
            }

            @Override
            public int onFilterStatusChanged(boolean[] filter) {
                // Answers 4 only while five bottles is on and under 10 euro is off, and 0
                // otherwise; the dialog turns a 0 into a disabled save button.
                return filter[FilterFragment.RATING5] && !filter[FilterFragment.PRICE0] ? 4 : 0;
            }
        });
        return show(filter);
    }

    /** Taps a row of the filter list, as the list passes the row's view. */
    private static CheckBox toggle(ListView rows, int position) {
        // Builds the row view and passes that same view to the click, so the checkbox found in it
        // shows the state the click set.
        View row = rows.getAdapter().getView(position, null, rows);
        rows.performItemClick(row, position, position);
        return (CheckBox) row.findViewById(R.id.option_selected);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private View search() {
        search = new SearchFragment();
        search.setOnFragmentInteractionListener(new SearchFragment.OnFragmentInteractionListener() {
            @Override
            public void returnWithData(HashMap<String, Object> data) {
                picked.add(data);
            }
        });
        return show(search);
    }

    private static boolean listed(ListView places, int count) throws Exception {
        // The adapter is set only when results arrive, so a null adapter counts as not yet listed.
        return loop(() -> places.getAdapter() != null && places.getAdapter().getCount() == count, 20000);
    }

    @Test
    public void filterAsksTheCallerForEachCountAndHandsTheFlagsOnSave() throws Exception {
        View dialog = filter(null, 0);
        ListView rows = (ListView) dialog.findViewById(R.id.filter_list);
        View save = dialog.findViewById(R.id.btn_salva);
        // Thirteen rows are the 11 flags plus two header rows, which is why rating rows sit at 1 +
        // index and price rows at 2 + index.
        assertEquals(13, rows.getAdapter().getCount());

        assertTrue(toggle(rows, 1 + FilterFragment.RATING5).isChecked());
        assertEquals("4 vini trovati", text(dialog, R.id.result_text));
        assertTrue(save.isEnabled());
        // Adding under 10 euro makes the listener answer 0, so the text reads 0 and save turns
        // off.
        toggle(rows, 2 + FilterFragment.PRICE0);
        assertEquals("0 vini trovati", text(dialog, R.id.result_text));
        assertFalse(save.isEnabled());
        // A second tap on the same row clears it, and save is enabled again.
        assertFalse(toggle(rows, 2 + FilterFragment.PRICE0).isChecked());
        assertTrue(save.isEnabled());

        save.performClick();
        assertEquals(1, savedFilters.size());
        assertTrue(savedFilters.get(0)[FilterFragment.RATING5]);
        assertFalse(savedFilters.get(0)[FilterFragment.PRICE0]);
        // Closing after save is a fragment transaction, so the looper must run before the view
        // leaves the window.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAttachedToWindow());
    }

    @Test
    public void filterFlagsByRangeAndAFilterGivenByTheCallerShowsItsCount() throws Exception {
        FilterFragment rules = new FilterFragment();
        boolean[] flags = new boolean[11];
        // An all-false array means no filter; a price flag counts for price and overall but not
        // rating, and RATING0 the other way round.
        assertFalse(rules.filterEnabled(flags));
        flags[FilterFragment.PRICE4] = true;
        assertTrue(rules.filterPriceEnabled(flags) && rules.filterEnabled(flags));
        assertFalse(rules.filterRatingEnabled(flags));
        flags[FilterFragment.PRICE4] = false;
        flags[FilterFragment.RATING0] = true;
        assertTrue(rules.filterRatingEnabled(flags));
        assertFalse(rules.filterPriceEnabled(flags));

        View dialog = filter(flags, 7);
        assertEquals("7 vini trovati", text(dialog, R.id.result_text));
        ListView rows = (ListView) dialog.findViewById(R.id.filter_list);
        View first = rows.getAdapter().getView(1 + FilterFragment.RATING0, null, rows);
        assertTrue(((CheckBox) first.findViewById(R.id.option_selected)).isChecked());
        assertEquals("", text(filter(null, 7), R.id.result_text));
    }

    @Test
    public void searchListsTheGeocodersAddressesFromThreeLettersAndHandsThePickedOne() throws Exception {
        View dialog = search();
        EditText field = (EditText) dialog.findViewById(R.id.location_search);
        ListView places = (ListView) dialog.findViewById(R.id.locations_list);
        // Three letters start a lookup; the reply fills the list later, so listed waits for the
        // count.
        field.setText("rom");
        assertTrue(listed(places, 2));
        field.setText("ro");
        // Below three letters the adapter is set back to null rather than emptied.
        assertNull(places.getAdapter());
        field.setText("rom");
        assertTrue(listed(places, 2));

        // Tapping a row hands its map to the listener and closes the dialog.
        tap(places, 0);
        HashMap<String, Object> roma = picked.get(0);
        assertEquals("Roma RM, Italia", roma.get(SearchFragment.ADDRESS_KEY));
        assertEquals(new LatLng(41.9027835, 12.4963655), roma.get(SearchFragment.LOCATION_KEY));
        assertEquals(new LatLng(42.0505462, 12.7302888), roma.get(SearchFragment.NORTHEAST_KEY));
        assertEquals(new LatLng(41.769596, 12.3417), roma.get(SearchFragment.SOUTHWEST_KEY));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAttachedToWindow());
    }

    @Test
    public void geocoderRepliesForTextWithSpacesAndForNoMatch() throws Exception {
        View dialog = search();
        EditText field = (EditText) dialog.findViewById(R.id.location_search);
        ListView places = (ListView) dialog.findViewById(R.id.locations_list);
        field.setText("via roma");
        assertTrue(listed(places, 1));
        assertEquals("Via Roma, 10123 Torino TO, Italia", text(places.getAdapter().getView(0, null, places), R.id.region_name));
        field.setText("xyzzy");
        // No match still sets an adapter, with count 0, unlike short text, where it stays null.
        assertTrue(listed(places, 0));

        // Closed while a search is under way: its reply arrives and is dropped.
        final boolean[] replied = {false};
        // The listener fires for every finished request; only a URL containing milano sets the
        // flag, so the earlier lookups in this test do not count.
        app().getRequestQueue().addRequestFinishedListener(request -> replied[0] |= request.getUrl().contains("milano"));
        field.setText("milano");
        FragmentManager host = search.getFragmentManager();
        // Dismissed right after typing, before the reply; executePendingTransactions removes the
        // fragment at once, so the reply reaches a closed dialog, and the test passes once it has
        // arrived without an exception.
        search.dismiss();
        host.executePendingTransactions();
        assertTrue(loop(() -> replied[0], 20000));
    }
}
