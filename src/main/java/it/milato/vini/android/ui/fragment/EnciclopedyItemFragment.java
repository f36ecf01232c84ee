/*
 * Shows one encyclopedia entry by copying the optional title, content, caption and icon arguments
 * into the views of the root layout built by the superclass, then derives the tracking content_id
 * from the title. Each view is filled only when its argument key is present, so missing keys leave
 * the layout's defaults.
 */
package it.milato.vini.android.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import it.milato.vini.android.R;
import it.milato.vini.android.trackers.TrackerManager;
import it.milato.vini.android.ui.activity.DrawerActivity;

public class EnciclopedyItemFragment extends BaseFragment{

    /**
     * Argument keys a caller puts in the Bundle; the title key "fragment_title" is read as a bare
     * literal instead.
     */
    public final static String CAPTION = "id_caption";
    public final static String DETAIL = "id_dettaglio";
    public final static String ICON = "id_icon";
    public final static String TRACKING_PREFIX = "tracking_prefix";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        setHasOptionsMenu(false);
        if(getArguments().get("fragment_title") != null) {
            TextView fragmentTitle = (TextView) rootView.findViewById(R.id.title);
            fragmentTitle.setText(getArguments().getString("fragment_title"));
        }
        if(getArguments().get(DETAIL) != null) {
            ((TextView)rootView.findViewById(R.id.content)).setText(getArguments().getString(DETAIL));
        }
        if(getArguments().get(CAPTION) != null) {
            ((TextView)rootView.findViewById(R.id.caption)).setText(getArguments().getString(CAPTION));
        }
        if(getArguments().get(ICON) != null) {
            ImageView iconView = (ImageView) rootView.findViewById(R.id.icon);
            // The stored icon is a file name, so the extension is removed before lookup, e.g.
            // "uva.png" becomes "uva"; the cast on the next line requires the host activity to be
            // a DrawerActivity.
            String iconName = getArguments().getString(ICON).replace(".png","");
            iconView.setImageResource(((DrawerActivity)getActivity()).resolveResourceWithName(iconName));
        }
        String prefix = "";
        // The prefix gets a trailing underscore only when the key exists, so without it the id has
        // no separator at all.
        if(getArguments().containsKey(TRACKING_PREFIX)) {
            prefix = getArguments().getString(TRACKING_PREFIX) + "_";
        }
        String fragmentTitle = getArguments().getString("fragment_title");
        // In the glossary section no split is done, so the fallback branch below runs; elsewhere
        // split always gives at least one element and the last word is used.
        String[] classes = section_id.equals(TrackerManager.TrackerSections.glossario) ? new String[]{} : fragmentTitle.split(" ");
        // Example: prefix "x", title "Vino Rosso" outside the glossary gives "x_rosso"; in the
        // glossary it gives "x_vino-rosso", with apostrophes removed.
        content_id = prefix+(classes.length > 0 ? classes[classes.length-1] : fragmentTitle.replace(" ","-").replace("'","")).toLowerCase();
        return rootView;
    }
}
