/*
 * Builds a plain-text ACTION_SEND intent that carries the subject and text as extras, then wraps
 * it in the system chooser so the user picks the app that does the sharing.
 */
package it.milato.vini.android.services;

import android.app.Activity;
import android.content.Intent;

public class ShareUtils {

    /**
     * A plain-text share wrapped in the system chooser under chooserTitle.
     */
    public static Intent getShareChooser(Activity activity, String subject, String text, String chooserTitle) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        return Intent.createChooser(sendIntent, chooserTitle);
    }
}
