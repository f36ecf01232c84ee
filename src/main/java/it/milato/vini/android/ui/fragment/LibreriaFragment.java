/*
 * Shows the products available to the user as a library list, with an account row and a one-off
 * expiry alert. The list comes from apnManager.getAvailableProducts, both on the first load and
 * when updated products are reported. Each refresh also updates the account label and may warn
 * that a promotion is ending. Tapping an available product sets or clears the application's user
 * context, records an open event, stores the selected guide and starts DrawerActivity on it.
 * Tapping an unavailable one records a paywall event and pushes a paywall screen.
 */
package it.milato.vini.android.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import it.milato.vini.android.R;
import it.milato.vini.android.apnmanager.ProductObj;
import it.milato.vini.android.services.FragmentResolver;
import it.milato.vini.android.trackers.TrackerManager;
import it.milato.vini.android.ui.activity.DrawerActivity;
import it.milato.vini.android.ui.application.ViniApplication;

import java.util.ArrayList;
import java.util.HashMap;

public class LibreriaFragment extends BaseEdicolaFragment {

  public LibreriaFragment(){
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // The cell layout is set before super.onCreateView so the base class builds the list with it.
    this.cellLayout = R.layout.edicola_list_item;
    View parentView = super.onCreateView(inflater, container, savedInstanceState);
    ListView productsList = (ListView)parentView.findViewById(R.id.productsList);
    productsList.setOnItemClickListener(this);
    LinearLayout accediLayout = (LinearLayout) parentView.findViewById(R.id.accediLayout);
    // The account row may be absent from the layout, so its listener is attached only when it
    // exists.
    if(accediLayout != null){
      accediLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          Log.d("URL",apnManager.getProfileUrl());
          FragmentResolver resolver = new FragmentResolver();
          Bundle bundle = new Bundle();
          bundle.putString("url", apnManager.getProfileUrl());
          bundle.putString("fragment_title", getResources().getString(R.string.account_profilo));
          BaseFragment fragment = (BaseFragment) (resolver.resolveForSection(FragmentResolver.PROFILO, bundle));
          pushFragment(fragment);
        }
      });
    }

    return parentView;
  }

  @Override
  protected void updateProductsList(){
    super.updateProductsList();
    final TextView accediLabel = (TextView)getView().findViewById(R.id.accediLabel);
    if(accediLabel != null){
      // Shows the profile id when the user is logged in, otherwise the sign-in prompt.
      accediLabel.setText(apnManager.getProfileId() != null ? apnManager.getProfileId() : this.getResources().getString(R.string.accedi_registrati));
    }
    // The expiry check runs only while the application flag allows it and at least one product is
    // listed.
    if( ((ViniApplication)getActivity().getApplication()).showTimeToExpire() && availableProductsList.size() > 0 ){
      Log.d("AVAIL","TRY TO SHOW ALERT");
      ProductObj current = apnManager.productsListHasExpiration();
      if(current != null){
        Log.d("AVAIL",current.getDaysToEndPromo()+"");

        ((ViniApplication)getActivity().getApplication()).setShownTimeToExpire(false);
        new AlertDialog.Builder(this.getActivity())
            .setTitle(this.getResources().getString(R.string.alert_edicola_title))
            .setMessage(this.getAlertMessage(current.getDaysToEndPromo(), current.getDescription()))
            .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
              }
            })
            .setIcon(android.R.drawable.ic_dialog_alert)
            .show();
      }
    }
  }

  /**
   * Chooses the text by days left: above 1 uses the plural day word, exactly 1 the singular, and 0
   * the last-day text. For example, days = 3 gives the start message, the plural word, 3, the end
   * message and the description. Negative days leave the message empty.
   */
  private String getAlertMessage(int days, String description){
    String message = "";

    if(days > 1){
      message = this.getResources().getString(R.string.alert_edicola_start_message) + " " + this.getResources().getString(R.string.giorni) + " " + days + " " + this.getResources().getString(R.string.alert_edicola_end_message) + " " + description;
    }
    if(days == 1){
      message = this.getResources().getString(R.string.alert_edicola_start_message) + " " + this.getResources().getString(R.string.giorno) + " " + days + " " + this.getResources().getString(R.string.alert_edicola_end_message) + " " + description;
    }
    if(days == 0){
      message = this.getResources().getString(R.string.alert_edicola_last_day) + " " + description;
    }

    return message;
  }

  @Override
  public void updatedAvailableProducts(ArrayList<HashMap<String, Object>> availableProductsList) {
    // The list passed in is not used; the products are read again from apnManager.
    this.availableProductsList = apnManager.getAvailableProducts();
    updateProductsList();
  }

  @Override
  protected void getProductList() {
    this.availableProductsList = apnManager.getAvailableProducts();
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    // Positions index straight into availableProductsList. The product id is used as the database
    // name, the tracked event id and the selected guide.
    HashMap<String, Object> map = this.availableProductsList.get(i);
    Log.d("DB",map.toString());
    String db = (String)map.get("id");
    Log.d("DB",db);
    // The map's available flag decides between opening the guide and showing the paywall.
    if((Boolean)map.get("available")){
      // A user context is set only for a logged-in user who has bought this product; every other
      // case closes it.
      if(apnManager.getProfileId() != null){
        String id = (String)map.get("id");
        if(apnManager.productIsPurchased(id)){
          ((ViniApplication)getActivity().getApplication()).setContext(apnManager.getProfileId(), db);
        }
        else{
          ((ViniApplication)getActivity().getApplication()).closeContext();
        }
      }
      else{
        ((ViniApplication)getActivity().getApplication()).closeContext();
      }
      // When the host is itself a DrawerActivity it is finished before the new one starts, so the
      // two do not stack.
      if(this.getActivity().getClass().equals(DrawerActivity.class)){
        this.getActivity().finish();
      }
      ViniApplication app = (ViniApplication)getActivity().getApplication();
      trackEvent(db, TrackerManager.TrackerEventTypes.OPEN);
      app.setSelectedGuide((String)map.get("id"));
      Intent mainIntent;
      // The new activity receives the product id under the db extra.
      mainIntent = new Intent(this.getActivity(), DrawerActivity.class);
      mainIntent.putExtra("db", db);
      startActivity(mainIntent);
    }else{
      Log.d("URL", apnManager.getPayWallUrl((String)map.get("id")));
      trackEvent(db, TrackerManager.TrackerEventTypes.PAYWALL);
      FragmentResolver resolver = new FragmentResolver();
      Bundle bundle = new Bundle();
      bundle.putString("url", apnManager.getPayWallUrl((String)map.get("id")));
      bundle.putString("fragment_title", this.getResources().getString(R.string.paywall_title));
      BaseFragment fragment = (BaseFragment) (resolver.resolveForSection(FragmentResolver.PAYWALL, bundle));
      pushFragment(fragment);
    }
  }

}
