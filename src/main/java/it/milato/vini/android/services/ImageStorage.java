package it.milato.vini.android.services;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageStorage {

    /**
     * Copies the picture at source into the app's private "images" folder under name, replacing a
     * file of that name. Returns the copy's file Uri, or source itself when the copy fails.
     */
    public static Uri saveToInternalSorage(Activity activity, Uri source, String name) {
        File directory = activity.getDir("images", Context.MODE_PRIVATE);
        File file = new File(directory, name);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = activity.getContentResolver().openInputStream(source);
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return source;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return Uri.fromFile(file);
    }
}
