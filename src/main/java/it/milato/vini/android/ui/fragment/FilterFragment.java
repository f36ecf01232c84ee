/*
 * Shows a dialog of checkbox rows for picking rating and price filters, kept as an eleven-slot
 * boolean array where slots 0–5 are rating levels and 6–10 are price bands. The caller sets the
 * array and row count with setFilter and a listener before the dialog is shown. onCreateView
 * builds the rows from that array. Each row tap flips one slot, asks the listener how many rows
 * the new filter yields, and refreshes the result text and the save button. Save hands the array
 * back through saveFilter, while cancel only closes the dialog.
 */
package it.milato.vini.android.ui.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import it.milato.vini.android.R;
import it.milato.vini.android.ui.adapter.CheckboxAdapter;
import it.milato.vini.android.ui.adapter.CheckboxObject;
import it.milato.vini.android.ui.adapter.SectionSimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class FilterFragment extends BaseDialogFragment implements AdapterView.OnItemClickListener, View.OnClickListener{
  /**
   * Map key for the row label; it is paired with CheckboxAdapter.CHECKBOX to bind each row to
   * option_title and option_selected.
   */
  private static String OPTION_KEY = "option_key";

  /**
   * Slot indexes into the filter array. They are also the reference stored in each row's
   * CheckboxObject, and the range loops in filterRatingEnabled and filterPriceEnabled rely on
   * ratings being 0–5 and prices 6–10.
   */
  public static final int RATING0 = 0;
  public static final int RATING1 = 1;
  public static final int RATING2 = 2;
  public static final int RATING3 = 3;
  public static final int RATING4 = 4;
  public static final int RATING5 = 5;

  public static final int PRICE0 = 6;
  public static final int PRICE1 = 7;
  public static final int PRICE2 = 8;
  public static final int PRICE3 = 9;
  public static final int PRICE4 = 10;

  /**
   * Rows backing the list, in display order: a rating section header, six rating rows, a price
   * section header, then five price rows. List positions index straight into it.
   */
  private ArrayList<HashMap<String, Object>> filterMap = new ArrayList<HashMap<String, Object>>();
  /**
   * The array given to setFilter is stored as is, so row taps change the caller's array in place
   * even before save is pressed.
   */
  private boolean[] filterArray;
  /**
   * Row count last reported for the current filter, shown in the result text.
   */
  private int currentRows = 0;

  public FilterFragment() {
  }

  /**
   * A null array becomes eleven false slots, one for each RATING and PRICE constant.
   */
  public void setFilter(boolean[] filterArray, int currentRows) {
    if(filterArray == null){
      this.filterArray = new boolean[]{false, false, false, false, false, false, false, false, false, false, false};
    }else{
      this.filterArray = filterArray;
    }
    this.currentRows = currentRows;
  }

  private OnFragmentInteractionListener mListener;
  public void setOnFragmentInteractionListener(OnFragmentInteractionListener listener){
    this.mListener = listener;
  }
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  @Override
  public void onStart() {
    super.onStart();

    // The count is shown only when at least one slot is set. onStart runs after onCreateView, so
    // getView is available here.
    if(filterEnabled(filterArray)){
      updateNumberOfRowsShown(currentRows);
    }
  }

  @Override
  public void onResume() {
    this.setAvoidOnResumeTracking(true);
    super.onResume();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    Log.d("MENU", "option item selected");
    View parentView = super.onCreateView(inflater, container, savedInstanceState);
    final TextView title = (TextView)parentView.findViewById(R.id.filter_title);
    title.setText(R.string.menu_filter);

    Button annulla = (Button)parentView.findViewById(R.id.btn_annulla);
    annulla.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        FilterFragment.this.getDialog().cancel();
      }
    });

    Button salva = (Button)parentView.findViewById(R.id.btn_salva);
    salva.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Passes the live array, so the listener receives every toggle made since the dialog
        // opened.
        FilterFragment.this.mListener.saveFilter(filterArray);
        FilterFragment.this.getDialog().cancel();
      }
    });

    // Rebuilt each time the view is created, so the checkbox states follow the current
    // filterArray.
    filterMap = initFilterMap();

    ListView listView = (ListView)parentView.findViewById(R.id.filter_list);
    String[] columns = new String[] { OPTION_KEY, CheckboxAdapter.CHECKBOX };
    int items[] = new int[] { R.id.option_title, R.id.option_selected };
    CheckboxAdapter adapter = new CheckboxAdapter(getActivity().getApplicationContext(), filterMap, R.layout.filter_list_item, columns, items);
    listView.setItemsCanFocus(true);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(this);

    return parentView;
  }

  HashMap<String, Object> recordForFilterMap(String title, int reference){
    HashMap<String, Object> map = new HashMap<String, Object>();
    map.put(OPTION_KEY, title);
    // The CheckboxObject carries the slot index, so a tapped row writes back to the right slot
    // regardless of its list position.
    map.put(CheckboxAdapter.CHECKBOX, new CheckboxObject(filterArray[reference], reference));
    return map;
  }

  ArrayList<HashMap<String, Object>> initFilterMap(){
    // Same default as setFilter, for when the view is built before setFilter was called.
    if(filterArray == null){
      this.filterArray = new boolean[]{false, false, false, false, false, false, false, false, false, false, false};
    }
    ArrayList<HashMap<String, Object>> tmpArray = new ArrayList<HashMap<String, Object>>();
    //Start secction head rating
    HashMap<String, Object> map = new HashMap<String, Object>();
    map.put(SectionSimpleAdapter.SECTION, this.getResources().getString(R.string.menu_rating_filter));
    tmpArray.add(map);

    //STELLE
    tmpArray.add(this.recordForFilterMap(this.getResources().getString(R.string.rating0), RATING0));
    tmpArray.add(this.recordForFilterMap(this.getResources().getString(R.string.rating1), RATING1));
    tmpArray.add(this.recordForFilterMap(this.getResources().getString(R.string.rating2), RATING2));
    tmpArray.add(this.recordForFilterMap(this.getResources().getString(R.string.rating3), RATING3));
    tmpArray.add(this.recordForFilterMap(this.getResources().getString(R.string.rating4), RATING4));
    tmpArray.add(this.recordForFilterMap(this.getResources().getString(R.string.rating5), RATING5));

    //Start secction head price
    HashMap<String, Object> map2 = new HashMap<String, Object>();
    map2.put(SectionSimpleAdapter.SECTION, this.getResources().getString(R.string.menu_price_filter));
    tmpArray.add(map2);

    //PRICE
    tmpArray.add(this.recordForFilterMap(this.getResources().getString(R.string.price0), PRICE0));
    tmpArray.add(this.recordForFilterMap(this.getResources().getString(R.string.price1), PRICE1));
    tmpArray.add(this.recordForFilterMap(this.getResources().getString(R.string.price2), PRICE2));
    tmpArray.add(this.recordForFilterMap(this.getResources().getString(R.string.price3), PRICE3));
    tmpArray.add(this.recordForFilterMap(this.getResources().getString(R.string.price4), PRICE4));

    return tmpArray;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    mListener = null;
  }

  public interface OnFragmentInteractionListener {
    public void saveFilter(boolean[] filter);
    public int onFilterStatusChanged(boolean[] filter);
  }

  @Override
  public void onClick(View v) {

  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
    // The position maps straight into filterMap. For example, position 8 is the first price row,
    // whose reference PRICE0 = 6 updates filterArray[6].
    HashMap<String, Object> map = filterMap.get(index);
    CheckboxObject obj = (CheckboxObject)map.get(CheckboxAdapter.CHECKBOX);
    obj.toggle();

    // The visible checkbox is set directly, so the tapped row updates without rebuilding the
    // adapter.
    CheckBox checkBox = (CheckBox) (view.findViewById(R.id.option_selected));
    checkBox.setChecked(obj.getChecked());
    map.put(CheckboxAdapter.CHECKBOX, obj);
    filterMap.set(index, map);
    filterArray[obj.getFilterReference()] = obj.getChecked();

    // Without a listener the array still changes, but the count, the save button and the result
    // text stay as they were.
    if(mListener != null){
      currentRows = mListener.onFilterStatusChanged(filterArray);
      Button save = (Button)getView().findViewById(R.id.btn_salva);
      // Save is disabled when the new filter matches no rows, so a filter with zero results cannot
      // be stored.
      save.setEnabled(currentRows > 0);
      updateNumberOfRowsShown(currentRows);
    }

  }

  private void updateNumberOfRowsShown(int number){
    String resultString;
    // When every slot is false the result text is cleared rather than showing a count.
    if(filterEnabled(filterArray)){
      resultString = number + " " + this.getResources().getString(R.string.filter_result);
    }else{
      resultString = "";
    }
    final TextView result_text = (TextView)getView().findViewById(R.id.result_text);
    result_text.setText(resultString);
  }

  /**
   * Returns true at the first set slot; an all-false or empty array gives false.
   */
  public boolean filterEnabled(boolean[] filterArray){
    int filters = filterArray.length;
    for(int i=0; i<filters;i++) {
      if (filterArray[i]) {
        return true;
      }
    }
    return false;
  }

  /**
   * Checks only slots 6–10. For example, an array with only slot 6 set gives true here and false
   * from filterRatingEnabled.
   */
  public boolean filterPriceEnabled(boolean[] filterArray){
    for(int i=PRICE0; i<=PRICE4;i++) {
      if (filterArray[i]) {
        return true;
      }
    }
    return false;
  }

  /**
   * Checks slots 0–5 inclusive.
   */
  public boolean filterRatingEnabled(boolean[] filterArray){
    for(int i=RATING0; i<=RATING5;i++) {
      if (filterArray[i]) {
        return true;
      }
    }
    return false;
  }

}
