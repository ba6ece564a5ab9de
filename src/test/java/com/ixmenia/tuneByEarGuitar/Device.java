package com.ixmenia.tuneByEarGuitar;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.android.vending.billing.UnpaidBillingService;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test helper that plays the device's part (the store's billing binder, a Google account, the
 * player's touches) and reads what the app sent to the MIDI stand-in.
 */
final class Device {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static String str(int id) {
        return app().getString(id);
    }

    static SharedPreferences prefs() {
        return app().getSharedPreferences(MainActivity.PREFS_NAME, 0);
    }

    /** Hands this binder to the app's bindService, as the store's billing service. */
    static void bindStore(IBinder binder) {
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), binder);
    }

    /** A device without the store: bindService fails. */
    static void noStore() {
        shadowOf(app()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
    }

    static void signIn(String email) {
        shadowOf(app()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        shadowOf(AccountManager.get(app())).addAccount(new Account(email, "com.google"));
    }

    /**
     * A device with the store's unpaid billing service, and nothing left in static state by
     * earlier tests: ads, counters and the database's tree.
     */
    static void reset() {
        bindStore(new UnpaidBillingService());
        ReflectionHelpers.setStaticField(MainActivity.class, "adsRemoved", false);
        ReflectionHelpers.setStaticField(MainActivity.class, "interstitialAdsCounter", 0);
        ReflectionHelpers.<Map<?, ?>>getField(FirebaseDatabase.getInstance(), "root").clear();
        ShadowLog.clear();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits, in real time as the splash's Timer runs, for the activity to start another. */
    static Intent waitForStart(Activity from) throws InterruptedException {
        Intent next = null;
        for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end; ) {
            idle();
            next = shadowOf(from).getNextStartedActivity();
            if (next == null) {
                Thread.sleep(50);
            }
        }
        assertNotNull(from.getClass().getSimpleName() + " started no screen", next);
        return next;
    }

    /** Saves these choices as SelectActivity keeps them, opens it and presses Next. */
    static Intent next(String mode, String type, String difficulty, String tuning) throws InterruptedException {
        prefs().edit().putString("userInitMode", mode).putString("userInitInstrumentType", type)
                .putString("userInitDifficulty", difficulty).putString("userInitTuning", tuning).commit();
        SelectActivity select = Robolectric.buildActivity(SelectActivity.class).setup().get();
        select.findViewById(R.id.nextButton).performClick();
        return waitForStart(select);
    }

    /** A fretboard round started the way SelectActivity starts it. */
    static MainActivity play(String mode, String type, String difficulty, String tuning) throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next(mode, type, difficulty, tuning))
                .setup().get();
        idle();
        return main;
    }

    static MainActivity play(int difficulty) throws InterruptedException {
        return play(str(R.string.tuneByEarTrainerForModeArray), str(R.string.nylonStringForGuitarArray),
                str(difficulty), str(R.string.standardForTuningArray));
    }

    /** The messages logged under this tag since the log was cleared. */
    static List<String> log(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** The MIDI messages the app wrote since the log was cleared, in hex, e.g. "E5 00 40". */
    static List<String> midi() {
        List<String> sent = log("MidiDriver");
        sent.removeIf(message -> message.equals("start") || message.equals("stop"));
        return sent;
    }

    static void touch(View view, int action, float x) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, 10, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static final int[] HEAD = {R.id.machineHead1, R.id.machineHead2, R.id.machineHead3,
            R.id.machineHead4, R.id.machineHead5, R.id.machineHead6};

    static View head(MainActivity main, int string) {
        return main.findViewById(HEAD[string - 1]);
    }

    static int bend(int string) {
        return MainActivity.midiInstrument.getCurrentBNoteString(string).getBendValue();
    }

    /** Presses a machine head and drags it sideways by this many bend steps. */
    static void drag(MainActivity main, int string, int steps) {
        double step = ReflectionHelpers.getField(main, "bendTrigger");
        touch(head(main, string), MotionEvent.ACTION_DOWN, 1000);
        touch(head(main, string), MotionEvent.ACTION_MOVE, (float) (1000 + steps * step));
        touch(head(main, string), MotionEvent.ACTION_UP, (float) (1000 + steps * step));
    }

    /** Tunes every detuned string by ear, dragging its machine head back to the centre. */
    static void tune(MainActivity main) {
        for (int string = 1; string <= 6; string++) {
            int steps = Math.round((8192 - bend(string)) / 20f);
            if (Math.abs(steps) > 1) {
                drag(main, string, steps);
            }
        }
    }

    static void check(MainActivity main) {
        touch(main.findViewById(R.id.checkButton), MotionEvent.ACTION_DOWN, 10);
        touch(main.findViewById(R.id.checkButton), MotionEvent.ACTION_UP, 10);
    }
}
