/*
 * Runs the app's first three screens in one Robolectric run, in landscape and with native graphics
 * so that views really draw into bitmaps. The screens are chained in order: each activity is built
 * from the intent that Device.waitForStart returns for the screen before it. The selection screen
 * is left only by clicking Next. After each screen is set up, its window is written to a PNG and
 * its visible texts are printed. The run ends with the six string statuses of the fretboard.
 */
package com.ixmenia.tuneByEarGuitar;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.vending.billing.UnpaidBillingService;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, run by the README's start command and not by the tests. It plays the device's
 * part: it hands the billing stand-in to bindService, launches SplashScreenActivity from the
 * launcher, waits out the splash, opens the SelectActivity it started and presses Next, then opens
 * the MainActivity that Next started. Each screen is saved as a PNG under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "land")
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = Device.app();
        // The store is bound before any activity is built, so the app's billing connection made
        // during setup is answered by this binder. The binder lists no purchases and answers a buy
        // request with RESPONSE_CODE 3.
        Device.bindStore(new UnpaidBillingService());

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, SplashScreenActivity.class);
        // Robolectric's setup() drives create, start, resume and visible. Making the activity
        // visible attaches the window, which gives the decor view a size for save to draw.
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        save(splash, "splash.png");
        // The cast assumes the first child of the content root is a TextView; any other view there
        // throws ClassCastException.
        System.out.println("Splash screen: " + ((TextView) ((ViewGroup) splash.findViewById(android.R.id.content))
                .getChildAt(0)).getText());

        // Building from the returned intent hands SelectActivity whatever extras the splash put on
        // it.
        Activity select = Robolectric.buildActivity(SelectActivity.class, Device.waitForStart(splash)).setup().get();
        Device.idle();
        save(select, "select.png");
        System.out.println("Selection screen: mode " + selected(select, R.id.gameModeSpinner)
                + ", guitar " + selected(select, R.id.instrumentTypeSpinner)
                + ", difficulty " + selected(select, R.id.difficultySpinner)
                + ", tuning " + selected(select, R.id.tuningSpinner));
        // This click is what starts MainActivity, so waitForStart(select) below depends on it.
        select.findViewById(R.id.nextButton).performClick();

        Activity main = Robolectric.buildActivity(MainActivity.class, Device.waitForStart(select)).setup().get();
        Device.idle();
        save(main, "fretboard.png");
        StringBuilder statuses = new StringBuilder();
        // There is one id per guitar string. Index i is printed as string i + 1, and a status that
        // is GONE or INVISIBLE is marked hidden.
        int[] ids = {R.id.status1, R.id.status2, R.id.status3, R.id.status4, R.id.status5, R.id.status6};
        for (int i = 0; i < ids.length; i++) {
            TextView status = main.findViewById(ids[i]);
            statuses.append(" string ").append(i + 1).append(": '").append(status.getText()).append("'")
                    .append(status.getVisibility() == View.VISIBLE ? "" : " (hidden)");
        }
        System.out.println("Fretboard: " + ((TextView) main.findViewById(R.id.invisible_upper)).getText());
        System.out.println("Statuses:" + statuses);
    }

    private static String selected(Activity activity, int spinnerId) {
        // String.valueOf turns a spinner with no selected item into the text "null" instead of
        // throwing.
        return String.valueOf(((Spinner) activity.findViewById(spinnerId)).getSelectedItem());
    }

    private static void save(Activity activity, String name) throws Exception {
        View view = activity.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so this works only after layout has run on
        // a visible window.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws
        // FileNotFoundException. The PNG format ignores the quality value 100.
        try (FileOutputStream out = new FileOutputStream("target/" + name)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/" + name);
    }
}
