package it.milato.vini.android.account;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.widget.ListView;

import it.milato.vini.android.AppTest;
import it.milato.vini.android.R;
import it.milato.vini.android.services.FragmentResolver;
import it.milato.vini.android.ui.activity.BaseActivity;
import it.milato.vini.android.ui.activity.DrawerActivity;
import it.milato.vini.android.ui.application.ViniApplication;

import static org.junit.Assert.assertTrue;

/**
 * Steps the account tests share: a guide opened as the newsstand opens it, a drawer entry or
 * section shown in it, a list row tapped.
 */
public abstract class GuideTest extends AppTest {

    /** Drawer index of the account entry in the 2020 and 2021 menus. */
    static final int ACCOUNT_2021 = 9;

    static ViniApplication app() {
        return ViniApplication.getInstance();
    }

    static <T extends Fragment> T await(final Activity activity, final Class<T> type) throws Exception {
        assertTrue(type.getSimpleName() + " not shown",
                loop(() -> shown(activity) != null && shown(activity).getClass() == type && shown(activity).isResumed(), 10000));
        return type.cast(shown(activity));
    }

    /** Taps a drawer entry (row 0 of the drawer list is its header). */
    static <T extends Fragment> T menu(DrawerActivity activity, int index, Class<T> type) throws Exception {
        tap((ListView) activity.findViewById(R.id.list_menu), index + 1);
        return await(activity, type);
    }

    static <T extends Fragment> T push(Activity activity, int section, Bundle args, Class<T> type) throws Exception {
        ((BaseActivity) activity).pushFragment(new FragmentResolver().resolveForSection(section, args));
        return await(activity, type);
    }

    static void tap(ListView list, int position) {
        list.performItemClick(null, position, 0);
    }

    static ListView list(Fragment fragment, int id) {
        return (ListView) fragment.getView().findViewById(id);
    }
}
