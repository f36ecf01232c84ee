/*
 * Shows the outsider wines, reusing BestsFragment's list behaviour with its own header text and
 * database query. The header row at position 0 switches between a fixed and a content-wrapping
 * height. Each switch removes the old header from mainList and rebuilds the adapter. Taps on any
 * other row go to the base class.
 */
package it.milato.vini.android.ui.fragment;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import it.milato.vini.android.R;
import it.milato.vini.android.services.DBHelper;
import it.milato.vini.android.ui.activity.DrawerActivity;
import it.milato.vini.android.ui.adapter.SectionSimpleAdapter;

import java.util.HashMap;

public class OutsidersFragment extends BestsFragment {

  /**
   * Header state: false gives the fixed list_header_height, true lets the header wrap its content.
   */
  private boolean headerSelected = false;

  public final static int HEADER_INDEX = 0;

  public OutsidersFragment() {
    this.header_id = R.string.header_outsiders;
  }

  protected HashMap<String, Object> getHeaderMap() {
    HashMap<String, Object> header = super.getHeaderMap();
    // Otherwise the fixed header height is rounded to whole pixels.
    header.put(SectionSimpleAdapter.ZOOMING, headerSelected? ViewGroup.LayoutParams.WRAP_CONTENT : Math.round(getResources().getDimension(R.dimen.list_header_height)));
    return header;
  }

  protected Cursor getData() {
    Cursor cursor = null;
    try{
      DrawerActivity activity = (DrawerActivity)getActivity();
      DBHelper dbHelper = activity.getDBHelper();
      dbHelper.open();
      // Any failure, including a host that is not a DrawerActivity, returns null without being
      // reported here.
      cursor = dbHelper.getOutsidersWines();
    }catch(Exception e){
    }
    return cursor;
  }

  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Tapping the header toggles its expanded state and rebuilds the list
    if (position == HEADER_INDEX)  {
      headerSelected = !headerSelected;
      mainList.remove(HEADER_INDEX);
      setListAdapter();

    } else {
      super.onItemClick(parent, view, position, id);
    }
  }
}
