/*
 * Reads the device advertising ID from Google Play services in a background AsyncTask and passes
 * it to a listener on the main thread. The listener is read only when the result arrives, so
 * setListener must run before then, and any failure ends with no callback at all.
 */
package it.milato.vini.android.services;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class GoogleAdIdTask {
    private Context mContext;
    private GoogleAdIdListener mListener;

    public interface GoogleAdIdListener {
        void onReceive(String advertisingId);
    }

    public void setListener(GoogleAdIdListener listener) {
        this.mListener = listener;
    }

    public void getGoogleAdId(Context context) {
        mContext = context;
        new RequestTask().execute();
    }

    class RequestTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            String advertisingId = null;
            AdvertisingIdClient.Info adInfo = null;
            try {
                // Play services and I/O failures are only logged, which leaves adInfo null.
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                // With adInfo null, getId throws NullPointerException, which is caught so the task
                // returns null.
                advertisingId = adInfo.getId();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            return advertisingId;
        }

        @Override
        protected void onPostExecute(String response) {
            // A null ID is never delivered, so the listener only ever receives a real value.
            if (mListener != null && response != null) {
                mListener.onReceive(response);
            }
        }
    }
}
