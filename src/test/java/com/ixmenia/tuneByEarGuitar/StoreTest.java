/*
 * Tests the app's billing, interstitial-ad and record paths, using the in-memory database and the
 * InterstitialAd log to observe the results. Each test starts from Device.reset and then opens a
 * game screen at a chosen difficulty with Device.play. The store is chosen before play by binding
 * UnpaidBillingService, PaidStore or no store at all. Where no UI path reaches a branch,
 * MainActivity is driven through reflection: onActivityResult, the static interstitialAdsTimer and
 * the best-time fields. Results are read from shared preferences, the latest toast or dialog, the
 * ad log, and database values read back synchronously.
 */
package com.ixmenia.tuneByEarGuitar;

import static com.ixmenia.tuneByEarGuitar.Device.play;
import static com.ixmenia.tuneByEarGuitar.Device.prefs;
import static com.ixmenia.tuneByEarGuitar.Device.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.vending.billing.UnpaidBillingService;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Removing ads, purchases at start, interstitial ads and records. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    /** Test-only store that reports the remove-ads purchase as owned. */
    private static class PaidStore extends UnpaidBillingService {
        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            // The parent returns three empty ArrayLists, so appending one entry to each keeps
            // index 0 aligned across SKU, purchase JSON and signature.
            Bundle owned = super.getPurchases(apiVersion, packageName, type, continuationToken);
            owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").add(str(R.string.removeAdsSku));
            owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST").add("{\"productId\":\"remove_ads\"}");
            owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST").add("signature");
            return owned;
        }
    }

    @Before
    public void setUp() {
        // FirebaseDatabase keeps one tree for the whole process, so tests share it unless this
        // reset clears it.
        Device.reset();
    }

    /**
     * Walks the path from the root with child. The result is ready on return because this database
     * calls onDataChange inside addListenerForSingleValueEvent. The one-element array lets the
     * anonymous listener write a local. A missing node gives null, and an empty path gives the
     * whole root map.
     */
    private static Object read(String... path) {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
        for (String name : path) {
            ref = ref.child(name);
        }
        Object[] value = new Object[1];
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue(Object.class);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        return value[0];
    }

    private static View removeAdsButton(MainActivity main) {
        main.findViewById(R.id.menuButton).performClick();
        // This needs the menu click first; it reads the dialog that ShadowDialog recorded last.
        return ShadowDialog.getLatestDialog().findViewById(R.id.onMenuDialogRemoveAdsButton);
    }

    private static void closeMenu(MainActivity main) {
        main.findViewById(R.id.menuButton).performClick();
        ShadowDialog.getLatestDialog().dismiss();
        // Device.idle runs after the dismissal and before any test counts the ad log.
        Device.idle();
    }

    private static void purchaseResult(MainActivity main, Intent data) {
        // The protected method is called directly with request code 1001 and RESULT_OK, and only
        // the data intent varies.
        ReflectionHelpers.callInstanceMethod(main, "onActivityResult", ClassParameter.from(int.class, 1001),
                ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, data));
    }

    @Test
    public void removeAdsIsOfferedWhileAdsAreOnAndTheStoreAnswersItsBuyRequest() throws Exception {
        MainActivity main = play(R.string.easyForDifficultyArray);
        View button = removeAdsButton(main);
        assertEquals(View.VISIBLE, button.getVisibility());
        // The unpaid store answers with code 3, and the toast shows buyIntentResponseError3.
        button.performClick();
        assertEquals(str(R.string.buyIntentResponseError3), ShadowToast.getTextOfLatestToast());

        // With no store bound, a fresh game screen hides the button entirely (GONE), not just
        // disabled.
        Device.noStore();
        main = play(R.string.easyForDifficultyArray);
        assertEquals(View.GONE, removeAdsButton(main).getVisibility());
    }

    @Test
    public void aPurchaseResultRemovesAdsAndABadOneSaysSo() throws Exception {
        Device.signIn("player@example.com");
        MainActivity main = play(R.string.easyForDifficultyArray);

        // A null intent is reported as cancelled and non-JSON purchase data as failed. After both,
        // adsRemovedPurchase is still "false".
        purchaseResult(main, null);
        assertEquals(str(R.string.removeAdsCancelled), ShadowToast.getTextOfLatestToast());
        purchaseResult(main, new Intent().putExtra("INAPP_PURCHASE_DATA", "not json"));
        assertEquals(str(R.string.removeAdsFailed), ShadowToast.getTextOfLatestToast());
        assertEquals("false", prefs().getString("adsRemovedPurchase", null));

        purchaseResult(main, new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"remove_ads\"}"));

        assertEquals(str(R.string.removeAdsSuccess), ShadowToast.getTextOfLatestToast());
        assertEquals("true", prefs().getString("adsRemovedPurchase", null));
        assertEquals(true, read("inAppPurchase", "player", "removeAdsSku"));
        assertEquals(View.GONE, removeAdsButton(main).getVisibility());
    }

    @Test
    public void ownedPurchasesAtStartDecideWhetherAdsAreRemoved() throws Exception {
        Device.signIn("player@example.com");
        play(R.string.easyForDifficultyArray);
        assertEquals("false", prefs().getString("adsRemovedPurchase", null));
        assertNull(read("inAppPurchase", "player", "removeAdsSku"));

        // The first run's saved "false" is dropped so that only the paid store's answer decides
        // the second run.
        prefs().edit().remove("adsRemovedPurchase").commit();
        Device.bindStore(new PaidStore());
        MainActivity main = play(R.string.easyForDifficultyArray);

        assertEquals("true", prefs().getString("adsRemovedPurchase", null));
        assertEquals(true, read("inAppPurchase", "player", "removeAdsSku"));
        assertEquals(View.GONE, removeAdsButton(main).getVisibility());
    }

    @Test
    public void interstitialShowsAfterAMinuteOrOnTheSixthAttemptAndNeverOnceAdsAreRemoved() throws Exception {
        MainActivity main = play(R.string.easyForDifficultyArray);
        // Closes the menu six times. No interstitial appears for attempts 1 to 5, and exactly one
        // appears on the sixth.
        for (int attempt = 1; attempt <= 6; attempt++) {
            closeMenu(main);
            assertEquals(attempt == 6 ? 1 : 0, Device.log("InterstitialAd").size());
        }
        // Moving the timer 61000 ms into the past makes more than a minute seem to have passed, so
        // the seventh close shows a second ad.
        ReflectionHelpers.setStaticField(MainActivity.class, "interstitialAdsTimer", System.currentTimeMillis() - 61000);
        closeMenu(main);
        assertEquals(2, Device.log("InterstitialAd").size());

        Device.bindStore(new PaidStore());
        main = play(R.string.easyForDifficultyArray);
        // With the timer at 0 an ad would be due, yet the count stays 2 because the paid store
        // removed ads.
        ReflectionHelpers.setStaticField(MainActivity.class, "interstitialAdsTimer", 0L);
        closeMenu(main);
        assertEquals(2, Device.log("InterstitialAd").size());
    }

    @Test
    public void recordsGoToTheDatabaseAndALowerStoredTimeWinsOnResume() throws Exception {
        Device.signIn("player@example.com");
        // The database holds 40000 for Chuck Norris and 90000 for master, and prefs hold 50000 and
        // 80000. The lower of each pair is expected: 40000 from the database and 80000 from prefs.
        FirebaseDatabase.getInstance().getReference().child("userRecords").child("player")
                .child("chuckNorrisDifficulty").setValue(40000L);
        FirebaseDatabase.getInstance().getReference().child("userRecords").child("player")
                .child("masterDifficulty").setValue(90000L);
        prefs().edit().putLong("userInitRecordForChuck", 50000).putLong("userInitRecordForMaster", 80000).commit();
        MainActivity main = play(R.string.extremeForDifficultyArray);
        assertEquals(40000L, (long) ReflectionHelpers.getField(main, "bestChuckTime"));
        assertEquals(80000L, (long) ReflectionHelpers.getField(main, "bestMasterTime"));

        Device.tune(main);
        // The sleep puts measurable time between tuning and the check.
        Thread.sleep(150);
        Device.check(main);

        assertEquals(true, read("userDifficultyPassed", "player", str(R.string.extremeForDifficultyArray)));
        long time = (Long) read("userRecords", "player", "extremeDifficulty");
        // The time stored for extreme must match the record kept in prefs; 0 is the default if
        // that key is absent.
        assertEquals(prefs().getLong("userInitRecordForExtreme", 0), time);
    }

    @Test
    public void withoutTheAccountsGrantNothingIsWritten() throws Exception {
        MainActivity main = play(R.string.easyForDifficultyArray);
        Device.tune(main);
        Device.check(main);
        // Without signIn, the userDifficultyPassed node is not created at all.
        assertNull(read("userDifficultyPassed"));
    }
}
