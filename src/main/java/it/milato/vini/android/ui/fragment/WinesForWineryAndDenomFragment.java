package it.milato.vini.android.ui.fragment;

import android.database.Cursor;

import it.milato.vini.android.services.DBHelper;
import it.milato.vini.android.ui.activity.DrawerActivity;

import java.util.HashMap;

/**
 * The wines of one winery in one denomination, from the "id_winery" and "id_denomination"
 * arguments. A tap opens the wine.
 */
public class WinesForWineryAndDenomFragment extends BestsFragment {

    public WinesForWineryAndDenomFragment() {
        searchKeys = new String[]{"ZNAME", "_id", "ZVALUE", "ZWINERY", "ZCATEGORY", "ZDENOMINATION", "ZDETAIL"};
        hasOptionMenu = false;
    }

    @Override
    protected HashMap<String, Object> getHeaderMap() {
        // No header row, so list positions match mainList.
        return null;
    }

    @Override
    protected HashMap<String, Object> nameValueConstruction(HashMap<String, Object> record) {
        // A wine without its own name is shown by its denomination.
        if ("".equals(record.get("ZNAME"))) {
            record.put("ZNAME", record.get("ZDENOMINATION"));
        }
        return record;
    }

    @Override
    protected Cursor getData() {
        Cursor cursor = null;
        try {
            DBHelper helper = ((DrawerActivity) getActivity()).getDBHelper();
            helper.open();
            cursor = helper.getWinesWithWineryAndDenomination(
                    getArguments().getString(ID_WINERY), getArguments().getString(ID_DENOMINATION));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return cursor;
    }
}
