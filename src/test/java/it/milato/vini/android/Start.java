/*
 * Boots whichever activity the manifest launches, not a named one, and reports what it shows, so a
 * run can be inspected without a device. The launcher class comes from the package's launch
 * intent. The looper then runs for the start.millis system property, or 5000 ms when that is
 * unset, before the decor view is drawn into a bitmap using native graphics.
 */
package it.milato.vini.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: Robolectric hosts the app. It opens the manifest's launcher activity, lets the main
 * looper run for a while, writes a screenshot to target/screenshot.png and prints the texts shown.
 * Run it with: bash stubs/server/run.sh mvn -B test -Pstart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // A condition that is never true makes loop use the whole time, so posted work and replies
        // arrive before the capture.
        AppTest.loop(() -> false, Long.getLong("start.millis", 5000));

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size after setup and the idle loop.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
        System.out.println("Title: " + activity.getTitle());
        printTexts(screen);
    }

    private static void printTexts(View view) {
        // Hidden views and everything under them are skipped; isShown also checks every ancestor.
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("Text: " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
