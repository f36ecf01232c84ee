/*
 * Lists glossary entries from the database, grouped by ZSECTION, with ZNAME shown in each row.
 * onStart launches getDBData, which reads the cursor off the main thread through the hosting
 * DrawerActivity's DBHelper. Back on the main thread, it turns the cursor into mainList, binds the
 * adapter and closes the helper. A row tap opens the glossary item screen, passing the entry name
 * as the title and ZVALUE as the detail id.
 */
package it.milato.vini.android.ui.fragment;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import it.milato.vini.android.R;
import it.milato.vini.android.services.DBHelper;
import it.milato.vini.android.services.FragmentResolver;
import it.milato.vini.android.ui.activity.DrawerActivity;

import java.util.HashMap;

public class GlossaryFragment extends BaseListFragment{

  public GlossaryFragment() {
    // Column-to-view pairing for the base list adapter: ZNAME is bound to region_name in each
    // cell.
    this.from = new String[]{"ZNAME"};
    this.to = new int[]{R.id.region_name};
    this.cellLayout = R.layout.regione_list_item;
  }

  @Override
  public void onStart() {
    // The load is asynchronous, so the list is filled only after onStart has returned.
    new getDBData().execute();
    super.onStart();
  }

  protected Cursor getData() {
    // Any failure, including a host that is not a DrawerActivity, returns null without being
    // reported here.
    Cursor cursor = null;
    try{
      DrawerActivity activity = (DrawerActivity) getActivity();
      DBHelper dbHelper = activity.getDBHelper();
      dbHelper.open();
      cursor = dbHelper.getGlossary();
    }catch(Exception e){
    }
    return cursor;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View parentView = super.onCreateView(inflater, container, savedInstanceState);
    setHasOptionsMenu(true);
    return parentView;
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
    inflater.inflate(R.menu.menu_library, menu);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Any menu item closes the hosting activity
    this.getActivity().finish();
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id){
    super.onItemClick(parent, view, position, id);
    // Reads the entry behind the tapped row; its ZVALUE becomes the id_dettaglio argument of the
    // item screen.
    HashMap<String, Object> map = mainList.get(position);
    FragmentResolver resolver = new FragmentResolver();
    Bundle bundle = new Bundle();
    bundle.putString("fragment_title", (String) map.get("ZNAME"));
    bundle.putString("id_dettaglio", (String) map.get("ZVALUE"));
    BaseFragment fragment = (BaseFragment) (resolver.resolveForSection(FragmentResolver.GLOSSARIO_ITEM, bundle));
    pushFragment(fragment);
  }

  protected class getDBData extends AsyncTask<Void, String, Cursor>{
    @Override
    protected Cursor doInBackground(Void... voids) {
      return getData();
    }

    @Override
    protected void onPostExecute(Cursor cursor) {
      try{
        DrawerActivity context           = (DrawerActivity)getActivity();
        DBHelper       mDBHelper         = context.getDBHelper();
        // Each row map keeps name, value and _id, which onItemClick later reads back by key.
        String[]       keys              = new String[]{"ZNAME", "ZVALUE", "_id"};

        mainList                         = convertCursorToHashMapWithSection(cursor, "ZSECTION", keys);
        setListAdapter();
        // The helper opened in getData is closed only after the cursor has been read into
        // mainList.
        mDBHelper.close();
      }catch (Exception e){
        e.printStackTrace();
      }
    }
  }
}
