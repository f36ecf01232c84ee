/*
 * Narrows the inherited winery list to wineries that have stars, reading the search field on each
 * load.
 */
package it.milato.vini.android.ui.fragment;

import android.database.Cursor;
import android.widget.EditText;

import it.milato.vini.android.R;
import it.milato.vini.android.services.DBHelper;
import it.milato.vini.android.ui.activity.DrawerActivity;

public class AllStarsFragment extends AllWineryFragment {

    @Override
    protected Cursor getData() {

        Cursor cursor = null;

        try {
            // Inside the try, so a view already gone leaves the cursor null.
            EditText textField = (EditText) getView().findViewById(R.id.search);
            DBHelper dbHelper = ((DrawerActivity) getActivity()).getDBHelper();
            dbHelper.open();

            // A search text of "Ca" runs the name-filtered stars query, while an empty field
            // returns every winery with stars.
            if (textField.getText().toString().length() > 0) {
                cursor = dbHelper.getAllWineryWithStarsWithName(textField.getText().toString());
            } else {
                cursor = dbHelper.getAllWineryWithStars();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return cursor;
    }
}
