package it.milato.vini.android.guide;

import android.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import it.milato.vini.android.AppTest;
import it.milato.vini.android.R;
import it.milato.vini.android.ui.activity.DrawerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Opens a guide as EdicolaFragment does once it is available (the gateway stand-in answers unpaid)
 * and walks it as a user: drawer entries, list rows, back.
 */
public abstract class GuideTest extends AppTest {

    protected DrawerActivity activity;

    protected DrawerActivity open(String guide) {
        activity = openGuide(guide);
        return activity;
    }

    protected Fragment shown() {
        activity.getFragmentManager().executePendingTransactions();
        return activity.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Taps drawer entry i: the list's row 0 is the header. */
    protected Fragment menu(int i) {
        ((ListView) activity.findViewById(R.id.list_menu)).performItemClick(null, i + 1, i + 1);
        return shown();
    }

    protected void back() {
        activity.onBackPressed();
        shown();
    }

    protected ListView list() {
        Fragment shown = activity.getFragmentManager().findFragmentById(R.id.content_frame);
        View view = shown == null || shown.getView() == null ? null : shown.getView().findViewById(R.id.mainList);
        return view instanceof ListView ? (ListView) view : null;
    }

    /** The shown list's rows, headers and sections included. */
    @SuppressWarnings("unchecked")
    protected List<Map<String, Object>> rows() {
        List<Map<String, Object>> rows = new ArrayList<>();
        ListAdapter adapter = list() == null ? null : list().getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++)
            rows.add((Map<String, Object>) adapter.getItem(i));
        return rows;
    }

    /** The values under key of the shown list's rows that have it. */
    protected List<String> column(String key) {
        List<String> values = new ArrayList<>();
        for (Map<String, Object> row : rows())
            if (row.containsKey(key))
                values.add(String.valueOf(row.get(key)));
        return values;
    }

    /** Waits for the shown list to hold exactly these values under key. */
    protected void expect(String key, String... values) throws Exception {
        final List<String> wanted = Arrays.asList(values);
        loop(() -> wanted.equals(column(key)), 20000);
        assertEquals(wanted, column(key));
    }

    /** Waits for the row whose value under key is value, and taps it. */
    protected Fragment tap(String key, String value) throws Exception {
        loop(() -> column(key).contains(value), 20000);
        List<Map<String, Object>> rows = rows();
        for (int i = 0; i < rows.size(); i++)
            if (value.equals(rows.get(i).get(key))) {
                list().performItemClick(null, i, i);
                return shown();
            }
        throw new AssertionError(value + " not in " + column(key));
    }

    protected <T extends Fragment> T shown(Class<T> type) {
        Fragment shown = shown();
        assertTrue(String.valueOf(shown), type.isInstance(shown));
        return type.cast(shown);
    }

    protected int drawable(String name) {
        return activity.getResources().getIdentifier(name, "drawable", activity.getPackageName());
    }
}
