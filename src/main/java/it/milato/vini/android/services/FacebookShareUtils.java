/*
 * Posts a status update through FacebookConnector, passing the caption, description and app name
 * as parameters. A picture is added only when the given URL is non-null and contains "http".
 */
package it.milato.vini.android.services;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import it.milato.vini.android.R;
import it.milato.vini.android.services.share_facebook.FacebookConnector;

public class FacebookShareUtils{




    /**
     * The context is cast to Activity, so passing any other kind of Context throws
     * ClassCastException.
     */
    public static void shareOnFacebook(Context context, String description, String caption, String urlToShare) {

        FacebookConnector facebook = new FacebookConnector((Activity) context);

        Bundle params = new Bundle();
        params.putString("caption", caption);
        params.putString("link", caption);
        params.putString("description", description);
        params.putString("name", context.getString(R.string.app_name));

        if(urlToShare!= null && urlToShare.contains("http"))
            params.putString("picture", urlToShare);

        facebook.updateStatus(params);

    }





}
