package com.ixmenia.tuneByEarGuitar;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.ixmenia.tuneByEarGuitar.midi.FretPosition;
import com.ixmenia.tuneByEarGuitar.midi.MidiInstrument;
import com.ixmenia.tuneByEarGuitar.midi.PitchBendNote;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.billthefarmer.mididriver.MidiDriver;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main tuning screen: six machine heads whose images turn on touch, per-string tuning status
 * texts, and a menu with a new game, help and remove-ads purchase.
 *
 * Screen for a six-channel MIDI fretboard. Each string is sent on its own channel so it can be
 * bent, silenced and reprogrammed independently.
 *
 * This class is the touch listener for the fret views and the item-selection listener. It also
 * receives the MIDI driver start callback.
 *
 * Activity that turns touches on the machine heads into MIDI pitch bends and notes, one MIDI
 * channel per string number.
 */
public class MainActivity extends AppCompatActivity implements View.OnTouchListener, AdapterView.OnItemSelectedListener,
        MidiDriver.OnMidiStartListener {

    /**
     * Name of the private preferences file. reloadUserSharedPreferences and every save method open
     * the file by repeating this same literal, so renaming it means changing each of those calls
     * as well as this constant.
     */
    public static final String PREFS_NAME = "TuneByEarSharedPrefsFile";
    private static final String TAG = "MainActivityUpdated";

    /**
     * Preference keys for saved progress. The load and save methods mostly spell the same values
     * as literals; only CHORD_CHOICE_INIT_KEY is read through its constant. Each key string must
     * therefore stay identical in both places, or saved records and unlocked levels read back as
     * their defaults.
     */
    private static final String MAX_DIFFICULTY_PASSED_INIT_KEY = "userMaxDifficultyPassed";
    static final String CHORD_MODE_INIT_KEY = "userInitChordMode";
    static final String CHORD_CHOICE_INIT_KEY = "userInitChordChoice";
    private static final String REMOVE_ADS_KEY = "adsRemovedPurchase";
    private static final String NEW_RECORD_FOR_VERY_EASY_KEY = "userInitRecordForVeryEasy";
    private static final String NEW_RECORD_FOR_EASY_KEY = "userInitRecordForEasy";
    private static final String NEW_RECORD_FOR_MEDIUM_KEY = "userInitRecordForMedium";
    private static final String NEW_RECORD_FOR_HARD_KEY = "userInitRecordForHard";
    private static final String NEW_RECORD_FOR_EXTREME_KEY = "userInitRecordForExtreme";
    private static final String NEW_RECORD_FOR_CHUCK_KEY = "userInitRecordForChuck";
    private static final String NEW_RECORD_FOR_MASTER_KEY = "userInitRecordForMaster";
    private static final String NEW_RECORD_FOR_ASIAN_KEY = "userInitRecordForAsian";
    private static final String NEW_RECORD_FOR_GOD_KEY = "userInitRecordForGod";

    private static final int DURATION_FARMER_MIDI_DRIVER = 3000;
    /**
     * Milliseconds allowed for a double tap on a machine head. doubleClickStartTime is reset on
     * every ACTION_DOWN, so MachineHeadTouchListener actually measures from the second press to
     * its release, not the gap between the two taps.
     */
    static final int MAX_DOUBLE_CLICK_DURATION = 250;

    /*Status colors*/
    private static final int GREEN_COLOR_INT = -16711936;
    /**
     * Each status colour is both what a string's label shows and the tuning state itself.
     * ratioToColor picks one, and getStatusOk and worstColor later read the labels' current text
     * colour and compare it with these values, so changing a colour here also changes the check
     * result.
     */
    private static final int RED_COLOR_INT = -65536;
    private static final int YELLOW_COLOR_INT = -256;
    private static final int YELLOW_GREEN_COLOR_INT = Color.rgb(173, 255, 47);
    private static final int ORANGE_COLOR_INT = Color.rgb(255, 165, 0);
    private static final int BROWN_COLOR_INT = Color.rgb(180, 35, 35);

    /*Pitch bend values*/
    static final int maxHighBend = 16383;
    /**
     * Pitch-bend values use the 14-bit MIDI range: 0 to 16383, with 8192 meaning no bend.
     * updateBendOnChannel clamps to these bounds before encoding. The figure of 40.96 units per
     * cent comes from 8192 units over 200 cents, the usual two-semitone bend range, and is used
     * only to log the distance in cents.
     */
    static final int minLowBend = 0;
    static final int nobend = 8192;
    static final double oneCent = 40.96;
    /**
     * Bend units added per drag step at each sensitivity; setSensitivity copies one up/down pair
     * into sensePos and senseNeg. The drag handler multiplies only sensePos by a signed step
     * count, so the sign of the drag decides the direction.
     */
    static final int quarterCentOfHalfstepDown = -10;
    static final int quarterCentOfHalfstepUp = 5;
    static final int halfCentOfHalfstepDown = -20;
    static final int halfCentOfHalfstepUp = 20;
    static final int oneCentOfHalfstepDown = -40;
    static final int oneCentOfHalfstepUp = 40;
    static final int twoCentOfHalfstepUp = 80;
    /**
     * Milliseconds the chord sweep sleeps after each string, so six strings hold the calling
     * thread for about 660 ms.
     */
    private static final int sweepCadence = 110;

    /*Tuning status triggers*/
    private static final double greenTriggerDown = 0.98;
    /**
     * Open bounds used by ratioToColor. A ratio strictly inside 0.98..1.02 is green, then
     * 0.95..1.05 yellow-green, 0.9..1.1 yellow, 0.8..1.2 orange and 0.75..1.25 red; anything else
     * is brown. A value exactly on a bound, such as 1.02, drops to the next, wider band.
     */
    private static final double greenTriggerUp = 1.02;
    private static final double yellowGreenTriggerDown = 0.95;
    private static final double yellowGreenTriggerUp = 1.05;
    private static final double yellowTriggerDown = 0.9;
    private static final double yellowTriggerUp = 1.1;
    private static final double orangeTriggerDown = 0.8;
    private static final double orangeTriggerUp = 1.2;
    private static final double redTriggerDown = 0.75;
    private static final double redTriggerUp = 1.25;

    /**
     * Static drag settings written by setSensitivity. Because they are static, a new activity
     * instance sees the previous values until its own onCreate calls setSensitivity again.
     */
    private static int sensitivity;
    private static int sensePos;
    private static int senseNeg;

    /**
     * Shared instrument model built in onCreate from the tuning. It holds each string's expected
     * and current PitchBendNote and the reference string, and both touch handlers and
     * updateStatusForString read it.
     */
    public static MidiInstrument midiInstrument;
    /**
     * Fret to play on each string while chord mode is on, indexed by string number minus one.
     * onCreate sizes it to the tuning and zeroes it. setChordOffsetForCurrentChord then replaces
     * it with the array stored in guitarChordSystemMap itself, or with null when the chord text is
     * not a key.
     */
    public static int[] currentChordOffset;
    /**
     * Maps a chord name to a fret per string; initChordSchemes fills it from the chord-names
     * resource.
     */
    private static HashMap<String, int[]> guitarChordSystemMap = null;
    private static HashMap<String, int[]> bassChordSystemMap = null;
    private static HashMap<String, int[]> bassVChordSystemMap = null;
    /**
     * One fade per string. All frets on the same string share one animation, so starting it on a
     * new fret restarts that string's fade while the other strings keep fading independently.
     */
    AlphaAnimation alphaAnimation1;
    AlphaAnimation alphaAnimation2;
    AlphaAnimation alphaAnimation3;
    AlphaAnimation alphaAnimation4;
    AlphaAnimation alphaAnimation5;
    AlphaAnimation alphaAnimation6;
    /**
     * ht and wt are read only by onCreate and setSensitivity to derive longAxis. setSensitivity
     * then replaces both triggers with a fixed millimetre length, so the screen-ratio values
     * appear only in logs.
     */
    int statusBarHeight;
    int ht;
    int wt;
    /**
     * Fret highlight views named F<fret>S<string>, covering frets 0 to 6 on strings 1 to 6. The
     * string 5 and 6 views are looked up only when numOfStrings exceeds 4 and 5 respectively, and
     * every loop over them repeats the same guard.
     */
    ImageView F0S1;
    ImageView F0S2;
    ImageView F0S3;
    ImageView F0S4;
    ImageView F0S5;
    ImageView F0S6;
    ImageView F1S1;
    ImageView F1S2;
    ImageView F1S3;
    ImageView F1S4;
    ImageView F1S5;
    ImageView F1S6;
    ImageView F2S1;
    ImageView F2S2;
    ImageView F2S3;
    ImageView F2S4;
    ImageView F2S5;
    ImageView F2S6;
    ImageView F3S1;
    ImageView F3S2;
    ImageView F3S3;
    ImageView F3S4;
    ImageView F3S5;
    ImageView F3S6;
    ImageView F4S1;
    ImageView F4S2;
    ImageView F4S3;
    ImageView F4S4;
    ImageView F4S5;
    ImageView F4S6;
    ImageView F5S1;
    ImageView F5S2;
    ImageView F5S3;
    ImageView F5S4;
    ImageView F5S5;
    ImageView F5S6;
    ImageView F6S1;
    ImageView F6S2;
    ImageView F6S3;
    ImageView F6S4;
    ImageView F6S5;
    ImageView F6S6;
    /**
     * Tuning-peg views, one per string. Dragging one bends its string and steps its image code
     * through nextImageMH.
     */
    ImageView machineHead1;
    ImageView machineHead2;
    ImageView machineHead3;
    ImageView machineHead4;
    ImageView machineHead5;
    ImageView machineHead6;
    /**
     * Per-string status labels. Their text colour is read back as the tuning state, so only
     * ratioToColor's callers and the reference marking should set it.
     */
    TextView status1;
    TextView status2;
    TextView status3;
    TextView status4;
    TextView status5;
    TextView status6;
    TextView menuButton;
    ImageButton muteButton;
    ImageButton checkButton;
    TextView chordChoiceButton;
    TextView chordLabel;
    TextView upperStatusBar;
    ImageButton playChordButton;
    TextView resultTextView;
    /**
     * Billing service proxy. It is null until onServiceConnected runs and becomes null again after
     * onServiceDisconnected. checkIfRemovedAdsPurchased and the remove-ads button call it, so both
     * depend on the connection having been made.
     */
    com.android.vending.billing.IInAppBillingService mService;
    /**
     * Strings taken from the launching Intent in onCreate. difficulty can later switch to a newly
     * unlocked level in dialogForTuned, and every difficulty-dependent method re-reads this field.
     */
    String instrument;
    String instrType;
    String mode;
    String difficulty;
    String tuningSTR;
    String tuningName;
    /**
     * One note name per string; for example E4;B3;G3;D3;A2;E2 splits into six entries. onTouch and
     * the double-tap handler compare string numbers against the length of this array.
     */
    String[] tuning;
    private String tuningScheme;
    /**
     * Highest difficulty the user has unlocked, defaulting to the hard level's string.
     * checkLevelUnblockedAndShowMessage unlocks the next level only when this field equals that
     * level's exact prerequisite.
     */
    String userMaxDifficultyPassed;
    boolean userChordMode;
    String userChordChoice;
    /**
     * Horizontal drag, in pixels, between machine-head image steps; setSensitivity makes it equal
     * to bendTrigger.
     */
    double imageTrigger;
    /**
     * True when no remove-ads value was stored, which tells onServiceConnected to query the
     * purchases. reloadUserSharedPreferences sets it on every resume.
     */
    boolean mustCheckAdsRemoved = true;
    /**
     * Set once the billing service connects. The menu hides the remove-ads button while this is
     * false.
     */
    boolean serviceIsConnected = false;
    /**
     * Reference string, from 1 to numOfStrings. Its label reads as the reference and its machine
     * head cannot be dragged. It is 0 until onCreate draws it.
     */
    int blockedString;
    /**
     * Billing connection bound in onCreate. Its callbacks run on the main thread after onCreate
     * returns, so whether reloadUserSharedPreferences has already set mustCheckAdsRemoved and
     * adsRemoved decides which branch is taken.
     */
    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        // Both branches query the purchases, except when the stored preference already says the
        // ads were removed; then the stored value is kept without a query.
        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            serviceIsConnected = true;
            mService = com.android.vending.billing.IInAppBillingService.Stub.asInterface(service);
            if (mustCheckAdsRemoved) {
                Log.i(TAG, "inapp purchases : Ara que estem a onServiceConnected mirarem si s'han adquirit removeAds");
                checkIfRemovedAdsPurchased();
            } else {
                if (!adsRemoved) {
                    Log.i(TAG, "inapp : onServiceConnected. En teoria no cal que comprovi si removed anuncis sharedPreferences ens ha donat valor correcte, pero mirem igual.");
                    checkIfRemovedAdsPurchased();
                } else {
                    Log.i(TAG, "inapp : onServiceConnected. No cal que comprovi si els anuncis estan removed pq sharedPreferences ens ha donat valor correcte");
                }
            }
        }
    };
    /**
     * SKUs returned by the last successful purchase query. The remove-ads button scans this list
     * to avoid starting a purchase of an item already owned. It is null until a query has
     * succeeded.
     */
    ArrayList<String> ownedSkus = null;
    private static final String MODE_FOR_NEXT_ACTIVITY = "selected_mode";
    private static final String INSTRUMENT_FOR_NEXT_ACTIVITY = "selected_instrument";
    private static final String INSTRUMENT_TYPE_FOR_NEXT_ACTIVITY = "selected_instrument_type";
    private static final String DIFFICULTY_FOR_NEXT_ACTIVITY = "selected_difficulty";
    private static final String TUNING_FOR_NEXT_ACTIVITY = "selected_tuning";
    private static final String NAMED_TUNING_FOR_NEXT_ACTIVITY = "selected_tuning_name";


    //Firebase
    private static final String FIREBASE_DB_TAG = "FirebaseDbTag";
    /**
     * User key for Firebase paths: the part before '@' of the first account of type com.google, or
     * null without the GET_ACCOUNTS permission. Each writer cleans it with cleanFromInvalidChars
     * before use.
     */
    private static String accountID;
    /**
     * Time the last interstitial was shown, or the time of onCreate. checkAndDisplayAds holds ads
     * back for 60 s after this moment unless six checks have accumulated.
     */
    private static long interstitialAdsTimer;
    /**
     * Passes in a row in the current challenge run. It is static, so it survives across instances,
     * but onCreate and the menu's new game reset it, and so does any failed check.
     */
    private static int consecutivePassAttempts;
    /**
     * Failed checks since the last new detune; only the extreme difficulty reads it, allowing
     * three tries.
     */
    private static int failedAttempts;
    private static final String UI_TAG = "UserInterface";
    /**
     * Image codes cycle over 0 to 99. setImageForMachineHead shows image code/2, so two codes
     * share each of the 50 images. Code 100 marks the reference string's head.
     */
    final int numberOfImageCodes = 100;
    int mh1ImageCode = 10;
    int mh2ImageCode = 10;
    int mh3ImageCode = 10;
    int mh4ImageCode = 10;
    int mh5ImageCode = 10;
    int mh6ImageCode = 10;
    /**
     * When true, status labels stay visible after a check instead of being hidden again.
     */
    private static boolean debugMode = false;
    /**
     * Static remove-ads state, set from preferences, from the purchase query or from a completed
     * purchase. While it is true, checkAndDisplayAds never shows an ad.
     */
    private static boolean adsRemoved = false;
    /**
     * Counts checkAndDisplayAds calls since the last attempted ad; reaching 6 overrides the 60 s
     * wait.
     */
    private static int interstitialAdsCounter = 0;
    /*Challenges*/
    private final int maxExtremeAttempts = 3;
    /**
     * maxExtremeAttempts allows three failed checks per extreme round. The master, god and asian
     * challenges need 10, 50 and 100 passes in a row.
     */
    private final int maxChuckNorrisAttempts = 1;
    private final int maxMasterConsecutiveAttempts = 10;
    private final int maxGodConsecutiveAttempts = 50;
    private final int maxAsianConsecutiveAttempts = 100;
    /**
     * Start times, in epoch milliseconds, of the current detune and of the current challenge run.
     * Best times start at 999999999 ms, about 277 hours, which stands for no record, so any real
     * time beats them.
     */
    private long referenceTime = 999999999;
    private long referenceTimeChallenge = 999999999;
    private long bestVeryEasyTime = 999999999;
    private long bestEasyTime = 999999999;
    private long bestMediumTime = 999999999;
    private long bestHardTime = 999999999;
    private long bestExtremeTime = 999999999;
    private long bestChuckTime = 999999999;
    private long bestMasterTime = 999999999;
    private long bestAsianTime = 999999999;
    private long bestGodTime = 999999999;
    int maxWidthRow;
    int maxHeightRow;
    /**
     * Divisors of the long screen axis used for the screen-ratio triggers. They only feed logged
     * values, because setSensitivity overrides the triggers with a millimetre length.
     */
    int bendUpdateRatioLongAxis;
    int imageUpdateRatioLongAxis;
    int longAxis;
    int shortAxis;
    /**
     * Six until onCreate reads the real count from midiInstrument. Methods called before that,
     * such as getMaxStringsToDetuneForDifficulty in onCreate, still see 6.
     */
    int numOfStrings = 6;
    /**
     * Pixels of horizontal drag per bend step on a machine head.
     */
    double bendTrigger;
    long duration;
    /**
     * Scratch buffer for MIDI bytes. Every sending method allocates a new array sized for its
     * messages before writing.
     */
    private byte[] event;
    /**
     * Driver configuration read in onResume: maxVoices, numChannels, sampleRate and mixBufferSize.
     * These values are only logged.
     */
    private int[] config;
    // Firebase
    private com.google.firebase.analytics.FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Database references created with the activity object. Writes go to userRecords/<user>/<level
     * node>, inAppPurchase/<user>/removeAdsSku and userDifficultyPassed/<user>/<difficulty>.
     */
    private DatabaseReference mRootRef = FirebaseDatabase.getInstance().getReference();
    private DatabaseReference mUserRecordsRef = mRootRef.child("userRecords");
    private DatabaseReference mUserInAppPurchaseRef = mRootRef.child("inAppPurchase");
    private DatabaseReference mDifficultyPassedRef = mRootRef.child("userDifficultyPassed");
    private InterstitialAd mInterstitialAd;
    /**
     * Verdict from the last check press. It is computed at ACTION_DOWN and acted on at ACTION_UP;
     * Very Easy also refreshes it after every bend.
     */
    private boolean onTune = false;
    //Chord Mode
    private boolean chordModeEnabled = false;
    /**
     * chordModeEnabled, toggled by a long press on the chord button, makes an open-string tap play
     * the chord's fret for that string. chordsAvailable is true only for the standard tuning and
     * gates stepping through the chord names.
     */
    private boolean chordsAvailable = false;
    /**
     * Chord names from the resource array, in the order the button cycles through them; they are
     * also the keys of guitarChordSystemMap.
     */
    private String[] currentChords;
    private MidiDriver midiDriver;
    /**
     * Presses on the same machine head counted toward a double tap. A drag step or a press on a
     * different head resets it.
     */
    int clickCount = 0;
    long doubleClickStartTime;
    /*DEBUG MODE*/
    int clickDebugCount = 0;
    long doubleClickDebugTime;
    int clickToggleDebugCount = 0;
    long doubleClickDebugToggleTime;
    /**
     * Raw screen X at ACTION_DOWN (the abs fields) and at the last bend or image step (the last
     * fields). Bend values are computed from the first; step triggering is measured from the
     * second.
     */
    private float absRefXBend = 0, lastRefXBend = 0;
    /**
     * Bend value of the touched string at ACTION_DOWN; it is the base for the whole drag.
     */
    private int refBendValue = 0;
    private float absRefXImage = 0, lastRefXImage = 0;
    /**
     * String number of the machine head being dragged, or 0 when that head is the reference
     * string, which disables dragging.
     */
    private short currentMachineHead = 0;
    /**
     * String number of the touched head, kept even when it is the reference, so double taps can
     * still play that string.
     */
    private short currentDoubleClickMachineHead = 0;
    /**
     * Head that received the first tap of a possible double tap.
     */
    private short frozenMachineHead = 0;

    /**
     * Order matters in onCreate. The intent extras must be read before MidiInstrument is built.
     * setContentView must precede relateFretButtonsWithIdAndListener, which must precede every
     * method that touches views. initChordSchemes must fill currentChords before
     * checkAndSetChordsForInstrument and setChordOffsetForCurrentChord read the chord button.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Landscape orientation is forced; the drag handling reads only the raw X coordinate.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // The driver is only created here; onResume starts it and programs the channels, and
        // onPause stops it.
        midiDriver = new MidiDriver();
        midiDriver.setOnMidiStartListener(this);

        /*Ads Init*/
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        // Loads the next interstitial as soon as one closes, so showAdIfLoaded can find a loaded
        // ad later.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
        // Starts the ad cooldown at creation, so during the first minute an ad needs six
        // accumulated checks.
        interstitialAdsTimer = System.currentTimeMillis();

        /*Billing*/
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // Binding is asynchronous; the purchase check runs later, in mServiceConn.
        bindService(serviceIntent, mServiceConn, BIND_AUTO_CREATE);
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(this);

        // Re-read on every creation. It is null when the account permission is missing, which
        // turns off all Firebase reads and writes.
        accountID = getUsername();

        if (accountID != null) {
            Log.w(TAG, "Username que ha guardat es " + accountID);
        } else {
            Log.w(TAG, "Username ha guardat com NULL");
        }

    /*
    * Retrieve extra values from Intent
    */
        Intent receivedIntent = getIntent();
        mode = receivedIntent.getStringExtra(MODE_FOR_NEXT_ACTIVITY);
        instrument = receivedIntent.getStringExtra(INSTRUMENT_FOR_NEXT_ACTIVITY);
        instrType = receivedIntent.getStringExtra(INSTRUMENT_TYPE_FOR_NEXT_ACTIVITY);
        difficulty = receivedIntent.getStringExtra(DIFFICULTY_FOR_NEXT_ACTIVITY);
        tuningSTR = receivedIntent.getStringExtra(TUNING_FOR_NEXT_ACTIVITY);
        tuningName = receivedIntent.getStringExtra(NAMED_TUNING_FOR_NEXT_ACTIVITY);
        // A missing tuning extra leaves tuningSTR null, and split then throws.
        tuning = tuningSTR.split(";");
        // numOfStrings still holds its default of 6 here, so levels that use numOfStrings - 1
        // allow five detuned strings whatever the tuning's real string count.
        int maxStringsToDetune = getMaxStringsToDetuneForDifficulty();
        midiInstrument = new MidiInstrument(tuning, maxStringsToDetune);
        // From here on, string-5 and string-6 views are touched only when the instrument has that
        // many strings.
        numOfStrings = midiInstrument.getNumOfStrings();

        // The layout must be inflated before relateFretButtonsWithIdAndListener looks up views.
        // During chord setup below, userChordChoice is still null because preferences load in
        // onResume, so the chord button starts on the first chord name.
        setContentView(R.layout.activity_instrument_linear_6_string);

        /*
        * Start UI initialization
        * */
        /*Long axis is the larger of height and width*/
        longAxis = Math.max(ht, wt);

        /*Initialize Chords coordenate schemes*/
        initChordSchemes();

        /*Link the Instrumental Fretboard graphical info with the ID and the on click action*/
        relateFretButtonsWithIdAndListener();

        /*On Mute Button Clicked/Unclicked Action*/
        addListenerOnMuteButtonClicked();

        /*On Menu Button Clicked Action*/
        addListenerOnMenuButtonClicked();

        /*Hide the string status labels unless the difficulty is Very Easy*/
        setStatusVisibilityForDifficulty();

        /*Reset the chord offset of every string*/
        currentChordOffset = new int[tuning.length];
        // Zeroes the fresh offsets; setChordOffsetForCurrentChord soon replaces this array with
        // the map entry for the shown chord. setInstrumentGraphics, further down, runs
        // setInitImagesForMachineHeads while blockedString is still 0, so every head gets a random
        // image until the second call.
        for (int i = 0; i < currentChordOffset.length; i++) {
            currentChordOffset[i] = 0;
        }

        /*Set Chord Label for current tuning and check if there are available chords for this instrument*/
        checkAndSetChordsForInstrument();

        // ChordChoice Listener
        addListenerOnChordChoiceButtonClicked();

        /*On PlayChord Button Clicked Action*/
        addListenerOnPlayChordButtonClicked();

        /*Set Offset for current Chord*/
        setChordOffsetForCurrentChord();

        /*On Check Button Clicked*/
        addListenerOnCheckButtonClicked();

        /*Set all instrument's graphics*/
        setInstrumentGraphics();
        /*Set all initial images for notes played on the fretboard*/
        setImagesForNotePlayed();


        /*Pick a random reference string and mark it (not in EarTuner mode)*/
        blockedString = getRandomNumBetween(1, midiInstrument.getNumOfStrings());
        // The reference string is drawn with getRandomNumBetween(1, count), which includes both
        // ends. In the tuned-guitar mode nothing is marked and no string is blocked, but
        // blockedString still keeps the drawn number.
        if (mode.equals(getResources().getString(R.string.tunedGuitarForModeArray))) {
            Log.w(TAG, "Estem a EarTuner, aixi que no desafinem ni fem cas blockedString");
        } else {
            // Marks the drawn string's label as the reference and tells midiInstrument to keep
            // that string in tune; setInitImagesForMachineHeads repeats the same marking.
            switch (blockedString) {
                case 1:
                    status1.setText(R.string.refStatusText);
                    status1.setTextColor(GREEN_COLOR_INT);
                    midiInstrument.setBlockedString(1);
                    break;
                case 2:
                    status2.setText(R.string.refStatusText);
                    status2.setTextColor(GREEN_COLOR_INT);
                    midiInstrument.setBlockedString(2);
                    break;
                case 3:
                    status3.setText(R.string.refStatusText);
                    status3.setTextColor(GREEN_COLOR_INT);
                    midiInstrument.setBlockedString(3);
                    break;
                case 4:
                    status4.setText(R.string.refStatusText);
                    status4.setTextColor(GREEN_COLOR_INT);
                    midiInstrument.setBlockedString(4);
                    break;
                case 5:
                    status5.setText(R.string.refStatusText);
                    status5.setTextColor(GREEN_COLOR_INT);
                    midiInstrument.setBlockedString(5);
                    break;
                case 6:
                    status6.setText(R.string.refStatusText);
                    status6.setTextColor(GREEN_COLOR_INT);
                    midiInstrument.setBlockedString(6);
                    break;
                default:
                    Log.i(TAG, "wtf is the blocked sting? " + blockedString);
                    break;
            }
        }


        /*Set visibility for Reference String Status*/
        makeRefStatusVisible();

        /*Go out of tune*/
        getOutOfTune();

        /*Update the strings' status*/
        updateStatus();

        // Second call, now with the real blockedString, so the reference head shows code 100 and
        // the other heads get new random codes. After it, alphas are zeroed and the per-string
        // animations are created; they must exist before alphaAnimateButton runs.
        setInitImagesForMachineHeads();
        //Initialize String AlphaAnimations to 0f (invisible)
        setAllAlphaTo0f();
        //Start the string animations
        setAnimationsForEachString();
        //Initialize StatusTextView
        updateStatusTextView();

        /*Setup the Sensitivity for the String Touch Regions*/
        setSensitivity(1);
        // Static counters restart with each new screen; the setSensitivity(1) call just above
        // selects half-cent steps.
        consecutivePassAttempts = 0;
        failedAttempts = 0;
        /*
        * End of UI initialization
        * */
    }

    /**
     * onCreate calls this before blockedString is picked, so blockedString is still 0. Outside
     * Very Easy, every label the instrument has is hidden. The reference label's visibility is set
     * later, after the pick.
     */
    private void setStatusVisibilityForDifficulty() {
        // resIdFromDifficultyString returns 0 for an unrecognised difficulty, which falls to the
        // default branch and hides labels like any other level; only Very Easy leaves them shown.
        switch (resIdFromDifficultyString(difficulty)) {
            case R.string.veryEasyForDifficultyArray:
                break;
            default:
                Log.i(TAG, "blockedString is " + blockedString);
                if (blockedString != 1) {
                    status1.setVisibility(View.INVISIBLE);
                    Log.i(TAG, "onCreate : status1.setVisibility(View.INVISIBLE)");
                }
                if (blockedString != 2) {
                    status2.setVisibility(View.INVISIBLE);
                    Log.i(TAG, "onCreate : status2.setVisibility(View.INVISIBLE)");
                }
                if (blockedString != 3) {
                    status3.setVisibility(View.INVISIBLE);
                    Log.i(TAG, "onCreate : status3.setVisibility(View.INVISIBLE)");
                }
                if (blockedString != 4) {
                    status4.setVisibility(View.INVISIBLE);
                    Log.i(TAG, "onCreate : status4.setVisibility(View.INVISIBLE)");
                }
                // status5 and status6 are looked up only for instruments with enough strings, so
                // they are guarded here.
                if (blockedString != 5 && numOfStrings > 4) {
                    status5.setVisibility(View.INVISIBLE);
                    Log.i(TAG, "onCreate : status5.setVisibility(View.INVISIBLE)");
                }
                if (blockedString != 6 && numOfStrings > 5) {
                    status6.setVisibility(View.INVISIBLE);
                    Log.i(TAG, "onCreate : status6.setVisibility(View.INVISIBLE)");
                }
                break;
        }
    }

    /**
     * Starts an asynchronous ad load. The ad is shown later only if isLoaded reports true, so a
     * failed load simply means no ad.
     */
    private void requestNewInterstitial() {
        //Testing Ads
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Caps how many strings MidiInstrument may detune. Very easy, easy, hard and unknown levels
     * allow 2. All other levels allow numOfStrings - 1, every string but the reference, for
     * example 5 on six strings. An unknown difficulty is also reported to the crash log.
     */
    private int getMaxStringsToDetuneForDifficulty() {
        int maxStrings;
        switch (resIdFromDifficultyString(difficulty)) {
            case R.string.veryEasyForDifficultyArray:
                maxStrings = 2;
                break;
            case R.string.easyForDifficultyArray:
                maxStrings = 2;
                break;
            case R.string.mediumForDifficultyArray:
                maxStrings = numOfStrings - 1;
                break;
            case R.string.hardForDifficultyArray:
                maxStrings = 2;
                break;
            case R.string.extremeForDifficultyArray:
                maxStrings = numOfStrings - 1;
                break;
            case R.string.chuckNorrisForDifficultyArray:
                maxStrings = numOfStrings - 1;
                break;
            case R.string.masterChallengeForDifficultyArray:
                maxStrings = numOfStrings - 1;
                break;
            case R.string.godChallengeForDifficultyArray:
                maxStrings = numOfStrings - 1;
                break;
            case R.string.asianChallengeForDifficultyArray:
                maxStrings = numOfStrings - 1;
                break;

            default:
                maxStrings = 2;
                Log.e(TAG, "WTF is this difficulty we don't know about? " + difficulty + ". Retornem 2");
                FirebaseCrash.log("WTF is this difficulty we don't know about? "
                        + difficulty + ". Retornem 2");
                break;
        }
        return maxStrings;
    }

    /**
     * Header text built from the instrument type, tuning name and difficulty. Challenge levels
     * append passes in a row against the target, for example " - 3 / 10" after three master
     * passes; other levels append nothing.
     */
    private void updateStatusTextView() {
        String attemptsText = "";
        switch (resIdFromDifficultyString((difficulty))) {
            case R.string.asianChallengeForDifficultyArray:
                attemptsText = " - " + consecutivePassAttempts + " / " + maxAsianConsecutiveAttempts;
                break;
            case R.string.godChallengeForDifficultyArray:
                attemptsText = " - " + consecutivePassAttempts + " / " + maxGodConsecutiveAttempts;
                break;
            case R.string.masterChallengeForDifficultyArray:
                attemptsText = " - " + consecutivePassAttempts + " / " + maxMasterConsecutiveAttempts;
                break;
            default:
                break;

        }
        upperStatusBar.setText(instrType + " - " + getResources().getString(R.string.preTuningNameStatus) + tuningName + getResources().getString(R.string.postTuningNameStatus) +
                " - " + getResources().getString(R.string.dificultyNameStatus) + difficulty + attemptsText);
    }


	/**
	 * Picks a random starting code from 0 to 99 for each non-reference head, so its peg image
	 * looks arbitrary, and gives the reference head code 100. On a four-string instrument, codes 5
	 * and 6 keep their old values and are never displayed. Each image is then drawn through
	 * setImageForMachineHead, and the reference label is marked again except in the tuned-guitar
	 * mode.
	 */
	private void setInitImagesForMachineHeads()
	{
		// The blocked (reference) string gets the fixed code 100, the others a random position
		if ( blockedString!=1 )
			mh1ImageCode = getRandomNumBetween(0, 99);
		else
			mh1ImageCode = 100;
		if ( blockedString!=2 )
		mh2ImageCode = getRandomNumBetween(0, 99);
		else
			mh2ImageCode = 100;
		if ( blockedString!=3 )
		mh3ImageCode = getRandomNumBetween(0, 99);
		else
			mh3ImageCode = 100;
		if ( blockedString!=4 )
		mh4ImageCode = getRandomNumBetween(0, 99);
		else
			mh4ImageCode = 100;
		if ( blockedString!=5 )
		{
			if(numOfStrings>4)
		mh5ImageCode = getRandomNumBetween(0, 99);
		}
		else
			mh5ImageCode = 100;
		if ( blockedString!=6 )
		{
			if(numOfStrings>5)
		mh6ImageCode = getRandomNumBetween(0, 99);
		}
		else
			mh6ImageCode = 100;

		// Code n shows image n/2; for example, code 57 shows nylon28 or steel28.
		setImageForMachineHead(machineHead1,mh1ImageCode);
		setImageForMachineHead(machineHead2,mh2ImageCode);
		setImageForMachineHead(machineHead3,mh3ImageCode);
		setImageForMachineHead(machineHead4,mh4ImageCode);
		if(numOfStrings>4)
			setImageForMachineHead(machineHead5,mh5ImageCode);
		if(numOfStrings>5)
			setImageForMachineHead(machineHead6,mh6ImageCode);

		Log.i("MainActivityUpdated","Init machine heads random is " +
				mh1ImageCode+","+mh2ImageCode+","+mh3ImageCode+","+mh4ImageCode+","+mh5ImageCode+","+mh6ImageCode);

		// Same reference marking as in onCreate, but with Color.GREEN, the exact value getStatusOk
		// and worstColor compare against, so the reference label counts as in tune.
		if(!mode.equals(getResources().getString(R.string.tunedGuitarForModeArray)))
		{
			switch(blockedString)
			{
				case 1:
					status1.setText(R.string.refStatusText);
					status1.setTextColor(Color.GREEN);
					midiInstrument.setBlockedString(1);
					break;
				case 2:
					status2.setText(R.string.refStatusText);
					status2.setTextColor(Color.GREEN);
					midiInstrument.setBlockedString(2);
					break;
				case 3:
					status3.setText(R.string.refStatusText);
					status3.setTextColor(Color.GREEN);
					midiInstrument.setBlockedString(3);
					break;
				case 4:
					status4.setText(R.string.refStatusText);
					status4.setTextColor(Color.GREEN);
					midiInstrument.setBlockedString(4);
					break;
				case 5:
					status5.setText(R.string.refStatusText);
					status5.setTextColor(Color.GREEN);
					midiInstrument.setBlockedString(5);
					break;
				case 6:
					status6.setText(R.string.refStatusText);
					status6.setTextColor(Color.GREEN);
					midiInstrument.setBlockedString(6);
					break;
			}
		}
	}


	/**
	 * Picks the highlight drawable for the fret views from the instrument type; an unknown type
	 * only logs and leaves the layout's own images.
	 */
	private void setImagesForNotePlayed() {


		switch (resIdFromInstrumentTypeString(instrType)) {
			case R.string.nylonStringForGuitarArray:
				setImageForAllNotesPlayed(R.drawable.ear_nylon);
				break;
			case R.string.steelStringForGuitarArray:
				setImageForAllNotesPlayed(R.drawable.ear_steel);
				break;
			default:
				Log.e("MainActivityUpdated", "UNKNOWN instrumentGUI name : " + instrType + " we will return Nylon Guitar");
				break;
		}
	}


	/**
	 * Strings 5 and 6 are skipped on smaller instruments because their views were never looked up.
	 */
	private void setImageForAllNotesPlayed(final int resId)
	{
		F0S1.setImageResource(resId);
		F1S1.setImageResource(resId);
		F2S1.setImageResource(resId);
		F3S1.setImageResource(resId);
		F4S1.setImageResource(resId);
		F5S1.setImageResource(resId);
		F6S1.setImageResource(resId);
		F0S2.setImageResource(resId);
		F1S2.setImageResource(resId);
		F2S2.setImageResource(resId);
		F3S2.setImageResource(resId);
		F4S2.setImageResource(resId);
		F5S2.setImageResource(resId);
		F6S2.setImageResource(resId);
		F0S3.setImageResource(resId);
		F1S3.setImageResource(resId);
		F2S3.setImageResource(resId);
		F3S3.setImageResource(resId);
		F4S3.setImageResource(resId);
		F5S3.setImageResource(resId);
		F6S3.setImageResource(resId);
		F0S4.setImageResource(resId);
		F1S4.setImageResource(resId);
		F2S4.setImageResource(resId);
		F3S4.setImageResource(resId);
		F4S4.setImageResource(resId);
		F5S4.setImageResource(resId);
		F6S4.setImageResource(resId);

		if(numOfStrings>4)
		{
			F0S5.setImageResource(resId);
			F1S5.setImageResource(resId);
			F2S5.setImageResource(resId);
			F3S5.setImageResource(resId);
			F4S5.setImageResource(resId);
			F5S5.setImageResource(resId);
			F6S5.setImageResource(resId);
		}
		if(numOfStrings>5)
		{
			F0S6.setImageResource(resId);
			F1S6.setImageResource(resId);
			F2S6.setImageResource(resId);
			F3S6.setImageResource(resId);
			F4S6.setImageResource(resId);
			F5S6.setImageResource(resId);
			F6S6.setImageResource(resId);
		}

	}


	/**
	 * Maps a code to one of 50 peg images per instrument type by pairing codes: 0-1 give image 0,
	 * 2-3 give image 1, and so on up to 98-99 giving image 49. Code 100, the reference, reuses
	 * image 49. Any other value shows a red dot, and an unknown instrument type changes nothing.
	 */
	private void setImageForMachineHead(ImageView img,final int imageNumber)
	{
		switch (resIdFromInstrumentTypeString(instrType)) {
			case R.string.nylonStringForGuitarArray:

				switch(imageNumber)
				{
					case 0:
					case 1:
					img.setImageResource(R.drawable.nylon0);
						break;
					case 2:
					case 3:
					img.setImageResource(R.drawable.nylon1);
						break;
					case 4:
					case 5:
					img.setImageResource(R.drawable.nylon2);
						break;
					case 6:
					case 7:
					img.setImageResource(R.drawable.nylon3);
						break;
					case 8:
					case 9:
					img.setImageResource(R.drawable.nylon4);
						break;
					case 10:
					case 11:
					img.setImageResource(R.drawable.nylon5);
						break;
					case 12:
					case 13:
					img.setImageResource(R.drawable.nylon6);
						break;
					case 14:
					case 15:
					img.setImageResource(R.drawable.nylon7);
						break;
					case 16:
					case 17:
					img.setImageResource(R.drawable.nylon8);
						break;
					case 18:
					case 19:
					img.setImageResource(R.drawable.nylon9);
						break;
					case 20:
					case 21:
					img.setImageResource(R.drawable.nylon10);
						break;
					case 22:
					case 23:
					img.setImageResource(R.drawable.nylon11);
						break;
					case 24:
					case 25:
					img.setImageResource(R.drawable.nylon12);
						break;
					case 26:
					case 27:
					img.setImageResource(R.drawable.nylon13);
						break;
					case 28:
					case 29:
					img.setImageResource(R.drawable.nylon14);
						break;
					case 30:
					case 31:
					img.setImageResource(R.drawable.nylon15);
						break;
					case 32:
					case 33:
					img.setImageResource(R.drawable.nylon16);
						break;
					case 34:
					case 35:
					img.setImageResource(R.drawable.nylon17);
						break;
					case 36:
					case 37:
					img.setImageResource(R.drawable.nylon18);
						break;
					case 38:
					case 39:
					img.setImageResource(R.drawable.nylon19);
						break;
					case 40:
					case 41:
					img.setImageResource(R.drawable.nylon20);
						break;
					case 42:
					case 43:
					img.setImageResource(R.drawable.nylon21);
						break;
					case 44:
					case 45:
					img.setImageResource(R.drawable.nylon22);
						break;
					case 46:
					case 47:
					img.setImageResource(R.drawable.nylon23);
						break;
					case 48:
					case 49:
					img.setImageResource(R.drawable.nylon24);
						break;
					case 50:
					case 51:
					img.setImageResource(R.drawable.nylon25);
						break;
					case 52:
					case 53:
					img.setImageResource(R.drawable.nylon26);
						break;
					case 54:
					case 55:
					img.setImageResource(R.drawable.nylon27);
						break;
					case 56:
					case 57:
					img.setImageResource(R.drawable.nylon28);
						break;
					case 58:
					case 59:
					img.setImageResource(R.drawable.nylon29);
						break;
					case 60:
					case 61:
					img.setImageResource(R.drawable.nylon30);
						break;
					case 62:
					case 63:
					img.setImageResource(R.drawable.nylon31);
						break;
					case 64:
					case 65:
					img.setImageResource(R.drawable.nylon32);
						break;
					case 66:
					case 67:
					img.setImageResource(R.drawable.nylon33);
						break;
					case 68:
					case 69:
					img.setImageResource(R.drawable.nylon34);
						break;
					case 70:
					case 71:
					img.setImageResource(R.drawable.nylon35);
						break;
					case 72:
					case 73:
					img.setImageResource(R.drawable.nylon36);
						break;
					case 74:
					case 75:
					img.setImageResource(R.drawable.nylon37);
						break;
					case 76:
					case 77:
					img.setImageResource(R.drawable.nylon38);
						break;
					case 78:
					case 79:
					img.setImageResource(R.drawable.nylon39);
						break;
					case 80:
					case 81:
					img.setImageResource(R.drawable.nylon40);
						break;
					case 82:
					case 83:
					img.setImageResource(R.drawable.nylon41);
						break;
					case 84:
					case 85:
					img.setImageResource(R.drawable.nylon42);
						break;
					case 86:
					case 87:
					img.setImageResource(R.drawable.nylon43);
						break;
					case 88:
					case 89:
					img.setImageResource(R.drawable.nylon44);
						break;
					case 90:
					case 91:
					img.setImageResource(R.drawable.nylon45);
						break;
					case 92:
					case 93:
					img.setImageResource(R.drawable.nylon46);
						break;
					case 94:
					case 95:
					img.setImageResource(R.drawable.nylon47);
						break;
					case 96:
					case 97:
					img.setImageResource(R.drawable.nylon48);
						break;
					case 98:
					case 99:
					img.setImageResource(R.drawable.nylon49);
						break;
					case 100:
						img.setImageResource(R.drawable.nylon49);
						break;
					// Reached only if a code leaves 0..100; nextImageMH's wrapping keeps codes
					// inside 0..99.
					default:
						Log.e("MainActivityUpdated","ERROR! Image passed is number"+imageNumber);
						img.setImageResource(R.drawable.red_dot);
						break;
				}
				Log.v("MainActivityUpdated","Changed image for image"+imageNumber);
				break;
			case R.string.steelStringForGuitarArray:
				switch(imageNumber)
				{
					case 0:
					case 1:
						img.setImageResource(R.drawable.steel0);
						break;
					case 2:
					case 3:
						img.setImageResource(R.drawable.steel1);
						break;
					case 4:
					case 5:
						img.setImageResource(R.drawable.steel2);
						break;
					case 6:
					case 7:
						img.setImageResource(R.drawable.steel3);
						break;
					case 8:
					case 9:
						img.setImageResource(R.drawable.steel4);
						break;
					case 10:
					case 11:
						img.setImageResource(R.drawable.steel5);
						break;
					case 12:
					case 13:
						img.setImageResource(R.drawable.steel6);
						break;
					case 14:
					case 15:
						img.setImageResource(R.drawable.steel7);
						break;
					case 16:
					case 17:
						img.setImageResource(R.drawable.steel8);
						break;
					case 18:
					case 19:
						img.setImageResource(R.drawable.steel9);
						break;
					case 20:
					case 21:
						img.setImageResource(R.drawable.steel10);
						break;
					case 22:
					case 23:
						img.setImageResource(R.drawable.steel11);
						break;
					case 24:
					case 25:
						img.setImageResource(R.drawable.steel12);
						break;
					case 26:
					case 27:
						img.setImageResource(R.drawable.steel13);
						break;
					case 28:
					case 29:
						img.setImageResource(R.drawable.steel14);
						break;
					case 30:
					case 31:
						img.setImageResource(R.drawable.steel15);
						break;
					case 32:
					case 33:
						img.setImageResource(R.drawable.steel16);
						break;
					case 34:
					case 35:
						img.setImageResource(R.drawable.steel17);
						break;
					case 36:
					case 37:
						img.setImageResource(R.drawable.steel18);
						break;
					case 38:
					case 39:
						img.setImageResource(R.drawable.steel19);
						break;
					case 40:
					case 41:
						img.setImageResource(R.drawable.steel20);
						break;
					case 42:
					case 43:
						img.setImageResource(R.drawable.steel21);
						break;
					case 44:
					case 45:
						img.setImageResource(R.drawable.steel22);
						break;
					case 46:
					case 47:
						img.setImageResource(R.drawable.steel23);
						break;
					case 48:
					case 49:
						img.setImageResource(R.drawable.steel24);
						break;
					case 50:
					case 51:
						img.setImageResource(R.drawable.steel25);
						break;
					case 52:
					case 53:
						img.setImageResource(R.drawable.steel26);
						break;
					case 54:
					case 55:
						img.setImageResource(R.drawable.steel27);
						break;
					case 56:
					case 57:
						img.setImageResource(R.drawable.steel28);
						break;
					case 58:
					case 59:
						img.setImageResource(R.drawable.steel29);
						break;
					case 60:
					case 61:
						img.setImageResource(R.drawable.steel30);
						break;
					case 62:
					case 63:
						img.setImageResource(R.drawable.steel31);
						break;
					case 64:
					case 65:
						img.setImageResource(R.drawable.steel32);
						break;
					case 66:
					case 67:
						img.setImageResource(R.drawable.steel33);
						break;
					case 68:
					case 69:
						img.setImageResource(R.drawable.steel34);
						break;
					case 70:
					case 71:
						img.setImageResource(R.drawable.steel35);
						break;
					case 72:
					case 73:
						img.setImageResource(R.drawable.steel36);
						break;
					case 74:
					case 75:
						img.setImageResource(R.drawable.steel37);
						break;
					case 76:
					case 77:
						img.setImageResource(R.drawable.steel38);
						break;
					case 78:
					case 79:
						img.setImageResource(R.drawable.steel39);
						break;
					case 80:
					case 81:
						img.setImageResource(R.drawable.steel40);
						break;
					case 82:
					case 83:
						img.setImageResource(R.drawable.steel41);
						break;
					case 84:
					case 85:
						img.setImageResource(R.drawable.steel42);
						break;
					case 86:
					case 87:
						img.setImageResource(R.drawable.steel43);
						break;
					case 88:
					case 89:
						img.setImageResource(R.drawable.steel44);
						break;
					case 90:
					case 91:
						img.setImageResource(R.drawable.steel45);
						break;
					case 92:
					case 93:
						img.setImageResource(R.drawable.steel46);
						break;
					case 94:
					case 95:
						img.setImageResource(R.drawable.steel47);
						break;
					case 96:
					case 97:
						img.setImageResource(R.drawable.steel48);
						break;
					case 98:
					case 99:
						img.setImageResource(R.drawable.steel49);
						break;
					case 100:
						img.setImageResource(R.drawable.steel49);
						break;
					default:
						Log.e("MainActivityUpdated","ERROR! Image passed is number"+imageNumber);
						img.setImageResource(R.drawable.red_dot);
						break;
				}
				break;
			default:
				Log.e("MainActivityUpdated", "WTF! We got no case for setting machineHead for this instrument " + instrument);
				FirebaseCrash.log("WTF! We got no case for setting machineHead for this instrument "+instrument);
				break;
		}
	}


	/**
	 * Returns a uniform integer including both ends. nextInt(max - min + 1) covers 0..max-min and
	 * min is then added, so (0, 99) gives 0..99 and (1, 6) gives 1..6. A range where min equals
	 * max, as a one-string instrument would produce, throws.
	 */
	private static int getRandomNumBetween(int min, int max) {
		if (min >= max) {
			throw new IllegalArgumentException("max " + max
					+ " must be greater than min " + min);
		}

		// A new Random is created on each call, seeded by the runtime.
		Random r = new Random();
		return r.nextInt((max - min) + 1) + min;
	}



    
    /**
     * Runs after onCreate and on every return to the screen. The driver is restarted because
     * onPause stops it, and program changes are sent again on all six channels. Preferences and
     * Firebase best times are reloaded each time too.
     */
    @Override
	protected void onResume() {
		super.onResume();
		midiDriver.start();
		// config() is read after start(); its four entries are only logged.
		config = midiDriver.config();

        // Print out the details
        Log.d(this.getClass().getName(), "maxVoices: " + config[0]);
        Log.d(this.getClass().getName(), "numChannels: " + config[1]);
        Log.d(this.getClass().getName(), "sampleRate: " + config[2]);
        Log.d(this.getClass().getName(), "mixBufferSize: " + config[3]);
				selectInstrumentsTogether(getMidiInstrument(instrType));

				// The reload also decides whether onServiceConnected has to query the purchases.
				reloadUserSharedPreferences();

		updateStatusTextView();
    }


	/**
	 * Reads chord mode, the chord choice, the unlocked level (default hard) and every best time,
	 * using 999999999 as no record. Firebase values then arrive asynchronously and may lower the
	 * best times. The remove-ads value is stored as a string, so it has three states: missing
	 * (query billing), "true" and "false".
	 */
	private void reloadUserSharedPreferences() {
        SharedPreferences sp = getSharedPreferences("TuneByEarSharedPrefsFile",
                MODE_PRIVATE);
        userChordMode = sp.getBoolean("userInitChordMode", false);
        userChordChoice = sp.getString(CHORD_CHOICE_INIT_KEY, "");
        userMaxDifficultyPassed = sp.getString("userMaxDifficultyPassed",
                getResources().getString(R.string.hardForDifficultyArray));

				bestVeryEasyTime = sp.getLong("userInitRecordForVeryEasy",999999999);
				bestEasyTime = sp.getLong("userInitRecordForEasy",999999999);
				bestMediumTime = sp.getLong("userInitRecordForMedium",999999999);
				bestHardTime = sp.getLong("userInitRecordForHard",999999999);
				bestExtremeTime = sp.getLong("userInitRecordForExtreme",999999999);
				bestChuckTime = sp.getLong("userInitRecordForChuck",999999999);
				bestMasterTime = sp.getLong("userInitRecordForMaster",999999999);
				bestGodTime = sp.getLong("userInitRecordForGod",999999999);
				bestAsianTime = sp.getLong("userInitRecordForAsian",999999999);

				// The remote read is issued after the local values, so a lower remote record wins,
				// but only once its callback arrives. A check completed earlier compares against
				// the local time.
				loadBestTimesFromDatabase();

				String removeAdsValueFromPrevious = sp.getString("adsRemovedPurchase",null);
				if(removeAdsValueFromPrevious==null)
				{
					mustCheckAdsRemoved= true;
					Log.i("MainActivityUpdated","inapp removeAds had no previous value");
				}
				else
				{
					mustCheckAdsRemoved=false;
					if(removeAdsValueFromPrevious.equals("true"))
					{
						adsRemoved=true;
						Log.i("MainActivityUpdated","inapp removeAds previous value is true");
					}
					else
					{
						adsRemoved = false;
						Log.i("MainActivityUpdated","inapp removeAds previous value is false");
					}
				}



        Log.i("MainActivityUpdated", "Reloaded Shared Preferences. MaxDifficulty is "+userMaxDifficultyPassed);
	}


    // Best times are updated from Firebase when each value arrives
    private void loadBestTimesFromDatabase() {

        // Issues one single-value read per challenge node: extreme, chuckNorris, master, god and
        // asian. Each callback lowers the matching in-memory best time when the stored value is
        // smaller. Nothing is read without an account ID.
        if (accountID == null) {
            // SOME WRONG HAPPENED
            Log.w("FirebaseDbTag", "NULL accountID : loadBestTimesFromDatabase NO ha recuperat info ");
        } else {

            String userRecordsID_cleaned = cleanFromInvalidChars(accountID);

            // cleanFromInvalidChars returns a non-null string for a non-null ID, so only the empty
            // case matters here.
            if ((userRecordsID_cleaned.length() == 0) || (userRecordsID_cleaned == null)) {
                // NOTHING TODO IF EMPTY OR NULL

            } else {
                // Reading extremeDifficulty
                mUserRecordsRef.child(userRecordsID_cleaned).child("extremeDifficulty")
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {

                                // getValue yields null when the node does not exist, meaning the
                                // user has no stored time for that level.
                                if (dataSnapshot == null || dataSnapshot.getValue(Long.class) == null) {
                                    Log.w("FirebaseDbTag", "loadBestTimesFromDatabase : dataSnapshot null for extremeDifficulty");
                                } else {


                                    // Fetch best Extreme from database and update it if lower than current
                                    long bestExtremeFromDB = dataSnapshot.getValue(Long.class);
                                    if (bestExtremeFromDB < bestExtremeTime) {
                                        Log.w("FirebaseDbTag", "loadBestTimesFromDatabase : bestExtreme db " + bestExtremeFromDB + " minor than bestExtremeTime " + bestExtremeTime + ", so replace");
                                        bestExtremeTime = bestExtremeFromDB;
                                    } else {
                                        Log.w("FirebaseDbTag", "loadBestTimesFromDatabase : bestExtreme db " + bestExtremeFromDB + " major than bestExtremeTime " + bestExtremeTime + ", so NO CHANGE");
                                    }

                                }
                            }
                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                Log.w("MainActivityUpdated", "loadBestTimesFromDatabase : getExtreme best time ", databaseError.toException());
                            }
                        });


                mUserRecordsRef.child(userRecordsID_cleaned).child("chuckNorrisDifficulty")
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot == null || dataSnapshot.getValue(Long.class) == null) {
                                    Log.w("FirebaseDbTag", "loadBestTimesFromDatabase : dataSnapshot null for chuckDifficulty");
                                } else {

                                    // Fetch best chuckNorris from database and update it if lower than current
                                    long bestchuckNorrisFromDB = dataSnapshot.getValue(Long.class);
                                    if (bestchuckNorrisFromDB < bestChuckTime) {
                                        Log.w("FirebaseDbTag", "loadBestTimesFromDatabase : bestchuckNorris db " + bestchuckNorrisFromDB + " minor than bestchuckNorrisTime " + bestChuckTime + ", so replace");
                                        bestChuckTime = bestchuckNorrisFromDB;
                                    } else {
                                        Log.w("FirebaseDbTag", "loadBestTimesFromDatabase : bestchuckNorris db " + bestchuckNorrisFromDB + " major than bestchuckNorrisTime " + bestChuckTime + ", so NO CHANGE");
                                    }

                                }
                            }
                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                Log.w("MainActivityUpdated", "loadBestTimesFromDatabase : getchuckNorris best time ", databaseError.toException());
                            }
                        });

                mUserRecordsRef.child(userRecordsID_cleaned).child("masterDifficulty")
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot == null || dataSnapshot.getValue(Long.class) == null) {
                                    Log.w("FirebaseDbTag", "loadBestTimesFromDatabase : dataSnapshot null for masterDifficulty");
                                } else {

                                    // Fetch best Master from database and update it if lower than current
                                    long bestMasterFromDB = dataSnapshot.getValue(Long.class);
                                    if (bestMasterFromDB < bestMasterTime) {
                                        Log.w("FirebaseDbTag", "loadBestTimesFromDatabase : bestMaster db " + bestMasterFromDB + " minor than bestMasterTime " + bestMasterTime + ", so replace");
                                        bestMasterTime = bestMasterFromDB;
                                    } else {
                                        Log.w("FirebaseDbTag", "loadBestTimesFromDatabase : bestMaster db " + bestMasterFromDB + " major than bestMasterTime " + bestMasterTime + ", so NO CHANGE");
                                    }

                                }
                            }
                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                Log.w("MainActivityUpdated", "loadBestTimesFromDatabase : getMaster best time ", databaseError.toException());
                            }
                        });


                mUserRecordsRef.child(userRecordsID_cleaned).child("godDifficulty")
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot == null || dataSnapshot.getValue(Long.class) == null) {
                                    Log.w("FirebaseDbTag", "loadBestTimesFromDatabase : dataSnapshot null for godDifficulty");
                                } else {

                                    // Fetch best God from database and update it if lower than current
                                    long bestGodFromDB = dataSnapshot.getValue(Long.class);
                                    if (bestGodFromDB < bestGodTime) {
                                        bestGodTime = bestGodFromDB;
                                        Log.w("FirebaseDbTag", "loadBestTimesFromDatabase : bestGod db " + bestGodFromDB + " minor than bestGodTime " + bestGodTime + ", so replace");
                                    } else {
                                        Log.w("FirebaseDbTag", "loadBestTimesFromDatabase : bestGod db " + bestGodFromDB + " major than bestGodTime " + bestGodTime + ", so NO CHANGE");
                                    }

                                }
                            }
                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                Log.w("MainActivityUpdated", "loadBestTimesFromDatabase : getGod best time ", databaseError.toException());
                            }
                        });

                mUserRecordsRef.child(userRecordsID_cleaned).child("asianDifficulty")
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot == null || dataSnapshot.getValue(Long.class) == null) {
                                    Log.w("FirebaseDbTag", "loadBestTimesFromDatabase : dataSnapshot null for asianDifficulty");
                                } else {

                                    // Fetch best Asian from database and update it if lower than current
                                    long bestAsianFromDB = dataSnapshot.getValue(Long.class);
                                    if (bestAsianFromDB < bestAsianTime) {
                                        bestAsianTime = bestAsianFromDB;
                                        Log.w("FirebaseDbTag", "loadBestTimesFromDatabase : bestAsian db " + bestAsianFromDB + " minor than bestAsianTime " + bestAsianTime + ", so replace");
                                    } else {
                                        Log.w("FirebaseDbTag", "loadBestTimesFromDatabase : bestAsian db " + bestAsianFromDB + " major than bestAsianTime " + bestAsianTime + ", so NO CHANGE");
                                    }

                                }
                            }
                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                Log.w("MainActivityUpdated", "loadBestTimesFromDatabase : getAsian best time ", databaseError.toException());
                            }
                        });

            }
        }

    }



    /**
     * Replaces the characters Firebase forbids in keys ('.', '#', '$', '[' and ']') with commas;
     * for example "a.b#c" becomes "a,b,c". Two IDs that differ only in those characters map to the
     * same key.
     */
    private static String cleanFromInvalidChars(String userRecordsID_untaken) {
        String userRecordsID_cleaned;

        // Substitute the chars not allowed in Firebase keys
        userRecordsID_cleaned = userRecordsID_untaken.replace(".", ",");
        userRecordsID_cleaned = userRecordsID_cleaned.replace("#", ",");
        userRecordsID_cleaned = userRecordsID_cleaned.replace("$", ",");
        userRecordsID_cleaned = userRecordsID_cleaned.replace("[", ",");
        userRecordsID_cleaned = userRecordsID_cleaned.replace("]", ",");
        return userRecordsID_cleaned;
    }


    // Takes care of current in-app billing purchases of the user and updates adsRemoved correspondingly
    private void checkIfRemovedAdsPurchased() {
        // The flag is cleared first, so a failed or empty query ends with adsRemoved false. The
        // service call asks for API version 3 "inapp" purchases with no continuation token, so
        // only the first page of results is examined.
        adsRemoved = false;
        Bundle ownedItems;

        Log.i("MainActivityUpdated", "inapp : INSIDE checkIfRemovedAdsPurchased");

        try {
            // mService must already be connected; onServiceConnected, the only caller, assigns it
            // before calling.
            ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);

            int response = ownedItems.getInt("RESPONSE_CODE");
            // A RESPONSE_CODE of 0 means success. Any other code skips the scan but still falls
            // through to save "false".
            if (response == 0) {
                // 0 means billing response OK

                ownedSkus =
                        ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String>  purchaseDataList =
                        ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String>  signatureList =
                        ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");


                adsRemoved = false;
                Log.i("MainActivityUpdated", "inapp : Posem adsRemoved per defecte a false. checkIfRemovedAdsPurchased");
                // Iterate through the data obtained
                if (purchaseDataList != null) {

                    // The three returned lists are parallel, so index i of each describes the same
                    // purchase; the SKU alone decides the result.
                    for (int i = 0; i < purchaseDataList.size(); ++i) {
                        String purchaseData = purchaseDataList.get(i);
                        String signature = signatureList.get(i);
                        String sku = ownedSkus.get(i);

                        // Only the remove-ads SKU from the string resources sets the flag; other
                        // SKUs are just logged.
                        if (sku.equals(getResources().getString(R.string.removeAdsSku))){
                            adsRemoved = true;
                        }
                        Log.i("MainActivityUpdated", "inapp purchase : user purchaseData " + purchaseData + " signature " + signature + ". SKU es " + sku);
                    }
                }

                if(!adsRemoved){
                    Log.i("MainActivityUpdated", "inapp : Sembla que no s'ha adquirit mai el adsRemoved. checkIfRemovedAdsPurchased");
                }
            }

            // Reached on success and on a non-zero response alike, so the result is stored either
            // way and a true value is mirrored to the database. A RemoteException skips both
            // steps.
            saveAdsRemovedSharedPreferences();
            writeRemovedAdsOnDatabase();

        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }



    /**
     * Mode 0 is MODE_PRIVATE. The flag is stored as the string "true" or "false" because
     * reloadUserSharedPreferences treats a missing string as unknown. commit writes synchronously
     * and returns whether it succeeded.
     */
    private boolean saveAdsRemovedSharedPreferences() {
        SharedPreferences sharedPref = getSharedPreferences("TuneByEarSharedPrefsFile", 0);
        SharedPreferences.Editor editor = sharedPref.edit();
        if (adsRemoved) {
            editor.putString("adsRemovedPurchase", "true");
        }else {
            editor.putString("adsRemovedPurchase", "false");
        }
        return editor.commit();
    }


    /**
     * Stops audio while the screen is hidden; onResume restarts the driver and reprograms the
     * channels.
     */
    @Override
    protected void onPause() {
        super.onPause();
        midiDriver.stop();
    }


    /**
     * Driver start callback; it only logs.
     */
    @Override
    public void onMidiStart() {
        Log.d(this.getClass().getName(), "onMidiStart()");
    }



    /**
     * Sends All Sound Off on every channel, cancels running fades and hides every fret highlight.
     */
    private void addListenerOnMuteButtonClicked() {
        muteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Log.i("MainActivityUpdated", "Mutegem");
                turnAllOff();
                // Stop animations
                clearAllAnimations();
                // Set all alphas to 0f
                setAllAlphaTo0f();

            }

        });
    }



    /**
     * Each fade goes from fully shown to invisible in 3 s; setFillAfter keeps the view at the
     * invisible end state once the fade finishes.
     */
    private void setAnimationsForEachString() {
        alphaAnimation1 = new AlphaAnimation(1f, 0f);
        alphaAnimation1.setDuration(3000);
        alphaAnimation1.setStartOffset(0);
        alphaAnimation1.setFillAfter(true);

        alphaAnimation2 = new AlphaAnimation(1f, 0f);
        alphaAnimation2.setDuration(3000);
        alphaAnimation2.setStartOffset(0);
        alphaAnimation2.setFillAfter(true);

        alphaAnimation3 = new AlphaAnimation(1f, 0f);
        alphaAnimation3.setDuration(3000);
        alphaAnimation3.setStartOffset(0);
        alphaAnimation3.setFillAfter(true);

        alphaAnimation4 = new AlphaAnimation(1f, 0f);
        alphaAnimation4.setDuration(3000);
        alphaAnimation4.setStartOffset(0);
        alphaAnimation4.setFillAfter(true);

        alphaAnimation5 = new AlphaAnimation(1f, 0f);
        alphaAnimation5.setDuration(3000);
        alphaAnimation5.setStartOffset(0);
        alphaAnimation5.setFillAfter(true);

        alphaAnimation6 = new AlphaAnimation(1f, 0f);
        alphaAnimation6.setDuration(3000);
        alphaAnimation6.setStartOffset(0);
        alphaAnimation6.setFillAfter(true);
    }



    /**
     * Stops the fades on every fret; the views keep whatever alpha they were last given.
     */
    private void clearAllAnimations() {
        F0S1.clearAnimation();
        F1S1.clearAnimation();
        F2S1.clearAnimation();
        F3S1.clearAnimation();
        F4S1.clearAnimation();
        F5S1.clearAnimation();
        F6S1.clearAnimation();
        F0S2.clearAnimation();
        F1S2.clearAnimation();
        F2S2.clearAnimation();
        F3S2.clearAnimation();
        F4S2.clearAnimation();
        F5S2.clearAnimation();
        F6S2.clearAnimation();
        F0S3.clearAnimation();
        F1S3.clearAnimation();
        F2S3.clearAnimation();
        F3S3.clearAnimation();
        F4S3.clearAnimation();
        F5S3.clearAnimation();
        F6S3.clearAnimation();
        F0S4.clearAnimation();
        F1S4.clearAnimation();
        F2S4.clearAnimation();
        F3S4.clearAnimation();
        F4S4.clearAnimation();
        F5S4.clearAnimation();
        F6S4.clearAnimation();

        if (numOfStrings>4) {
            F0S5.clearAnimation();
            F1S5.clearAnimation();
            F2S5.clearAnimation();
            F3S5.clearAnimation();
            F4S5.clearAnimation();
            F5S5.clearAnimation();
            F6S5.clearAnimation();
        }

        if (numOfStrings>5) {
            F0S6.clearAnimation();
            F1S6.clearAnimation();
            F2S6.clearAnimation();
            F3S6.clearAnimation();
            F4S6.clearAnimation();
            F5S6.clearAnimation();
            F6S6.clearAnimation();
        }
    }



    /**
     * Same as above for one string only; string numbers outside 1..6 do nothing.
     */
    private void clearAllAnimations(int stringNum) {
        switch (stringNum) {
            case 1:
                F0S1.clearAnimation();
                F1S1.clearAnimation();
                F2S1.clearAnimation();
                F3S1.clearAnimation();
                F4S1.clearAnimation();
                F5S1.clearAnimation();
                F6S1.clearAnimation();
                break;
            case 2:
                F0S2.clearAnimation();
                F1S2.clearAnimation();
                F2S2.clearAnimation();
                F3S2.clearAnimation();
                F4S2.clearAnimation();
                F5S2.clearAnimation();
                F6S2.clearAnimation();
                break;
            case 3:
                F0S3.clearAnimation();
                F1S3.clearAnimation();
                F2S3.clearAnimation();
                F3S3.clearAnimation();
                F4S3.clearAnimation();
                F5S3.clearAnimation();
                F6S3.clearAnimation();
                break;
            case 4:
                F0S4.clearAnimation();
                F1S4.clearAnimation();
                F2S4.clearAnimation();
                F3S4.clearAnimation();
                F4S4.clearAnimation();
                F5S4.clearAnimation();
                F6S4.clearAnimation();
                break;
            case 5:
                F0S5.clearAnimation();
                F1S5.clearAnimation();
                F2S5.clearAnimation();
                F3S5.clearAnimation();
                F4S5.clearAnimation();
                F5S5.clearAnimation();
                F6S5.clearAnimation();
                break;
            case 6:
                F0S6.clearAnimation();
                F1S6.clearAnimation();
                F2S6.clearAnimation();
                F3S6.clearAnimation();
                F4S6.clearAnimation();
                F5S6.clearAnimation();
                F6S6.clearAnimation();
                break;
        }
    }



    /**
     * Hides every fret of one string, so only the newly played fret is highlighted afterwards.
     */
    private void setAlphaToZero(int stringNum) {
        switch (stringNum) {
            case 1:
                F0S1.setAlpha(0f);
                F1S1.setAlpha(0f);
                F2S1.setAlpha(0f);
                F3S1.setAlpha(0f);
                F4S1.setAlpha(0f);
                F5S1.setAlpha(0f);
                F6S1.setAlpha(0f);

                break;
            case 2:
                F0S2.setAlpha(0f);
                F1S2.setAlpha(0f);
                F2S2.setAlpha(0f);
                F3S2.setAlpha(0f);
                F4S2.setAlpha(0f);
                F5S2.setAlpha(0f);
                F6S2.setAlpha(0f);

                break;
            case 3:
                F0S3.setAlpha(0f);
                F1S3.setAlpha(0f);
                F2S3.setAlpha(0f);
                F3S3.setAlpha(0f);
                F4S3.setAlpha(0f);
                F5S3.setAlpha(0f);
                F6S3.setAlpha(0f);

                break;
            case 4:
                F0S4.setAlpha(0f);
                F1S4.setAlpha(0f);
                F2S4.setAlpha(0f);
                F3S4.setAlpha(0f);
                F4S4.setAlpha(0f);
                F5S4.setAlpha(0f);
                F6S4.setAlpha(0f);

                break;
            case 5:
                F0S5.setAlpha(0f);
                F1S5.setAlpha(0f);
                F2S5.setAlpha(0f);
                F3S5.setAlpha(0f);
                F4S5.setAlpha(0f);
                F5S5.setAlpha(0f);
                F6S5.setAlpha(0f);

                break;
            case 6:
                F0S6.setAlpha(0f);
                F1S6.setAlpha(0f);
                F2S6.setAlpha(0f);
                F3S6.setAlpha(0f);
                F4S6.setAlpha(0f);
                F5S6.setAlpha(0f);
                F6S6.setAlpha(0f);

                break;
        }
    }



    /**
     * Clears only the in-memory records; the stored preferences keep their values until the next
     * save.
     */
    private void resetBestTimes() {
        Log.i("MainActivityUpdated", "WARNING! Resetted all besttimes!!!!!!!!!!!!!");
        // Initialize all best times to the reset value
        bestVeryEasyTime = bestEasyTime = bestMediumTime = bestHardTime = bestExtremeTime = bestChuckTime = bestMasterTime = bestAsianTime = bestGodTime = 999999999;
    }


    /**
     * A short click advances the chord button to the next name in currentChords, wrapping around
     * (with five chords, index 4 goes back to 0), then refreshes the offsets. A long click toggles
     * chord mode and colours the button green for on and red for off.
     */
    private void addListenerOnChordChoiceButtonClicked() {

        chordChoiceButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (chordsAvailable) {

                    String currentChord = (String) chordChoiceButton.getText();

                    Log.i("MainActivityUpdated", "Mirem següent acord al " + currentChord);

                    // Calculate next position
                    int currentChordPos = 0;
                    // If the button text matches no chord name, the position stays 0 and the next
                    // chord shown is the second one.
                    for (int i = 0; i < currentChords.length; i++) {
                        if (currentChord.equals(currentChords[i])) {
                            currentChordPos = i;
                        }
                    }

                    currentChordPos++;

                    // Past the last name, the cycle starts again at the first.
                    if (currentChordPos == currentChords.length) {
                        // Reset
                        currentChordPos = 0;
                    }

                    chordChoiceButton.setText(currentChords[currentChordPos]);

                    setChordOffsetForCurrentChord();

                    Log.i("MainActivityUpdated", "Hem posat següent acord " + currentChords[currentChordPos]);

                }
            }
        });




        // Returning true consumes the long press, so the short-click handler does not also cycle
        // the chord.
        chordChoiceButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                if (chordModeEnabled) {
                    chordModeEnabled = false;
                    chordChoiceButton.setTextColor(Color.RED);
                    Log.d("MainActivityUpdated","CHORD MODE OFF");
                } else {
                    chordModeEnabled = true;
                    chordChoiceButton.setTextColor(Color.GREEN);
                    // Turning chord mode on refreshes the offsets, so they match the chord
                    // currently shown.
                    setChordOffsetForCurrentChord();
                    Log.d("MainActivityUpdated","CHORD MODE ON");
                }

                return true;
            }
        });
    }


    /**
     * Applies one drag step to a string. It adds the difference to midiInstrument's current bend,
     * sends the resulting value (clamped to 0..16383 on the wire) and recolours that string's
     * label. Only Very Easy updates the verdict text live.
     */
    public void dragToNoteBend(int stringNum, int bendValueDiff) {

        midiInstrument.sumToBNoteBend(stringNum, bendValueDiff);

        updateChannelBNoteBend(stringNum, midiInstrument.getCurrentBNoteString(stringNum).getBendValue());

        // Update the STATUS_OK for string
        updateStatusForString(stringNum);

        // Update onTune boolean for Very Easy difficulty
        int difficultyResId = resIdFromDifficultyString(difficulty);

        // Very Easy re-evaluates every label after each bend, so the on-tune message appears as
        // soon as the last string turns green.
        switch (difficultyResId) {
            case R.string.veryEasyForDifficultyArray:
                onTune = getStatusOk();

                if (onTune) {
                    resultTextView.setText(R.string.onTuneMessage);
                } else {
                    resultTextView.setText(R.string.notOnTuneMessage);
                }

                break;
        }
    }


	/**
	 * Advances the dragged head's image code by the given number of steps and redraws it; unknown
	 * view IDs do nothing.
	 */
	private void changeMachineHeadImage(int machineHeadPressed, int imagesOffset, boolean vibrateYorN) {
		switch (machineHeadPressed) {
			case R.id.machineHead1:
				mh1ImageCode = nextImageMH(mh1ImageCode, imagesOffset);
				setImageForMachineHead(machineHead1, mh1ImageCode);
				break;
			case R.id.machineHead2:
				mh2ImageCode = nextImageMH(mh2ImageCode, imagesOffset); 
				setImageForMachineHead(machineHead2, mh2ImageCode);
				break;
			case R.id.machineHead3:
				mh3ImageCode = nextImageMH(mh3ImageCode, imagesOffset); 
				setImageForMachineHead(machineHead3, mh3ImageCode);
				break;
			case R.id.machineHead4:
				mh4ImageCode = nextImageMH(mh4ImageCode, imagesOffset); 
				setImageForMachineHead(machineHead4, mh4ImageCode);
				break;
			case R.id.machineHead5:
				mh5ImageCode = nextImageMH(mh5ImageCode, imagesOffset); 
				setImageForMachineHead(machineHead5, mh5ImageCode);
				break;
			case R.id.machineHead6:
				mh6ImageCode = nextImageMH(mh6ImageCode, imagesOffset); 
				setImageForMachineHead(machineHead6, mh6ImageCode);
				break;
			default:
				break;
		}
	}


	/**
	 * Steps an image code around the 0..99 ring. The offset is first reduced modulo 100, keeping
	 * its sign, so the sum lies within -99..199 and one correction is enough: 95 + 7 = 102 becomes
	 * 2, and 3 - 5 = -2 becomes 98.
	 */
	private int nextImageMH(int imageMH, int offset) {
		Log.i("MainActivityUpdated", "nextImageMH : Offset was " + offset
				+ " and image was " + imageMH);

		offset %= numberOfImageCodes;

		imageMH += offset;

		Log.i("MainActivityUpdated","Image is " + imageMH);

		// Wrap the image code into the range [0, 100)
		if(imageMH >= numberOfImageCodes){
			imageMH -= numberOfImageCodes;
			Log.i("MainActivityUpdated", "imageMH>=numberOfImageCodes so now is " + imageMH);
		}

		if(imageMH < 0){
			imageMH += numberOfImageCodes;
			Log.i("MainActivityUpdated", "imageMH<0 so now is " + imageMH);
		}
		Log.i("MainActivityUpdated", "nextImageMH : Offset now " + offset
				+ " and image IS  " + imageMH);
		return imageMH;
	}


	/*
	 * Pitch Bend related methods
	 */
	public void updateChannelBNoteBend(int channel, int bend) {
		// Forwards a bend for string channels 1 to 6; any other channel is logged and dropped.
		switch(channel) {
			case 1: updateBendOnChannel(bend, channel); break;
			case 2: updateBendOnChannel(bend, channel); break;
			case 3: updateBendOnChannel(bend, channel); break;
			case 4: updateBendOnChannel(bend, channel); break;
			case 5: updateBendOnChannel(bend, channel); break;
			case 6: updateBendOnChannel(bend, channel); break;
			default: Log.e		("MainActivityUpdated", "WTF updateChannelBNoteBend BEND");
		}
	}


    /** Statuses blocking methods */

	/**	If all the statuses are ok, return true.
	 * 	If any is not ok because it's out of tune return false (red)
	 */

	private boolean getStatusOk() {
		// In the tuned-guitar mode nothing is detuned, so the check always passes.
		if(mode.equals(getResources()
				.getString(R.string.tunedGuitarForModeArray))) return true;

		// The status text colours are the only tuning record checked here. Strings are tested from
		// 1 to numOfStrings, and the first one that is not exactly GREEN returns false.
		if(status1.getCurrentTextColor() != Color.GREEN) {
			Log.w("MainActivityUpdated", "status1 out of tune");
			return false;
		}
		else if(status2.getCurrentTextColor() != Color.GREEN) {
			Log.w("MainActivityUpdated", "status2 out of tune");
			return false;
		}
		else if(status3.getCurrentTextColor() != Color.GREEN) {
			Log.w("MainActivityUpdated", "status3 out of tune");
			return false;
		}
		else if(status4.getCurrentTextColor() != Color.GREEN) {
			Log.w("MainActivityUpdated", "status4 out of tune");
			return false;
		}
		else if(numOfStrings > 4 && status5.getCurrentTextColor() != Color.GREEN) {
			Log.w("MainActivityUpdated", "status5 out of tune");
			return false;
		}
		else if(numOfStrings > 5 && status6.getCurrentTextColor() != Color.GREEN) {
			Log.w("MainActivityUpdated", "status6 out of tune");
			return false;
		}
		return true;
	}


	/**
	 * Recolours one string's label from the ratio 8192 / current bend, the centre over the current
	 * value. 8192 gives 1.0, green; 8000 gives 1.024, yellow-green "b"; 8400 gives 0.975,
	 * yellow-green "#". Without an expected note the ratio stays 100, which is brown; an unknown
	 * string number gives 0, also brown, and no label is updated.
	 */
	private void updateStatusForString(int statusOpaque) {
        double ratio = 100;
		switch(statusOpaque) {
			case 1:
                if(MainActivity.midiInstrument.getExpBNoteString1() != null)
                    ratio = (8192.0/MainActivity.midiInstrument.getCurrentBNoteString1().getBendValue());
                break;
			case 2:
                if(MainActivity.midiInstrument.getExpBNoteString2() != null)
                    ratio = (8192.0/MainActivity.midiInstrument.getCurrentBNoteString2().getBendValue());
                break;
			case 3:
                if(MainActivity.midiInstrument.getExpBNoteString3() != null)
                    ratio = (8192.0/MainActivity.midiInstrument.getCurrentBNoteString3().getBendValue());
                break;
			case 4:
                if(MainActivity.midiInstrument.getExpBNoteString4() != null)
                    ratio = (8192.0/MainActivity.midiInstrument.getCurrentBNoteString4().getBendValue());
                break;
			case 5:
                if(MainActivity.midiInstrument.getExpBNoteString5() != null)
                    ratio = (8192.0/MainActivity.midiInstrument.getCurrentBNoteString5().getBendValue());
                break;
			case 6:
                if(MainActivity.midiInstrument.getExpBNoteString6() != null)
                    ratio = (8192.0/MainActivity.midiInstrument.getCurrentBNoteString6().getBendValue());
                break;
			default: Log.e("MainActivityUpdated", "WTF UPDATESTATUSFORSTRING " + statusOpaque); ratio = 0; break;
		}
		int color = ratioToColor(ratio);
		String formatAsText = ratioToText(color, ratio);
		switch(statusOpaque) {
			case 1: status1.setTextColor(color); status1.setText(formatAsText);
				break;
			case 2: status2.setTextColor(color); status2.setText(formatAsText);break;
			case 3: status3.setTextColor(color); status3.setText(formatAsText);break;
			case 4: status4.setTextColor(color); status4.setText(formatAsText);break;
			case 5: status5.setTextColor(color); status5.setText(formatAsText);break;
			case 6: status6.setTextColor(color); status6.setText(formatAsText);break;
			default:Log.e("MainActivityUpdated", "WTF UPDATESTATUSFORSTRING statusopaque " + statusOpaque);break;
		}
	}


	/**	Except for the case where a MH is blocked */

	private void setViewUsedAndDisableOthers(View MHPressed) {
		// Maps the touched peg to its string; an unrecognised view keeps the previous string
		// number.
		switch(MHPressed.getId()) {
			case R.id.machineHead1: currentMachineHead = 1; break;
			case R.id.machineHead2: currentMachineHead = 2; break;
			case R.id.machineHead3: currentMachineHead = 3; break;
			case R.id.machineHead4: currentMachineHead = 4; break;
			case R.id.machineHead5: currentMachineHead = 5; break;
			case R.id.machineHead6: currentMachineHead = 6; break;
			default: break;
		} 
		currentDoubleClickMachineHead = currentMachineHead;
		// Touching the reference string zeroes currentMachineHead, which makes the move handler
		// ignore the drag. currentDoubleClickMachineHead keeps the real string so double taps
		// still work.
		if(blockedString == currentMachineHead)
			currentMachineHead = 0;
	}


	/**
	 * Opens a fixed web page through ACTION_VIEW, in whichever app handles it.
	 */
	private void watchYoutubeVideo() {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://www.youtube.com"));
		startActivity(intent);
	}


	/**
	 * Each menu tap builds a fresh dialog. New game restarts the round, settings closes this
	 * screen, help opens a second dialog, and remove ads starts a purchase. Dismissing the menu,
	 * however it closes, runs the ad check.
	 */
	private void addListenerOnMenuButtonClicked() {
		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("MainActivityUpdated","MOSTREM OPTIONS MENU");
				final Dialog dialog = new Dialog(MainActivity.this);

				//Remove the title bar
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(true);
				dialog.setContentView(R.layout.menu_dialog_no_settings);

				Button newGameButton = (Button)dialog.findViewById(R.id.onMenuDialogNewGameButton);
				newGameButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View clickedView) {
						// Zeroing consecutivePassAttempts before newDetune makes
						// startCountingForDifficultyBestTime restart the challenge timer as well,
						// so a new game begins a fresh challenge run.
						dialog.dismiss();
						consecutivePassAttempts = 0; failedAttempts = 0;
						newDetune();
					}
				});

				Button settingsButton = (Button)dialog.findViewById(R.id.onMenuDialogSettingsButton);
				settingsButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View clickedView) {
						dialog.dismiss();
						// Ends this screen and returns to whatever launched it.
						finish();
					}
				});

				Button helpButton = (Button)dialog.findViewById(R.id.onMenuDialogHelpButton);
				helpButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Dismissing the menu here already runs its ad check, and closing the help
						// dialog later runs another, so one help visit counts twice toward the ad
						// counter.
						dialog.dismiss();

						final Dialog helpDialog = new Dialog(MainActivity.this);
						helpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						helpDialog.setCancelable(true);
						helpDialog.setCanceledOnTouchOutside(true);
						helpDialog.setContentView(R.layout.help_dialog);

						TextView lb1 = (TextView) helpDialog.findViewById(R.id.helpTextLB1View);
						// Each help line is a bold heading followed by its text, passed through
						// Html.fromHtml, so any markup inside the strings is interpreted.
						lb1.setText(Html.fromHtml("<b> "
								+ getString(R.string.helpTextLB1) + " </b> "
								+ getString(R.string.helpTextLT1)));

						TextView lb2 = (TextView) helpDialog.findViewById(R.id.helpTextLB2View);
						lb2.setText(Html.fromHtml("<b> "
								+ getString(R.string.helpTextLB2) + " </b> "
								+ getString(R.string.helpTextLT2)));

						TextView lb3 = (TextView) helpDialog.findViewById(R.id.helpTextLB3View);
						lb3.setText(Html.fromHtml("<b> "
								+ getString(R.string.helpTextLB3) + " </b> "
								+ getString(R.string.helpTextLT3)));

						TextView lb4 = (TextView) helpDialog.findViewById(R.id.helpTextLB4View);
						lb4.setText(Html.fromHtml("<b> "
								+ getString(R.string.helpTextLB4) + " </b> "
								+ getString(R.string.helpTextLT4)));

						TextView lb5 = (TextView) helpDialog.findViewById(R.id.helpTextLB5View);
						lb5.setText(Html.fromHtml("<b> "
								+ getString(R.string.helpTextLB5) + " </b> "
								+ getString(R.string.helpTextLT5)));

						TextView lb6 = (TextView) helpDialog.findViewById(R.id.helpTextLB6View);
						lb6.setText(Html.fromHtml("<b> "
								+ getString(R.string.helpTextLB6) + " </b> "
								+ getString(R.string.helpTextLT6)));

						TextView lb7 = (TextView) helpDialog.findViewById(R.id.helpTextLB7View);
						lb7.setText(Html.fromHtml("<b> "
								+ getString(R.string.helpTextLB7) + " </b> "
								+ getString(R.string.helpTextLT7)));

						TextView lb8 = (TextView) helpDialog.findViewById(R.id.helpTextLB8View);
						lb8.setText(Html.fromHtml("<b> "
								+ getString(R.string.helpTextLB8) + " </b> "
								+ getString(R.string.helpTextLT8)));

						TextView lb9 = (TextView) helpDialog.findViewById(R.id.helpTextLB9View);
						lb9.setText(Html.fromHtml("<b> "
								+ getString(R.string.helpTextLB9) + " </b> "
								+ getString(R.string.helpTextLT9)));

						// Specific items
						TextView modesHelpView = (TextView) helpDialog
								.findViewById(R.id.helpTextModesView);
						modesHelpView.setText(Html.fromHtml("<b> "
								+ getString(R.string.helpTextModesView)
								+ " </b> "
								+ getString(R.string.helpTextModesExpView)));

						TextView difficultyHelpView = (TextView) helpDialog
								.findViewById(R.id.helpTextDifficultyView);
						difficultyHelpView.setText(Html.fromHtml("<b> "
								+ getString(R.string.helpTextDifficultyView)
								+ " </b> "
								+ getString(R.string.helpTextDifficultyExpView)));

						TextView faq1View = (TextView) helpDialog
								.findViewById(R.id.helpTextFAQ1);
						faq1View.setText(Html.fromHtml("<b> "
								+ getString(R.string.helpTextFAQ1)
								+ " </b> "
								+ getString(R.string.helpTextFAQExpl1)));

						TextView faq2View = (TextView) helpDialog
								.findViewById(R.id.helpTextFAQ2);
						faq2View.setText(Html.fromHtml("<b> "
								+ getString(R.string.helpTextFAQ2)
								+ " </b> "
								+ getString(R.string.helpTextFAQExpl2)));

						TextView faq3View = (TextView) helpDialog
								.findViewById(R.id.helpTextFAQ3);
						faq3View.setText(Html.fromHtml("<b> "
								+ getString(R.string.helpTextFAQ3)
								+ " </b> "
								+ getString(R.string.helpTextFAQExpl3)));

						TextView faq4View = (TextView) helpDialog
								.findViewById(R.id.helpTextFAQ4);
						faq4View.setText(Html.fromHtml("<b> " + getString(R.string.helpTextFAQ4) + " </b> " + getString(R.string.helpTextFAQExpl4)));

						helpDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface arg0) {
								if(checkAndDisplayAds())
									Log.i("MainActivityUpdated", "INTERSTITIAL: yes, ad this time. interstitialAdsCounter is " +
											interstitialAdsCounter + ".addListenerOnMenuButtonClicked");
								else
									Log.i("MainActivityUpdated", "INTERSTITIAL: no ad this time. interstitialAdsCounter is " +
											interstitialAdsCounter + ".addListenerOnMenuButtonClicked");

							}
						});
						helpDialog.show();
					}
				});


				//CODE FOR REMOVE_ADS IN_APP_PURCHASE CAPABILITIES
				final Button dialogRemoveAdsButton = (Button)dialog.findViewById(R.id.onMenuDialogRemoveAdsButton);
				final TextView emptySpace2View = (TextView) dialog.findViewById(R.id.emptySpace2);
				Log.i("MainActivityUpdated",
						"inapp : adsRemoved is " + adsRemoved + " and serviceIsConnected is " + serviceIsConnected);
				Log.i("MainActivityUpdated","inapp : adsRemoved is  " + adsRemoved + " and serviceIsConnected is " + serviceIsConnected);
				// The button is offered only while billing is connected and no removal is known.
				if(adsRemoved || !serviceIsConnected) {
					dialogRemoveAdsButton.setVisibility(View.GONE);
					emptySpace2View.setVisibility(View.GONE);
				}else {
					final String sku = getResources().getString(R.string.removeAdsSku);
					dialogRemoveAdsButton.setVisibility(View.VISIBLE);
					emptySpace2View.setVisibility(View.VISIBLE);
					dialogRemoveAdsButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Bundle buyIntentBundle = null;
							try {
								// If the last purchase query already listed the remove-ads SKU,
								// the flag is set, the user is told and no purchase is started.
								// Other owned SKUs are only logged.
								if (ownedSkus != null) {
									for (int i = 0; i < ownedSkus.size(); i++) {
										if (ownedSkus.get(i).equals(sku)) {
											adsRemoved = true;
											Log.i("MainActivityUpdated",
													"inapp purchase : EL USUARI VA COMPRAR sku "
															+ sku);
											Toast.makeText(MainActivity.this,
													getString(R.string.alreadyPurchasedAds),
													Toast.LENGTH_LONG).show();
											FirebaseCrash.log("dialogRemoveAdsButton! Looks like user already purchased removed ads, then why removeAds is visible yet?");
											dialog.dismiss();
											return;
										} else {
											Log.i("MainActivityUpdated","inapp purchase : EL USUARI TAMBÉ VA COMPRAR sku "
															+ sku);
											FirebaseCrash.log("dialogRemoveAdsButton : WTF! usuari tambe te aquest purchased"
															+ " aquest sku diferent a removeAds, sku "
															+ sku);
										}
									}

								} else {
									Log.i("MainActivityUpdated","intent in app purchase. O no tenia conexio o no ha comprat res.");}

								Log.i("MainActivityUpdated", "inapp : We gonna try to getBuyIntent");
								// Requests a buy intent for the remove-ads SKU with billing API
								// version 3; the last argument is the developer payload returned
								// with the purchase.
								buyIntentBundle = mService.getBuyIntent(3, getPackageName(), sku, "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");

								int buyIntentResponseCode = buyIntentBundle.getInt("RESPONSE_CODE");
								if(buyIntentResponseCode == 0) {
									PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
									// Launches the purchase screen; its result comes back to
									// onActivityResult with request code 1001.
									startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), Integer.valueOf(0),  Integer.valueOf(0), Integer.valueOf(0));
									Log.i("MainActivityUpdated", "inapp : Finished buyIntentBundle getParcelable ok");

								}else {
									// Handles non-zero codes from the buy-intent call. Code 7
									// means the item is already owned and is treated like a
									// completed purchase: stored and mirrored. Every other code
									// shows an error toast and is logged.
									switch (buyIntentResponseCode) {
										case 1:
											Toast.makeText(MainActivity.this,
													getResources()
															.getString(R.string.buyIntentResponseError1),
													Toast.LENGTH_LONG).show();
											FirebaseCrash.log(getResources()
													.getString(R.string.buyIntentResponseError1));
											break;
										case 2:
											Toast.makeText(MainActivity.this,
													getResources()
															.getString(R.string.buyIntentResponseError2),
													Toast.LENGTH_LONG).show();
											FirebaseCrash.log(getResources()
													.getString(R.string.buyIntentResponseError2));
											break;
										case 3:
											Toast.makeText(MainActivity.this,
													getResources()
															.getString(R.string.buyIntentResponseError3),
													Toast.LENGTH_LONG).show();
											FirebaseCrash.log(getResources()
													.getString(R.string.buyIntentResponseError3));
											break;
										case 4:
											Toast.makeText(	MainActivity.this,
													getResources()
															.getString(R.string.buyIntentResponseErrorDefault),
													Toast.LENGTH_LONG).show();
											FirebaseCrash.log(getResources()
													.getString(R.string.buyIntentResponseError4));
											break;
										case 5:
											Toast.makeText(	MainActivity.this,
													getResources()
															.getString(R.string.buyIntentResponseErrorDefault),
													Toast.LENGTH_LONG).show();
											FirebaseCrash.log(getResources()
													.getString(R.string.buyIntentResponseError5));
											break;
										case 6:
											Toast.makeText(	MainActivity.this,
													getResources()
															.getString(R.string.buyIntentResponseErrorDefault),
													Toast.LENGTH_LONG).show();
											FirebaseCrash.log(getResources()
													.getString(R.string.buyIntentResponseError6));
											break;
										case 7:
											//BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED
											adsRemoved = true;
											saveAdsRemovedSharedPreferences();
											FirebaseCrash.log("inapp : buyIntentResponseCode was 7 (BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED), marquem com a comprat");
											writeRemovedAdsOnDatabase();
											break;
										case 8:
											Toast.makeText(MainActivity.this, getResources()
															.getString(R.string.buyIntentResponseErrorDefault),
													Toast.LENGTH_LONG).show();
											FirebaseCrash.log(getResources()
													.getString(R.string.buyIntentResponseError8));
											break;
										default:
											Toast.makeText(	MainActivity.this,
													"Ooops... Something bad occurred trying "
															+ "to remove ads. Please, try again.",
													Toast.LENGTH_LONG).show();
											FirebaseCrash.log("inapp : buyIntentResponseCode error was code num "
															+ buyIntentResponseCode);
											break;
									}
								}
							} catch (RemoteException e) {
								e.printStackTrace();
								Log.e("MainActivityUpdated","inapp : RemoteException trying to buy removeAds");
								FirebaseCrash.log("inapp : RemoteException trying to buy removeAds");
							} catch (IntentSender.SendIntentException e) {
								e.printStackTrace();
								Log.e("MainActivityUpdated",	"inapp : IntentSender.SendIntentException trying to buy removeAds");
								FirebaseCrash.log("inapp : IntentSender.SendIntentException trying to buy removeAds");
							}
						}});}

				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface arg0) {
						if(checkAndDisplayAds())
							Log.i("MainActivityUpdated", "INTERSTITIAL: yes, ad this time. interstitialAdsCounter is "+
									interstitialAdsCounter + ".addListenerOnMenuButtonClicked");
						else
							Log.i("MainActivityUpdated", "INTERSTITIAL: no ad this time. interstitialAdsCounter is "+
									interstitialAdsCounter + ".addListenerOnMenuButtonClicked");
					}
				});

				dialog.show();
			}
		});
	}


    /**
     * Handles only request code 1001 from the purchase flow. Null data is reported as a cancelled
     * purchase. On RESULT_OK the purchase JSON is parsed for productId, and the remove-ads flag is
     * set, stored and mirrored when that product matches. A parse failure shows the failure toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("MainActivityUpdated", "inAppPurchase : INSIDE onActivityResult. Sembla que google ens ha tornat una resposta. requestCode " + requestCode + " resultCode " + resultCode );
        if (requestCode == 1001){
            if (data == null) {
                Log.e("MainActivityUpdated", "inAppPurchase : ERROR! Intent data is null ");
                FirebaseCrash.log("inAppPurchase : ERROR! Intent data is null for requestCode " + requestCode +  " and result " + resultCode);
                Toast.makeText(MainActivity.this, getString(R.string.removeAdsCancelled), Toast.LENGTH_LONG).show();
            } else {

                int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

                if (resultCode == RESULT_OK) {
                    try {
                        JSONObject jo = new JSONObject(purchaseData);
                        String sku = jo.getString("productId");
                        // The success toast appears for any parsed product, before the SKU is
                        // compared.
                        Toast.makeText(MainActivity.this, getString(R.string.removeAdsSuccess), Toast.LENGTH_LONG).show();
                        Log.i("MainActivityUpdated","inAppPurchase : purchased correctly item " + sku);
                        String removeAdsSku = getResources().getString(R.string.removeAdsSku);
                        if (sku.equals(removeAdsSku)) {
                            adsRemoved = true;
                            saveAdsRemovedSharedPreferences();
                            writeRemovedAdsOnDatabase();
                        }
                    }
                    catch (JSONException e) {
                        Toast.makeText(MainActivity.this, getString(R.string.removeAdsFailed), Toast.LENGTH_LONG).show();
                        Log.e("MainActivityUpdated", "inAppPurchase : EXCEPTION JSON on purchaseData correctly item ");
                        e.printStackTrace();
                        FirebaseCrash.log("JSONException : Failed to parse purchase data. ");
                    }
                }
                else{
                    Log.e("MainActivityUpdated", "inAppPurchase : ERROR! Result code is NOT RESULT_OK ");
                    FirebaseCrash.log("inAppPurchase : ERROR! Result code is NOT_RESULT_OK for sku ");
                }
            }
        }
    }


    /**
     * Converts pixels to millimetres using the screen density: px / dpi gives inches, multiplied
     * by 25.4. For example, 160 px at 320 dpi is 0.5 in, or 12.7 mm.
     */
    private static float getRealMm(int px, DisplayMetrics dm){
        float realMmLenght;
        float dpi = dm.densityDpi;
        float inch = px / dpi;
        realMmLenght = inch * 25.4F ;
        Log.i("MainActivityUpdated", "MILIMETERS : dpi is " + dpi + " pixels is " + px + ". Size in inches is " + inch + ". Size in mm is " + realMmLenght);
        return realMmLenght;
    }

    /**
     * Inverse conversion, truncated to whole pixels. 0.782083 mm is about 0.0308 in, which gives
     * 14 px at 480 dpi (14.78 truncated) and 4 px at 160 dpi.
     */
    private static float getPixelFromMm(float mm, DisplayMetrics dm){
        int pixelFromMmLenght;
        float dpi = dm.densityDpi;
        float inch =  mm / 25.4F;
        float pxFloatValue = inch * dpi;
        pixelFromMmLenght = (int)pxFloatValue;
        Log.i("MainActivityUpdated", "PIXELS MILIMETERS : dpi is " + dpi + " mm is " + mm + " inches is " + inch + ". Size in pixels is " + pixelFromMmLenght + " from float value " + pxFloatValue);
        return pixelFromMmLenght;
    }


    /**
     * Chooses bend units per step for level 0, 1 or 2 (quarter-cent, half-cent or one-cent steps),
     * then sets the pixel triggers. Negative input becomes 2 and values above 2 become 0. At every
     * level, bendTrigger and imageTrigger both end up as the pixel length of 0.782083 mm, so a peg
     * drag steps about once per 0.78 mm of finger travel.
     */
    private void setSensitivity(int sense) {
        if (sense < 0){
            sense = 2;}
		switch (sense > 2 ? 0 : sense){
            case 0:
				sensitivity = 0;
				sensePos = quarterCentOfHalfstepUp;
                senseNeg = quarterCentOfHalfstepDown;
				bendUpdateRatioLongAxis = 24;
				imageUpdateRatioLongAxis = 12;
                break;
            case 1:
				sensitivity = 1;
				sensePos = halfCentOfHalfstepUp;
                senseNeg = halfCentOfHalfstepDown;
				bendUpdateRatioLongAxis = 100;
				imageUpdateRatioLongAxis = 50;
                break;
			case 2:
				sensitivity = 2;
				sensePos = oneCentOfHalfstepUp;
                senseNeg = oneCentOfHalfstepDown;
				bendUpdateRatioLongAxis = 150;
				imageUpdateRatioLongAxis = 75;
				break;
            default:
                Log.w("MainActivityUpdated", "SENSITIVITY VALUE NOT RECOGNISED, we set as 1.");
                sensitivity = 1;
                sensePos = halfCentOfHalfstepUp;
                senseNeg = halfCentOfHalfstepDown;
                bendUpdateRatioLongAxis = 50;
                imageUpdateRatioLongAxis = 50;
                break;
        }
		Log.d("MainActivityUpdated", "Sensitivity = " + sensitivity + " . " + "sensePos" + sensePos+ " . " + "senseNeg" + senseNeg
                + " . " + "bendUpdateRatioLongAxis" + bendUpdateRatioLongAxis + " . " + "imageUpdateRatioLongAxis" +imageUpdateRatioLongAxis
        );


        //MILIMETER CALCULATION PATCH
        longAxis = Math.max(ht,wt);
        shortAxis = Math.min(ht,wt);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Integer division of the long axis; this value is used only by the log that follows.
        bendTrigger = longAxis/bendUpdateRatioLongAxis;
        imageTrigger = longAxis/imageUpdateRatioLongAxis;
        Log.i("MainActivityUpdated", "MILIMETERS ratioScreen:  BendTrigger would be: " + bendTrigger + ". ImageTrigger would be: " + imageTrigger);
        // Replaces the ratio triggers with a physical length, so a drag step covers the same
        // finger distance on every screen density.
        switch (sensitivity){
            case 0: bendTrigger = getPixelFromMm(0.782083f,dm);
                imageTrigger = bendTrigger;
                break;
            case 1: bendTrigger = getPixelFromMm(0.782083f,dm);
                imageTrigger = bendTrigger;
                break;
            case 2: bendTrigger = getPixelFromMm(0.782083f, dm);
                imageTrigger = bendTrigger;
                break;
        }
        // These millimetre conversions feed only the logs.
        float screenLengthRealMm = getRealMm(longAxis,dm);
        float bendTriggerLenghtMm = getRealMm((int) bendTrigger,dm);
        float imageTriggerLenghtMm = getRealMm((int) imageTrigger,dm);
        Log.i("MainActivityUpdated", "MILIMETERS : bendRatio is " + bendUpdateRatioLongAxis + " imageRatio is " + imageUpdateRatioLongAxis + ".  Bend trigger is   : " + bendTrigger + ". Image trigger in mm: " + imageTrigger );
        Log.i("MainActivityUpdated", "MILIMETERS : longAxis is " + longAxis + " shortAxis is " + shortAxis
                + ". Screen in mm: " + screenLengthRealMm + ". Bend trigger in mm: " + bendTriggerLenghtMm + ". Image trigger in mm: " + imageTriggerLenghtMm);
        Log.i("MainActivityUpdated", "BendTrigger is " + bendTrigger + " & imageTrigger is " + imageTrigger + " amb una variacio de " + senseToString());

    }

    /**
     * Names the step size from sensePos, for logging.
     */
    private String senseToString(){
        String sensitivityNickName;
        if (sensePos == quarterCentOfHalfstepUp) {
            sensitivityNickName = "quarterCent";
        }
        else if (sensePos == halfCentOfHalfstepUp) {
            sensitivityNickName = "halfCent";
        }
        else if (sensePos == oneCentOfHalfstepUp) {
            sensitivityNickName = "oneCent";
        } else {
            sensitivityNickName = "what is this sense?";
        }
        return sensitivityNickName;
    }

    private void addListenerOnPlayChordButtonClicked() {
        playChordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View getPlayView) {
                Log.i("MainActivityUpdated","PLAY CHORD " + chordChoiceButton.getText());
                // Silences every string before the sweep, so the chord starts from silence.
                turnAllOff();
                playGraduallySweepChordOnUiThread();

            }
        });
    }


    private void setChordOffsetForCurrentChord() {

        // Looks up the fret array for the chord name on the button; when no key matches,
        // currentChordOffset becomes null.
        currentChordOffset = guitarChordSystemMap.get(chordChoiceButton.getText());
        if (currentChordOffset != null) {
            Log.i("MainActivityUpdated", "Establim chordOffset " + Arrays.toString(currentChordOffset) + "AMB LENGTH " + currentChordOffset.length);
        } else {
            Log.e("MainActivityUpdated", "NO HEM POGUT establir chordOffset " + Arrays.toString(currentChordOffset) + " per instrument " + instrument);
        }

    }


    /**
     * Starts a new round, except in the tuned-guitar mode. It resets the verdict text, recomputes
     * the detune count, draws a new reference string, then detunes and restarts the timers.
     * updateStatus runs after the new reference is set, so the former reference label gets a
     * normal status while the new one keeps its reference text.
     */
    private void newDetune() {
        if (mode.equals(getResources().getString(R.string.tunedGuitarForModeArray))){
            Log.w("MainActivityUpdated", "Tuned Guitar mode on, sudem de fer coses per newDetune");
        }
        else {
            Log.w("MainActivityUpdated", "We started to create new detune");
            resultTextView.setText(R.string.doubleQuestion);
            resultTextView.setTextColor(Color.GRAY);
            // Recomputed here so that a difficulty switched in dialogForTuned takes effect;
            // numOfStrings now holds the instrument's real count.
            int stringsToDetune = getMaxStringsToDetuneForDifficulty();
            midiInstrument.updateStringsToDetune(stringsToDetune);
            blockedString = getRandomNumBetween(1, midiInstrument.getNumOfStrings());
            System.out.println("blockedString : ara bloquejarem la corda " + blockedString + " a newDetune");
            switch (blockedString) {
                case 1:
                    status1.setText(R.string.refStatusText);
                    status1.setTextColor(Color.GREEN);
                    midiInstrument.setBlockedString(1);
                    break;
                case 2:
                    status2.setText(R.string.refStatusText);
                    status2.setTextColor(Color.GREEN);
                    midiInstrument.setBlockedString(2);
                    break;
                case 3:
                    status3.setText(R.string.refStatusText);
                    status3.setTextColor(Color.GREEN);
                    midiInstrument.setBlockedString(3);
                    break;
                case 4:
                    status4.setText(R.string.refStatusText);
                    status4.setTextColor(Color.GREEN);
                    midiInstrument.setBlockedString(4);
                    break;
                case 5:
                    status5.setText(R.string.refStatusText);
                    status5.setTextColor(Color.GREEN);
                    midiInstrument.setBlockedString(5);
                    break;
                case 6:
                    status6.setText(R.string.refStatusText);
                    status6.setTextColor(Color.GREEN);
                    midiInstrument.setBlockedString(6);
                    break;
            }

            // Copies expected to current, centres the bends, detunes and restarts the timers.
            getOutOfTune();
            // Hides every label but the new reference outside Very Easy; makeRefStatusVisible
            // below then shows the new reference label.
            setStatusVisibilityForDifficulty();
            updateStatus();

            makeRefStatusVisible();
            setInitImagesForMachineHeads();

        }

    }


    /**
     * Stores a new best time, in ms, for the current difficulty both in memory and in preferences.
     * An unknown difficulty stores nothing but still commits. Returns commit's result.
     */
    private boolean saveNewRecordOnSharedPreferences(long newUserRecord) {
        SharedPreferences myPref = getSharedPreferences("TuneByEarSharedPrefsFile", MODE_PRIVATE);
        SharedPreferences.Editor editor = myPref.edit();
        switch ( resIdFromDifficultyString(difficulty) ) {
            case R.string.veryEasyForDifficultyArray:
                bestVeryEasyTime = newUserRecord;
                editor.putLong("userInitRecordForVeryEasy", newUserRecord);
                break;
            case R.string.easyForDifficultyArray:
                bestEasyTime = newUserRecord;
                editor.putLong("userInitRecordForEasy", newUserRecord);
                break;
            case R.string.mediumForDifficultyArray:
                bestMediumTime = newUserRecord;
                editor.putLong("userInitRecordForMedium", newUserRecord);
                break;
            case R.string.hardForDifficultyArray:
                bestHardTime = newUserRecord;
                editor.putLong("userInitRecordForHard", newUserRecord);
                break;
            case R.string.extremeForDifficultyArray:
                bestExtremeTime = newUserRecord;
                editor.putLong("userInitRecordForExtreme", newUserRecord);
                break;
            case R.string.chuckNorrisForDifficultyArray:
                bestChuckTime = newUserRecord;
                editor.putLong("userInitRecordForChuck", newUserRecord);
                break;
            case R.string.masterChallengeForDifficultyArray:
                bestMasterTime = newUserRecord;
                editor.putLong("userInitRecordForMaster", newUserRecord);
                break;
            case R.string.godChallengeForDifficultyArray:
                bestGodTime = newUserRecord;
                editor.putLong("userInitRecordForGod", newUserRecord);
                break;
            case R.string.asianChallengeForDifficultyArray:
                bestAsianTime = newUserRecord;
                editor.putLong("userInitRecordForAsian", newUserRecord);
                break;
            default: Log.e("MainActivityUpdated", "saveNewRecordOnSharedPreferences : Difficulty not found " + difficulty);
                FirebaseCrash.log("saveNewRecordOnSharedPreferences : The user found a way to trick me on calculating time");
                break;
        }
        return editor.commit();
    }


    /**
     * Writes the given time for the current level to userRecords/<user>/<level node>, replacing
     * any stored value. Only extreme and higher levels are written. Nothing is written without an
     * account ID or with an empty cleaned ID.
     */
    private void saveOrUpdateRecordForUser(long initRecord) {
        if (accountID == null ){
            Log.w("FirebaseDbTag", "NULL accountID : saveUpdateRecorForUser NO ha guardat dificultat " + difficulty + " time of " + (initRecord));
        }
        else {
            String user = cleanFromInvalidChars(accountID);
            if (user.length() == 0 || user == null) {
                return;
            }
            switch ( resIdFromDifficultyString(difficulty) ) {
                case R.string.extremeForDifficultyArray:
                    mUserRecordsRef.child(user).child("extremeDifficulty").setValue(Long.valueOf(initRecord));
                    Log.i("FirebaseDbTag", "saveUpdateRecorForUser ha guardat " + accountID + " extr" + initRecord);
                    break;
                case R.string.chuckNorrisForDifficultyArray:
                    mUserRecordsRef.child(user).child("chuckNorrisDifficulty").setValue(Long.valueOf(initRecord));
                    Log.i("FirebaseDbTag", "saveUpdateRecorForUser ha guardat " + accountID + " chuck" + initRecord);
                    break;
                case R.string.masterChallengeForDifficultyArray:
                    mUserRecordsRef.child(user).child("masterDifficulty").setValue(Long.valueOf(initRecord));
                    Log.i("FirebaseDbTag", "saveUpdateRecorForUser ha guardat " + accountID + " master" + initRecord);
                    break;
                case R.string.godChallengeForDifficultyArray:
                    mUserRecordsRef.child(user).child("godDifficulty").setValue(Long.valueOf(initRecord));
                    Log.i("FirebaseDbTag", "saveUpdateRecorForUser ha guardat " + accountID + " god" + initRecord);
                    break;
                case R.string.asianChallengeForDifficultyArray:
                    mUserRecordsRef.child(user).child("asianDifficulty").setValue(Long.valueOf(initRecord));
                    Log.i("FirebaseDbTag", "saveUpdateRecorForUser ha guardat " + accountID + " asian" + initRecord);
                    break;

                default:
                    Log.e("FirebaseDbTag", "error! not case for this switch " + difficulty + "saveUpdateRecorForUser ha guardat " + accountID + " asian" + initRecord);
                    break;
            }
            Log.w("MainActivityUpdated", "saveUpdateRecorForUser ha guardat " + accountID
                            + " extr" + bestExtremeTime
                            + " ch" + bestChuckTime
                            + " mast" + bestMasterTime
                            + " god" + bestGodTime
                            + " asian" + bestAsianTime
            );
        }
    }


    /**
     * Mirrors only a true remove-ads flag to the database. A false flag writes nothing, so a
     * stored true is never cleared here.
     */
    private void writeRemovedAdsOnDatabase(){
        if (accountID == null ){
            Log.w("FirebaseDbTag", "NULL accountID : writeRemovedAdsOnDatabase NO ha guardat removedAds");
        }
        else {
            String user = cleanFromInvalidChars(accountID);
            if (user.length() == 0 || user == null) {
                return;
            } else {
                if (adsRemoved) {
                    mUserInAppPurchaseRef.child(user).child("removeAdsSku").setValue(Boolean.valueOf(true));
                    Log.i("FirebaseDbTag", "writeRemovedAdsOnDatabase ha guardat " + accountID + " removedAds true");
                }
            }
        }
    }


    /**
     * Updates the in-memory unlocked level and stores it; returns commit's result.
     */
    private boolean saveDifficultyPassedOnSharedPreferences(String difficultyPassed) {
        userMaxDifficultyPassed = difficultyPassed;
        SharedPreferences myPref = getSharedPreferences("TuneByEarSharedPrefsFile", MODE_PRIVATE);
        SharedPreferences.Editor editor = myPref.edit();
        editor.putString("userMaxDifficultyPassed",userMaxDifficultyPassed);
        return editor.commit();
    }

    /**
     * Ranks the out-of-tune labels to colour the verdict text. exitStatus marks any label that is
     * not exactly green. The first matching rule wins: any brown or red label gives RED, then
     * orange, then yellow, otherwise yellow-green. For example, orange on string 2 and brown on
     * string 5 gives RED, while yellow-green labels alone give yellow-green.
     */
    private int worstColor(){
        int OP = 1;
        int exitStatus1 = status1.getCurrentTextColor() != Color.GREEN ? OP : 0;
        int exitStatus2 = status2.getCurrentTextColor() != Color.GREEN ? OP : 0;
        int exitStatus3 = status3.getCurrentTextColor() != Color.GREEN ? OP : 0;
        int exitStatus4 = status4.getCurrentTextColor() != Color.GREEN ? OP : 0;
        int exitStatus5 = numOfStrings > 4 && status5.getCurrentTextColor() != Color.GREEN ? OP : 0;
        int exitStatus6 = numOfStrings > 5 && status6.getCurrentTextColor() != Color.GREEN ? OP : 0;

        // Colors are prioritised: any brown or red string gives red, then orange, then yellow,
        // checking from string 1 upwards.

        if((exitStatus1 != 0 && status1.getCurrentTextColor() == BROWN_COLOR_INT)) {
            return Color.RED;
            }
        else if((exitStatus2 != 0 && status2.getCurrentTextColor() == BROWN_COLOR_INT)){return Color.RED;}
        else if((exitStatus3 != 0 && status3.getCurrentTextColor() == BROWN_COLOR_INT)){return Color.RED;}
        else if((exitStatus4 != 0 && status4.getCurrentTextColor() == BROWN_COLOR_INT)){return Color.RED;}
        else if((numOfStrings > 4 && exitStatus5 != 0 && status5.getCurrentTextColor() == BROWN_COLOR_INT)){return Color.RED;}
        else if((numOfStrings > 5 && exitStatus6 != 0 && status6.getCurrentTextColor() == BROWN_COLOR_INT)){return Color.RED;}
        else if((exitStatus1 != 0 && status1.getCurrentTextColor() == Color.RED)) {
                return Color.RED;
        }
        else if((exitStatus2 != 0 && status2.getCurrentTextColor() == Color.RED)){return Color.RED;}
        else if((exitStatus3 != 0 && status3.getCurrentTextColor() == Color.RED)){return Color.RED;}
        else if((exitStatus4 != 0 && status4.getCurrentTextColor() == Color.RED)){return Color.RED;}
        else if((numOfStrings > 4 && exitStatus5 != 0 && status5.getCurrentTextColor() == Color.RED)){return Color.RED;}
        else if((numOfStrings > 5 && exitStatus6 != 0 && status6.getCurrentTextColor() == Color.RED)){return Color.RED;}
        else if((exitStatus1 != 0 && status1.getCurrentTextColor() == ORANGE_COLOR_INT)) {
                return ORANGE_COLOR_INT;
        }
        else if((exitStatus2 != 0 && status2.getCurrentTextColor() == ORANGE_COLOR_INT)){return ORANGE_COLOR_INT;}
        else if((exitStatus3 != 0 && status3.getCurrentTextColor() == ORANGE_COLOR_INT)){return ORANGE_COLOR_INT;}
        else if((exitStatus4 != 0 && status4.getCurrentTextColor() == ORANGE_COLOR_INT)){return ORANGE_COLOR_INT;}
        else if((numOfStrings > 4 && exitStatus5 != 0 && status5.getCurrentTextColor() == ORANGE_COLOR_INT)){return ORANGE_COLOR_INT;}
        else if((numOfStrings > 5 && exitStatus6 != 0 && status6.getCurrentTextColor() == ORANGE_COLOR_INT)){return ORANGE_COLOR_INT;}
        else if((exitStatus1 != 0 && status1.getCurrentTextColor() == Color.YELLOW)) {
            return Color.YELLOW;
        }
        else if((exitStatus2 != 0 && status2.getCurrentTextColor() == Color.YELLOW)){return Color.YELLOW;}
        else if((exitStatus3 != 0 && status3.getCurrentTextColor() == Color.YELLOW)){return Color.YELLOW;}
        else if((exitStatus4 != 0 && status4.getCurrentTextColor() == Color.YELLOW)){return Color.YELLOW;}
        else if((numOfStrings > 4 && exitStatus5 != 0 && status5.getCurrentTextColor() == Color.YELLOW)){return Color.YELLOW;}
        else if((numOfStrings > 5 && exitStatus6 != 0 && status6.getCurrentTextColor() == Color.YELLOW)){return Color.YELLOW;}
        else {
            return YELLOW_GREEN_COLOR_INT; // No worse color found, so a nicer color than just green.
        }
    }


    /**
     * The check button acts on press and hold. On press it freezes the pegs, shows the verdict
     * and, on the levels listed below, reveals every label. On release it hides them again, counts
     * a pass or a failure, opens the matching dialog and re-enables the pegs. Returning false
     * leaves the press to the button's own handling.
     */
    private void addListenerOnCheckButtonClicked() {

        checkButton.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    Log.d("MainActivityUpdated", "onTouch checkButton");

                    // Computed once at press; the release branch reuses this value.
                    onTune = getStatusOk();

                    // Pegs are disabled while the button is held, so the verdict cannot change
                    // under the finger.
                    machineHead1.setEnabled(false);
                    machineHead2.setEnabled(false);
                    machineHead3.setEnabled(false);
                    machineHead4.setEnabled(false);
                    if (numOfStrings>4)
                        machineHead5.setEnabled(false);
                    if (numOfStrings>5)
                        machineHead6.setEnabled(false);

                        if (onTune) {
                                resultTextView.setText(R.string.onTuneMessage);
                                resultTextView.setTextColor(Color.GREEN);
                        } else {
                                consecutivePassAttempts = 0;
                                resultTextView.setText(R.string.notOnTuneMessage);
                                int worstColor = worstColor();
                                resultTextView.setTextColor(worstColor);
                        }

                    if (!mode.equals(getResources().getString(R.string.tunedGuitarForModeArray))) {
                        if (!debugMode) {

                            switch (resIdFromDifficultyString(difficulty)) {
                                case R.string.veryEasyForDifficultyArray:
                                    // No status

                                    break;

                                // These levels reveal every label while the button is held. Very
                                // Easy already shows them, while hard and extreme show only the
                                // reference.
                                case R.string.easyForDifficultyArray:
                                case R.string.mediumForDifficultyArray:
                                case R.string.asianChallengeForDifficultyArray:
                                case R.string.masterChallengeForDifficultyArray:
                                case R.string.godChallengeForDifficultyArray:
                                case R.string.chuckNorrisForDifficultyArray:
                                    // All status

                                    status1.setVisibility(View.VISIBLE);
                                    status2.setVisibility(View.VISIBLE);
                                    status3.setVisibility(View.VISIBLE);
                                    status4.setVisibility(View.VISIBLE);
                                    if (numOfStrings>4)
                                        status5.setVisibility(View.VISIBLE);
                                    if (numOfStrings >5)
                                        status6.setVisibility(View.VISIBLE);

                                    break;

                            }
                        }
                        else {
                            status1.setVisibility(View.VISIBLE);
                            status2.setVisibility(View.VISIBLE);
                            status3.setVisibility(View.VISIBLE);
                            status4.setVisibility(View.VISIBLE);
                            if (numOfStrings>4)
                            status5.setVisibility(View.VISIBLE);
                            if (numOfStrings >5)
                            status6.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        Log.w("MainActivityUpdated", "Tuned Guitar mode on, sudem de fer coses per action down");
                    }
                }



                // A cancelled press is handled like a release, so it also counts as an attempt.
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {


                    if (!mode.equals(getResources().getString(R.string.tunedGuitarForModeArray))) {
                        if (debugMode)
                        {
                            Log.w("MainActivityUpdated", "We are on debug mode, so don't make invisible status");
                        }
                        else {
                            switch (resIdFromDifficultyString(difficulty)) {
                                case R.string.veryEasyForDifficultyArray:

                                    break;
                                default:
                                    makeStatusInvisible();
                                    makeRefStatusVisible();
                            }
                        }

                        // A pass increments the run and opens the result dialog. A failure resets
                        // the run and lets messageForDetuned decide whether the round restarts.
                        if (onTune) {
                            resultTextView.setText(R.string.onTuneMessage);
                            consecutivePassAttempts++;
                            checkLevelUnblockedAndShowMessage();

                        } else {
                            resultTextView.setText(R.string.doubleQuestion);
                            resultTextView.setTextColor(Color.GRAY);
                            failedAttempts++;
                            consecutivePassAttempts = 0;
                            messageForDetuned();

                        }

                    }
                    else {
                        Log.w("MainActivityUpdated", "Tuned Guitar mode on, sudem de fer coses per action up");
                    }

                    machineHead1.setEnabled(true);
                    machineHead2.setEnabled(true);
                    machineHead3.setEnabled(true);
                    machineHead4.setEnabled(true);
                    if (numOfStrings>4)
                    machineHead5.setEnabled(true);
                    if (numOfStrings>5)
                    machineHead6.setEnabled(true);
                }




                return false;
            }
        });

    }


    /**
     * Shows an out-of-tune dialog. Back dismisses it, and every key, back included, is consumed.
     * However the dialog closes, tryAgain false starts a new detune and true keeps the same one;
     * an ad check follows.
     */
    private void dialogForDetuned(String title, String message, boolean tryAgain) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.out_of_tune_like_menu_dialog);

        dialog.setOnKeyListener( new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return true;
            }
        });

        final TextView dialogHeaderOutOfTune = (TextView) dialog.findViewById(R.id.dialogTitleOutOfTune);
        dialogHeaderOutOfTune.setText(title);
        final TextView dialogTextOutOfTune = (TextView) dialog.findViewById(R.id.dialogMessageOutOfTune);
        dialogTextOutOfTune.setText(message);

        final Button nextGame = (Button) dialog.findViewById(R.id.nextGameOutOfTune);
        nextGame.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();

            }

        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!tryAgain)
                    newDetune();

                // Display ads if needed
                if (checkAndDisplayAds()) {
                    Log.i("MainActivityUpdated", "INTERSTITIAL: yes, ads this time. interstitialAdsCounter is " + interstitialAdsCounter + ".addListenerOnMenuButtonClicked");
                } else {
                    Log.i("MainActivityUpdated", "INTERSTITIAL: no ad this time. interstitialAdsCounter is " + interstitialAdsCounter + ".addListenerOnMenuButtonClicked");
                }

            }
        });

        dialog.show();

        // Sizes the shown dialog's window to its content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    }


    /**
     * Shows the on-tune dialog. The same-difficulty button, the back key and a touch outside the
     * dialog (a cancel) all start a new detune. When a level was unlocked, a second button first
     * switches difficulty to newDifficulty for this screen. Every dismissal runs the ad check.
     */
    private void dialogForTuned(String title, String message, boolean thereIsNewDifficulty, final String newDifficulty) {

        Log.i("MainActivityUpdated", "MOSTREM ON TUNE DIALOG");
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.on_tune_like_menu_dialog);

        // Back key dismisses the dialog and starts a new detune
        dialog.setOnKeyListener( new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    newDetune();
                }
                return true;
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Log.w("MainActivityUpdated", "SETONCANCELLISTENER: On tune Dialog canceled");
                newDetune();
            }
        });


        final TextView dialogHeaderOnTune= (TextView) dialog.findViewById(R.id.dialogTitleOnTune);
        dialogHeaderOnTune.setText(title);
        final TextView dialogTextOnTune = (TextView) dialog.findViewById(R.id.dialogMessageOnTune);
        dialogTextOnTune.setText(message);

        final LinearLayout nextDifficultyLLOnTune = (LinearLayout) dialog.findViewById(R.id.nextDifficultyLinearLayoutOnTune);
        final Button nextGameSameDifficultyOnTune = (Button) dialog.findViewById(R.id.nextGameSameDifficultyButtonOnTune);

        nextGameSameDifficultyOnTune.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();

                newDetune();

            }

        });

        if (thereIsNewDifficulty) {

            nextDifficultyLLOnTune.setVisibility(View.VISIBLE);
            nextGameSameDifficultyOnTune.setText(R.string.same_diff_on_unblocked);

            final Button nextGameNextDifficultyOnTune = (Button) dialog.findViewById(R.id.nextGameNextDifficultyButtonOnTune);

            nextGameNextDifficultyOnTune.setOnClickListener(new Button.OnClickListener() {

                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                    // Only the field changes; it is not saved as the user's chosen level. The
                    // header is refreshed straight away.
                    difficulty = newDifficulty;
                    updateStatusTextView();

                    newDetune();

                }

            });
        }
        else {
            nextDifficultyLLOnTune.setVisibility(View.GONE);
            nextGameSameDifficultyOnTune.setText(R.string.same_diff_not_unblocked);

        }

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog)
            {
                // Display ads if needed
                if (checkAndDisplayAds()) {
                    Log.i("MainActivityUpdated", "INTERSTITIAL: yes, ad this time. interstitialAdsCounter is " + interstitialAdsCounter + ".dialogForTuned");
                } else {
                    Log.i("MainActivityUpdated", "INTERSTITIAL: no ad this time. interstitialAdsCounter is " + interstitialAdsCounter + ".dialogForTuned");
                }
            }
        });

        dialog.show();

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }


    /**
     * Hides every label except the reference's; in debug mode all labels are shown instead.
     */
    private void makeStatusInvisible() {

        if (!debugMode) {
            Log.i("MainActivityUpdated", "blockedString is " + blockedString + " ON MAKESTATUSINVISIBLE");
            if (blockedString != 1) {
                status1.setVisibility(View.INVISIBLE);
                Log.i("MainActivityUpdated", "makeStatusInvisible : status1.setVisibility(View.INVISIBLE)");
            }
            if (blockedString != 2) {
                status2.setVisibility(View.INVISIBLE);
                Log.i("MainActivityUpdated", "makeStatusInvisible : status2.setVisibility(View.INVISIBLE)");
            }
            if (blockedString != 3) {
                status3.setVisibility(View.INVISIBLE);
                Log.i("MainActivityUpdated", "makeStatusInvisible : status3.setVisibility(View.INVISIBLE)");
            }
            if (blockedString != 4) {
                status4.setVisibility(View.INVISIBLE);
                Log.i("MainActivityUpdated", "makeStatusInvisible : status4.setVisibility(View.INVISIBLE)");
            }
            if (blockedString != 5 && numOfStrings>4) {
                status5.setVisibility(View.INVISIBLE);
                Log.i("MainActivityUpdated", "makeStatusInvisible : status5.setVisibility(View.INVISIBLE)");
            }
            if (blockedString != 6 && numOfStrings>5) {
                status6.setVisibility(View.INVISIBLE);
                Log.i("MainActivityUpdated", "makeStatusInvisible : status6.setVisibility(View.INVISIBLE)");
            }
        }
        else {
            status1.setVisibility(View.VISIBLE);
            status2.setVisibility(View.VISIBLE);
            status3.setVisibility(View.VISIBLE);
            status4.setVisibility(View.VISIBLE);
            if (numOfStrings>4)
            status5.setVisibility(View.VISIBLE);
            if (numOfStrings >5)
            status6.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Shows the reference label. No string-count guard is needed because blockedString is drawn
     * from 1 to the instrument's string count.
     */
    private void makeRefStatusVisible() {
        Log.i("MainActivityUpdated", "blockedString is " + blockedString + " ON MAKESTATUSVISIBLE");
        if (blockedString == 1) {
            status1.setVisibility(View.VISIBLE);
        }
        if (blockedString == 2) {
            status2.setVisibility(View.VISIBLE);
        }
        if (blockedString == 3) {
            status3.setVisibility(View.VISIBLE);
        }
        if (blockedString == 4) {
            status4.setVisibility(View.VISIBLE);
        }
        if (blockedString == 5) {
            status5.setVisibility(View.VISIBLE);
        }
        if (blockedString == 6) {
            status6.setVisibility(View.VISIBLE);
        }

    }




    /**
     * Reacts to a failed check. Very easy, easy, medium and hard do nothing, so the player can
     * keep tuning. The challenge levels and the chuckNorris level show a dialog that starts a new
     * detune when it closes. Extreme allows three failures: after the first, the dialog reports 2
     * attempts left and keeps the detune; the third failure starts a new detune and zeroes the
     * count.
     */
    private void messageForDetuned() {

        switch (resIdFromDifficultyString(difficulty)) {
            case R.string.veryEasyForDifficultyArray:

                break;

            case R.string.easyForDifficultyArray:

                break;

            case R.string.mediumForDifficultyArray:

                break;

            case R.string.asianChallengeForDifficultyArray:

                dialogForDetuned(getString(R.string.outOfTuneTitle), getString(R.string.outOfTuneAsianMessage), false);
                makeStatusInvisible();

                failedAttempts = 0;

                break;

            case R.string.masterChallengeForDifficultyArray:

                dialogForDetuned(getString(R.string.outOfTuneTitle), getString(R.string.outOfTuneMasterMessage), false);
                makeStatusInvisible();

                failedAttempts = 0;

                break;

            case R.string.godChallengeForDifficultyArray:

                dialogForDetuned(getString(R.string.outOfTuneTitle), getString(R.string.outOfTuneGodMessage), false);
                makeStatusInvisible();

                failedAttempts = 0;

                break;

            case R.string.chuckNorrisForDifficultyArray:

                dialogForDetuned(getString(R.string.outOfTuneTitle), getString(R.string.outOfTuneChuckMessage), false);
                makeStatusInvisible();

                failedAttempts = 0;

                break;

            case R.string.extremeForDifficultyArray:

                // After 3 failed attempts a new detune starts; otherwise the attempts left are shown
                if (failedAttempts >= maxExtremeAttempts) {

                    dialogForDetuned(getString(R.string.outOfTuneTitle), getString(R.string.outOfTuneExtremeMessage), false);
                    makeStatusInvisible();

                    failedAttempts = 0;


                }
                else {
                    int leftAttempts = maxExtremeAttempts-failedAttempts;
                    dialogForDetuned(getString(R.string.outOfTuneTitle), (getString(R.string.outOfTuneExtremeLeftMessagePart1) + leftAttempts + getString(R.string.outOfTuneExtremeLeftMessagePart2)), true);
                    makeStatusInvisible();
                }


                break;

            default:
                // Nothing

                break;
        }

    }
 // Number of strings that each tuning system has


    /* ---------------------- LISTENERS ---------------------- */
    /**
     * This checks if the success on tuning deserves to unblock any level
     */
    @SuppressLint("DefaultLocale")
    private void checkLevelUnblockedAndShowMessage(){
        /* ------------------------------------------------------------------------------------------- */
        // Logic for checking if success unblocks anything and information on what to show
        long timeElapsedMillis;
        long currentTime = System.currentTimeMillis();
        double currentTimeInSeconds;
        String dialogMessage,mTitle;
        String currentTimeString,bestMaxTimeString, recordDifference;

        // Challenge levels time the whole run from referenceTimeChallenge, which restarts only
        // while no pass is counted; other levels time just this detune from referenceTime.
        switch (resIdFromDifficultyString(difficulty)) {
            // Control case to differentiate if it's challenge
            case R.string.masterChallengeForDifficultyArray: case R.string.godChallengeForDifficultyArray: case R.string.asianChallengeForDifficultyArray:
                timeElapsedMillis = currentTime - referenceTimeChallenge;
                Log.w("MainActivityUpdated","Calculated timeElapsed "+timeElapsedMillis+" with referenceTimeChallenge " + referenceTimeChallenge);
                break;
            default:
                timeElapsedMillis = currentTime - referenceTime;
                Log.w("MainActivityUpdated","Calculated timeElapsed "+timeElapsedMillis+" with referenceTime NOTChallenge " + referenceTime);
                break;
        }

        // Creating control for avoiding user time manipulation
        if (timeElapsedMillis < 100){
            // An elapsed time under 100 ms, including a clock moved backwards, is treated as
            // invalid: the time becomes 0, no record is saved and the dialog shows the oops
            // message.
            Log.e("MainActivityUpdated","The user found a way to trick me on calculating time");
            timeElapsedMillis = 0;// we don't store the difs time has been negative or so
            currentTimeInSeconds = 0.0f;
            Log.i("MainActivityUpdated","Time elapsed for this tune is "+currentTimeInSeconds);
            FirebaseCrash.log("The user found a way to trick me on calculating time");
        } else{ // NORMAL CASE
            // Convert it into seconds
            currentTimeInSeconds = timeElapsedMillis / 1000.0;
            Log.i("MainActivityUpdated","Time elapsed for this tune is "+currentTimeInSeconds);
        }


        currentTimeString = secondsToHourMinutes(currentTimeInSeconds); //String version

        Log.i("MainActivityUpdated","currentTimeInSeconds " + currentTimeInSeconds + " translated is " + currentTimeString);

        // Get record time based on difficulty
        long recordTime = 0;
        // Picks the stored best time for the current level. An unknown level keeps 0, which no
        // valid time can beat.
        switch(resIdFromDifficultyString(difficulty)) {
            case R.string.veryEasyForDifficultyArray:
                recordTime = bestVeryEasyTime;
                break;
            case R.string.easyForDifficultyArray:
                recordTime = bestEasyTime;
                break;
            case R.string.mediumForDifficultyArray:
                recordTime= bestMediumTime;
                break;
            case R.string.hardForDifficultyArray:
                recordTime= bestHardTime;
                break;
            case R.string.extremeForDifficultyArray:
                recordTime= bestExtremeTime;
                break;
            case R.string.chuckNorrisForDifficultyArray:
                recordTime= bestChuckTime;
                break;
            case R.string.masterChallengeForDifficultyArray:
                recordTime= bestMasterTime;
                break;
            case R.string.asianChallengeForDifficultyArray:
                recordTime = bestAsianTime;
                break;
            case R.string.godChallengeForDifficultyArray:
                recordTime= bestGodTime;
                break;
            default:
                Log.e("MainActivityUpdated","Difficulty NOT found in checkLevelForUnblocked " + difficulty);
                break;
        }
        // To have the string version to show
        double record = recordTime /1000.0;
        // A level without a record formats 999999999 ms as "277:46:39".
        bestMaxTimeString = secondsToHourMinutes(record);
        if (timeElapsedMillis == 0) { // Elapsed time was discarded as invalid
            dialogMessage = getString(R.string.timeOopsMessage);
            FirebaseCrash.log("Oooops, calculated time is 0");
        } else {
            // A new record is stored locally at once; Firebase receives a time only when extreme
            // or a higher level is passed below.
            if (timeElapsedMillis < recordTime) { // New record done!!
                recordDifference = currentTimeString;
                dialogMessage = getString(R.string.timeNewRecordMessage) + recordDifference;
                // Saving this new record
                if (!saveNewRecordOnSharedPreferences(timeElapsedMillis)){
                    Log.e("MainActivityUpdated","ERROR! Couldn't save new record passed " + difficulty);
                }
            } else { // no new record done
                // When no record was set, attempts over one second show only the best time, and
                // shorter ones show both times.
                if (timeElapsedMillis > 1000) { // If record was found in more than 1 second
                    // We don't show the difference but just the comments of better luck next time
                    dialogMessage = getString(R.string.timeNoRecordNoTimeMessage) + bestMaxTimeString;
                } else { // normal case
                    recordDifference = bestMaxTimeString;
                    dialogMessage = getString(R.string.timeNoRecordMessagePart1) + currentTimeString + getString(R.string.timeNoRecordMessagePart2)
                            + recordDifference;
                }
            }
        }

        // Static members for counting stuff
        switch (resIdFromDifficultyString(difficulty)) {
            // Challenge modes update their difficulty ONLY when needed and this counting is the main logic
            case R.string.asianChallengeForDifficultyArray:
                // Asian needs 100 passes in a row. On the 100th, the run resets, the level is
                // marked passed and the run time saved; if god is the unlocked level, asian
                // becomes the new one. Earlier passes show progress, with dedicated messages at
                // 99, 66, 50, 5, 2 and 1 remaining; for example, 34 passes leave 66.
                if( consecutivePassAttempts >= maxAsianConsecutiveAttempts){ // VICTORY YEAH
                    consecutivePassAttempts=0;
                    markUserDifficultyAsPassed();
                    if (timeElapsedMillis != 0){saveOrUpdateRecordForUser(timeElapsedMillis);}
                    // logica per saber si fem passar tune o desbloquejem un nou tuning i no es jugable
                    if (userMaxDifficultyPassed.equals(getResources().getString(R.string.godChallengeForDifficultyArray))) {
                        if (!saveDifficultyPassedOnSharedPreferences(getResources().
                                getString(R.string.asianChallengeForDifficultyArray))) {
                            Log.e("MainActivityUpdated", "ERROR! Couldn't save difficulty passed " + difficulty);
                        }
                        // Log for which difficulties have been passed by user
                        logEventFirebase("AsianChallengeId", getResources().getString(R.string.asianChallengeForDifficultyArray), "levelPassed");
                        dialogMessage = getString(R.string.onTuneAsianPassedUnblockNothingMessage);
                        mTitle = getString (R.string.onTuneAsianPassedUnblockNothingTitle);
                        dialogForTuned(mTitle, dialogMessage, false, null);
                    } else {
                        dialogMessage = getString(R.string.onTuneAsianPassedMessage) + dialogMessage;
                        mTitle = getString (R.string.onTuneCongratulationsTitle);
                        dialogForTuned(mTitle, dialogMessage, false, null);
                    }
                } else{
                    // Feedback on challenge states
                    int remainingAttempts = (maxAsianConsecutiveAttempts - consecutivePassAttempts);
                    switch (remainingAttempts) {
                        case 1:
                            mTitle = getString (R.string.onTuneChallengeCase1Title);
                            String cmLastTry = getString(R.string.onTuneChallengeCase1Message);
                            dialogForTuned(mTitle, cmLastTry, false, null);
                            break;
                        case 2:
                            mTitle = getString (R.string.onTuneChallengeCase2Title);
                            String cm1Times = getString(R.string.onTuneChallengeCase2Message);
                            dialogForTuned(mTitle, cm1Times, false, null);
                            break;
                        case 99:
                            mTitle = getString (R.string.onTuneChallengeCaseFirstTitle);
                            String cmAnother = remainingAttempts + getString(R.string.onTuneChallengeCaseFirstMessage);
                            dialogForTuned(mTitle, cmAnother, false, null);
                            break;
                        case 66:
                            mTitle = getString (R.string.onTuneChallengeCaseTwoThirdsTitle);

                            String cmHalfwayThere = getString(R.string.onTuneChallengeCaseTwoThirdsMessage);
                            dialogForTuned(mTitle, cmHalfwayThere, false, null);
                            break;
                        case 50:
                            mTitle = getString (R.string.onTuneChallengeCaseMiddleTitle);
                            String cmHalf = getString(R.string.onTuneChallengeCaseMiddleMessage);
                            dialogForTuned(mTitle, cmHalf, false, null);
                            break;
                        case 5:
                            mTitle = getString (R.string.onTuneChallengeCase5Title);
                            String cm5 = getString(R.string.onTuneChallengeCase5Message);
                            dialogForTuned(mTitle, cm5, false, null);
                            break;
                        default:
                            mTitle = getString (R.string.onTuneChallengeCaseDefaultTitle);
                            String cm = getString(R.string.onTuneChallengeCaseDefaultMessagePart1) + remainingAttempts
                                + getString(R.string.onTuneChallengeCaseDefaultMessagePart2);
                            dialogForTuned(mTitle, cm, false, null);
                            break;
                    }
                }
                break;
            // God works the same way with 50 passes and milestones at 49, 33, 25, 5, 2 and 1;
            // passing it unlocks asian only if master is the unlocked level.
            case R.string.godChallengeForDifficultyArray:
                if( consecutivePassAttempts >= maxGodConsecutiveAttempts){ // VICTORY YEAH
                    consecutivePassAttempts=0;
                    markUserDifficultyAsPassed();
                    if (timeElapsedMillis != 0){saveOrUpdateRecordForUser(timeElapsedMillis);}
                    // logica per saber si fem passar tune o desbloquejem un nou tuning i no es jugable
                    if (userMaxDifficultyPassed.equals(getResources().getString(R.string.masterChallengeForDifficultyArray))) {
                        if (!saveDifficultyPassedOnSharedPreferences(getResources().
                                getString(R.string.godChallengeForDifficultyArray))) {Log.e("MainActivityUpdated", "ERROR! Couldn't save difficulty passed " + difficulty);}
                        // Log for which difficulties have been unblocked for the user
                        logEventFirebase("AsianChallengeId", getResources().getString(R.string.asianChallengeForDifficultyArray), "levelUnblocked");
                        dialogMessage = getString(R.string.onTuneGodPassedUnblockAsianMessage);
                        mTitle = getString (R.string.onTuneGodPassedUnblockAsiaTitle);
                        dialogForTuned(mTitle, dialogMessage, true, getResources().getString(R.string.asianChallengeForDifficultyArray));
                    } else {
                        dialogMessage = getResources().getString(R.string.onTuneGodPassedMessage) + dialogMessage;
                        mTitle = getString (R.string.onTuneCongratulationsTitle);
                        dialogForTuned(mTitle, dialogMessage, false, null);
                    }
                } else{
                    // Feedback on challenge states
                    int remainingAttempts = (maxGodConsecutiveAttempts - consecutivePassAttempts);
                    switch (remainingAttempts) {
                        case 1:
                            mTitle = getString (R.string.onTuneChallengeCase1Title);
                            String cmLastTry = getString(R.string.onTuneChallengeCase1Message);
                            dialogForTuned(mTitle, cmLastTry, false, null);
                            break;
                        case 2:
                            mTitle = getString (R.string.onTuneChallengeCase2Title);
                            String cm1Times = getString(R.string.onTuneChallengeCase2Message);
                            dialogForTuned(mTitle, cm1Times, false, null);
                            break;
                        case 49:
                            mTitle = getString (R.string.onTuneChallengeCaseFirstTitle);
                            String cmAnother = remainingAttempts + getString(R.string.onTuneChallengeCaseFirstMessage);
                            dialogForTuned(mTitle, cmAnother, false, null);
                            break;
                        case 33:
                            mTitle = getString (R.string.onTuneChallengeCaseTwoThirdsTitle);

                            String cmHalfwayThere = getString(R.string.onTuneChallengeCaseTwoThirdsMessage);
                            dialogForTuned(mTitle, cmHalfwayThere, false, null);
                            break;
                        case 25:
                            mTitle = getString (R.string.onTuneChallengeCaseMiddleTitle);
                            String cmHalf = getString(R.string.onTuneChallengeCaseMiddleMessage);
                            dialogForTuned(mTitle, cmHalf, false, null);
                            break;
                        case 5:
                            mTitle = getString (R.string.onTuneChallengeCase5Title);
                            String cm5 = getString(R.string.onTuneChallengeCase5Message);
                            dialogForTuned(mTitle, cm5, false, null);
                            break;
                        default:
                            mTitle = getString (R.string.onTuneChallengeCaseDefaultTitle);
                            String cm = getString(R.string.onTuneChallengeCaseDefaultMessagePart1) + remainingAttempts
                                    + getString(R.string.onTuneChallengeCaseDefaultMessagePart2);
                            dialogForTuned(mTitle, cm, false, null);
                            break;
                    }
                }
                break;
            case R.string.masterChallengeForDifficultyArray:

                // Master needs 10 passes in a row, with milestones at 9, 5, 2 and 1; passing it
                // unlocks god only if the chuckNorris level is the unlocked one.
                if( consecutivePassAttempts >= maxMasterConsecutiveAttempts){ // VICTORY YEAH
                    consecutivePassAttempts=0;
                    markUserDifficultyAsPassed();
                    if (timeElapsedMillis != 0){saveOrUpdateRecordForUser(timeElapsedMillis);}
                    // logica per saber si fem passar tune o desbloquejem un nou tuning i no es jugable
                    if (userMaxDifficultyPassed.equals(getResources().getString(R.string.chuckNorrisForDifficultyArray))) {
                        if (!saveDifficultyPassedOnSharedPreferences(getResources().
                                getString(R.string.masterChallengeForDifficultyArray))) {Log.e("MainActivityUpdated", "ERROR! Couldn't save difficulty passed " + difficulty);}
                        // Log for which difficulties have been unblocked for the user
                        logEventFirebase("GodChallengeId", getResources().getString(R.string.godChallengeForDifficultyArray), "levelUnblocked");
                        dialogMessage = getResources().getString(R.string.onTuneMasterPassedUnblockGodMessage);
                        mTitle = getString (R.string.onTuneCongratulationsTitle);
                        dialogForTuned(mTitle, dialogMessage, true, getResources().getString(R.string.godChallengeForDifficultyArray));
                    } else {
                        dialogMessage = getResources().getString(R.string.onTuneMasterPassedMessage) + dialogMessage;
                        mTitle = getString (R.string.onTuneCongratulationsTitle);
                        dialogForTuned(mTitle, dialogMessage, false, null);
                    }
                } else{
                    // Feedback on challenge states
                    int remainingAttempts = (maxMasterConsecutiveAttempts - consecutivePassAttempts);
                    switch (remainingAttempts) {
                        case 1:
                            mTitle = getString (R.string.onTuneChallengeCase1Title);
                            String cmLastTry = getString(R.string.onTuneChallengeCase1Message) + "!";
                            dialogForTuned(mTitle, cmLastTry, false, null);
                            break;
                        case 2:
                            mTitle = getString (R.string.onTuneChallengeCase2Title);
                            String cm1Times = getString(R.string.onTuneChallengeCase2Message);
                            dialogForTuned(mTitle, cm1Times, false, null);
                            break;
                        case 9:
                            mTitle = getString (R.string.onTuneChallengeCaseFirstTitle);
                            String cmAnother = remainingAttempts + getString(R.string.onTuneChallengeCaseFirstMessage);
                            dialogForTuned(mTitle, cmAnother, false, null);
                            break;
                        case 5:
                            mTitle = getString (R.string.onTuneChallengeCaseMiddleTitle);
                            String cmHalf = getString(R.string.onTuneChallengeCaseMiddleMessage);
                            dialogForTuned(mTitle, cmHalf, false, null);
                            break;
                        default:
                            mTitle = getString (R.string.onTuneChallengeCaseDefaultTitle);
                            String cm = getString(R.string.onTuneChallengeCaseDefaultMessagePart1) + remainingAttempts
                                    + getString(R.string.onTuneChallengeCaseDefaultMessagePart2);
                            dialogForTuned(mTitle, cm, false, null);
                            break;
                    }
                }
                break;
            // The chuckNorris level passes on a single success and unlocks master only if extreme
            // is the unlocked level.
            case R.string.chuckNorrisForDifficultyArray:
                consecutivePassAttempts=0; // Reseting number of completed attempts
                markUserDifficultyAsPassed();
                if (timeElapsedMillis != 0){saveOrUpdateRecordForUser(timeElapsedMillis);}
                // logica per saber si fem passar tune o desbloquejem un nou tuning i no es jugable
                if (userMaxDifficultyPassed.equals(getResources().getString(R.string.extremeForDifficultyArray))) {
                    if (!saveDifficultyPassedOnSharedPreferences(getResources().
                            getString(R.string.chuckNorrisForDifficultyArray))) {
                        Log.e("MainActivityUpdated", "ERROR! Couldn't save difficulty passed " + difficulty);
                    }
                    // Log for which difficulties have been unblocked for the user
                    logEventFirebase("MasterChallengeId", getResources().getString(R.string.masterChallengeForDifficultyArray), "levelUnblocked");

                    dialogMessage = getResources().getString(R.string.onTuneChuckPassedUnblockMasterMessage);
                    mTitle = getString (R.string.onTuneCongratulationsTitle);
                    dialogForTuned(mTitle, dialogMessage, true, getResources().getString(R.string.masterChallengeForDifficultyArray));

                } else{
                    dialogMessage = getResources().getString(R.string.onTuneChuckPassedMessage) + dialogMessage;
                    mTitle = getString (R.string.onTuneCongratulationsTitle);
                    dialogForTuned(mTitle, dialogMessage, false, null);
                }

                break;
            // Extreme passes on a single success and unlocks the chuckNorris level only if hard,
            // the default, is the unlocked level. The chain hard, extreme, chuckNorris, master,
            // god, asian therefore unlocks strictly in order.
            case R.string.extremeForDifficultyArray:
                consecutivePassAttempts=0; // Reseting number of completed attempts
                markUserDifficultyAsPassed();
                if (timeElapsedMillis != 0){saveOrUpdateRecordForUser(timeElapsedMillis);}
                // logica per saber si fem passar tune o desbloquejem un nou tuning i no es jugable
                if (userMaxDifficultyPassed.equals(getResources().getString(R.string.hardForDifficultyArray))) {
                    if (!saveDifficultyPassedOnSharedPreferences(getResources().
                            getString(R.string.extremeForDifficultyArray))) {
                        Log.e("MainActivityUpdated", "ERROR! Couldn't save difficulty passed " + difficulty);
                    }
                    // Log for which difficulties have been unblocked for the user
                    logEventFirebase("chuckNorrisId", getResources().getString(R.string.chuckNorrisForDifficultyArray), "levelUnblocked");
                    dialogMessage = getString(R.string.onTuneExtremePassedUnblockChuckMessage);
                    mTitle = getString (R.string.onTuneCongratulationsTitle);
                    dialogForTuned(mTitle, dialogMessage, true, getResources().getString(R.string.chuckNorrisForDifficultyArray));

                } else{
                    dialogMessage = getString(R.string.onTuneExtremePassedMessage) + dialogMessage;
                    mTitle = getString (R.string.onTuneCongratulationsTitle);
                    dialogForTuned(mTitle, dialogMessage, false, null);
                }
                break;

            default:
                // Lower levels only mark the level passed in Firebase and show a congratulation
                // with the timing message.
                consecutivePassAttempts=0; // Reseting number of completed attempts
                markUserDifficultyAsPassed(); // Lower levels just saves the action but you don't unblock anything and just congrats
                dialogMessage = getString(R.string.onTuneLowerLevelsMessagePart1) + getString(R.string.onTuneLowerLevelsMessagePart2Pre)
                        + difficulty + getString(R.string.onTuneLowerLevelsMessagePart2Post) + dialogMessage; // Dialog messages explaining whats happening
                mTitle = getString (R.string.onTuneCongratulationsTitle);
                dialogForTuned(mTitle, dialogMessage, false, null);
                break;
        }
    }


    /* ------------------------------------------------------------------------------------------- */
    // Times translations
    /**
     * Formats the seconds as "S.SSs" below one minute, "MM:SS" below one hour and "HH:MM:SS" otherwise
     * @param seconds - double value which is the number you want
     * @return the formatted time, or an empty string when seconds is 0
     */
    private static String secondsToHourMinutes(double seconds){

        String currentTimeString;

        // Transform it into the correct string version for each case.
        // If it's 0 just returns, case user messes up the amount of time
        if (seconds == 0) {
            currentTimeString = "";
        } else {
            long numberOfHoursDivider = 3600;
            long numberOfMinutesDivider = 60;

            // Example: 3725.4 s gives hours 1, minutes (3725 % 3600) / 60 = 2 and secs 5, so
            // "01:02:05"; 75.3 s gives "01:15"; 12.5 s gives "12.50s", with the default locale's
            // decimal separator.
            long hours   = (long) (seconds / numberOfHoursDivider); //numberOfHoursDivider
            // The cast comes before %, which drops the fraction, so minutes come from whole
            // seconds.
            long minutes = (long) seconds % numberOfHoursDivider / numberOfMinutesDivider; //numberOfMinutesDivider
            long secs = (long) (seconds  - numberOfHoursDivider*hours-numberOfMinutesDivider*minutes); //numberOfSecondsDivider

            if ( hours != 0) {
                currentTimeString = String.format("%02d",hours) + ":" + String.format("%02d",minutes) + ":" + String.format("%02d",secs);
            } else if (minutes > 0) { // normal case of x:xx
                currentTimeString = String.format("%02d", minutes) + ":" + String.format("%02d", secs);
            } else { // hours and minutes are 0
                currentTimeString = String.format("%.2f",seconds) + "s";
            }
        }
        return currentTimeString;
    }

    // End of times management
    /* ------------------------------------------------------------------------------------------- */

    /**
     * Marks the current difficulty as passed for the signed-in user in Firebase
     */
    private void markUserDifficultyAsPassed()
    {
        // Writes userDifficultyPassed/<user>/<difficulty> = true, using the difficulty's display
        // text as the key; nothing is written without an account ID.
        if (MainActivity.accountID == null)  Log.w("FirebaseDbTag","NULL accountID : markUserDifficultyAsPassed NO ha guardat dificultat " + difficulty + " doncs usuari no autenticat");
        else{
            String accountID = cleanFromInvalidChars(MainActivity.accountID);

            if (accountID.length() != 0 && accountID != null ) {
                mDifficultyPassedRef.child(accountID).child(difficulty).setValue(true); // We save that this user has completed this level
            }
        }
    }


    /**
     * Sends a select_content analytics event, mapping the three arguments to item_id, item_name
     * and content_type.
     */
    private void logEventFirebase(String firstName, String contentType, String itemPurchased) {
        Bundle bundle = new Bundle();
        bundle.putString("item_id", firstName);
        bundle.putString("item_name", contentType);
        bundle.putString("content_type", itemPurchased);
        mFirebaseAnalytics.logEvent("select_content",bundle);
    }


    /**
     * Check the static variable and check if we can show ad + displays it if needed
     *
     * @return bool if an ad display has been attempted
     */
    private boolean checkAndDisplayAds() {
        // Applies only while ads are not removed. The counter increments on every call, and an ad
        // is held back while less than 60 s have passed since the last one and fewer than 6 calls
        // have accumulated. For example, the third dismissal 20 s after an ad returns false, while
        // the sixth, or any call after a minute, goes ahead.
        if (!adsRemoved) {
            // El comptador de interstitial ads nomes s'actualitza quan no s'han eliminat anuncis
            MainActivity.interstitialAdsCounter++;

            // Mirem temps i contador per tal de controlar quan mostrar-lo
            if (System.currentTimeMillis() - MainActivity.interstitialAdsTimer < 60000L
                    && MainActivity.interstitialAdsCounter < 6) { // no s'ha complert el temps
                Log.w("MainActivityUpdated", "No mostrem anunci pq no ha passat prou temps");
                return false;
            }

            boolean shouldWeDisplayAd = false;

            // Every difficulty currently sets the flag, so once past the cooldown an ad is always
            // attempted.
            switch (resIdFromDifficultyString(difficulty)) {
                case R.string.asianChallengeForDifficultyArray: case R.string.godChallengeForDifficultyArray:
                    shouldWeDisplayAd = true;
                    break;
                case R.string.veryEasyForDifficultyArray:
                case R.string.easyForDifficultyArray:
                case R.string.mediumForDifficultyArray:
                case R.string.hardForDifficultyArray:
                case R.string.extremeForDifficultyArray:
                case R.string.masterChallengeForDifficultyArray:
                    shouldWeDisplayAd = true;
                    break;
                default:
                    shouldWeDisplayAd = true;
                    break;
            }
            // Ha passat prou temps o s'han superat els intents: reseteja el contador i mostra l'anunci
            if (shouldWeDisplayAd) {
                // The counter resets even if no ad was loaded, but the timer moves only when an ad
                // is actually shown.
                MainActivity.interstitialAdsCounter=0;
                showAdIfLoaded();
                return true;
            } else return false; // not shouldWeDisplayAd
        }
        return false; // adsRemoved == true
    }


    /**
     * Displays the interstitial ad if loaded and save timer for counting next
     * @return true if the ad was shown
     */
    private boolean showAdIfLoaded(){
        boolean displayed = false;
        // Nothing is queued when the ad is not ready; the next check tries again.
        if(mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            MainActivity.interstitialAdsTimer =System.currentTimeMillis(); // Counting from when the user can't be bothered after a ad displayed
            displayed = true;
        } else {
            Log.w("MainActivityUpdated", "INTERSTITIAL AD was not displayed because it was not loaded.");
        }
        return displayed;
    }


    /**
     * Sends Note On at full velocity on the string's channel: string n uses status -112 + (n - 1),
     * that is 0x90 to 0x95. No Note Off is sent here; notes are stopped by the All Sound Off
     * messages.
     */
    private void playNaturallyOnChannel(int note, int channelNumber) {
        // Simply plays the value requested with the max velocity on a specific string
        event = new byte[3];

        switch (channelNumber) {
            case 1:
                event[0] = -112; // NOTE_ON status byte (0x90) on MIDI channel 0
                break;
            case 2:
                event[0] = -111;
                break;
            case 3:
                event[0] = -110;
                break;
            case 4:
                event[0] = -109;
                break;
            case 5:
                event[0] = -108;
                break;
            case 6:
                event[0] = -107;
                break;
            default:
                Log.e("MainActivityUpdated","WTF playNoteOnChannel, this channelNumber is not valid " + channelNumber + ". I'm not playing no shit.");
                return;
        }

        // The note number is cast to a byte, so it must stay within MIDI's 0..127.
        event[1] = (byte)note;
        event[2] = (byte)0x7F;  // 127 - max velocity to make it audible
        // Send a MIDI NOTE_ON message
        if (!midiDriver.write(event)) {
            Log.e("MainActivityUpdated","Error! Returned false writing playNaturallyOnChannel for note  " + note + " and channel " + channelNumber);
        }
    }


    /**
     * Plays the current chord string by string, animating each played string
     */
    private void playGraduallySweepChordOnUiThread(){

        // For each string, plays the chord fret in standard tuning or the open string otherwise.
        // The string's current bend is sent first so its detune is audible; then the fret is
        // highlighted and the loop pauses sweepCadence ms. The sleep blocks the thread running the
        // click handler for the whole sweep.
        int chordOffset, midiNote, bendValue;
        PitchBendNote currentBNoteNumberString;

        for (int m = 1; m <= numOfStrings; m++){
            // Applying bend
            chordOffset=0;
            // Chord offsets apply only when the tuning matches the standard intervals, because the
            // chord shapes assume them.
            if (this.tuningScheme.equals(getResources().getString(R.string.standardForTuningArray))){
                chordOffset = MainActivity.currentChordOffset[m-1];
            }
            currentBNoteNumberString = MainActivity.midiInstrument.getCurrentBNoteString(m);
            bendValue = currentBNoteNumberString.getBendValue();
            midiNote  = currentBNoteNumberString.getMidiNoteNumber() + chordOffset;
            updateBendOnChannel(bendValue, m);
            // ===============================================================
            // PLAYING NATURALLY NO BEND
            playNaturallyOnChannel(midiNote,m);

            // Animate the correspondent one for seeing the current string man
            int viewToAnimate = viewFromFretOnString(new FretPosition(chordOffset,m));
            setAlphaToZero(m);
            alphaAnimateButton(viewToAnimate);

            try {
                // Giving time for thread to finish animation
                Thread.sleep(sweepCadence);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Sets the instrument graphics taking the variable instrType
     * as input
     * */
    private void setInstrumentGraphics(){
        // Sets the background for the instrument type and assigns the initial peg images; an
        // unknown type changes nothing and only logs.
        int instrumentId = this.resIdFromInstrumentTypeString(instrType);
        LinearLayout background = (LinearLayout) findViewById(R.id.background);

        switch (instrumentId) {
            case R.string.nylonStringForGuitarArray:
                background.setBackgroundResource(R.drawable.bkg_nylon);
                this.setInitImagesForMachineHeads();
                break;
            case R.string.steelStringForGuitarArray:
                background.setBackgroundResource(R.drawable.bkg_steel);
                this.setInitImagesForMachineHeads();
                break;
            default:
                Log.e("MainActivityUpdated","UNKNOWN instrumentGUI name : " + instrType + " we will return Nylon Guitar");
                break;
        }
    }


    /**
     * Returns the MIDI program number for the given instrument type, nylon guitar by default
     */
    private int getMidiInstrument(String instrType){
        // Returns a General MIDI program number: 24 for nylon, 25 for steel, and 24 for anything
        // unknown.
        int instrumentId = this.resIdFromInstrumentTypeString(instrType);
        switch (instrumentId) {
            case R.string.nylonStringForGuitarArray: return 24;
            case R.string.steelStringForGuitarArray: return 25;
            default:
                Log.e("MainActivityUpdated", "UNKNOWN instrumentGUI name : " + instrType + " we will return Nylon Guitar");
        }
        return 24;
    }


    /**
     * Sends controller 120 (All Sound Off in the MIDI standard) with value 0 to channels 0 to 5 in
     * a single write.
     */
    public void turnAllOff() {
        event = new byte[18];
        event[0] = (byte) 0xB0;
        event[1] = (byte) 0x78;
        event[2] = (byte) 0x00;

        event[3] = (byte) 0xB1;
        event[4] = (byte) 0x78;
        event[5] = (byte) 0x00;

        event[6] = (byte) 0xB2;
        event[7] = (byte) 0x78;
        event[8] = (byte) 0x00;

        event[9] = (byte) 0xB3;
        event[10] = (byte) 0x78;
        event[11] = (byte) 0x00;

        event[12] = (byte) 0xB4;
        event[13] = (byte) 0x78;
        event[14] = (byte) 0x00;

        event[15] = (byte) 0xB5;
        event[16] = (byte) 0x78;
        event[17] = (byte) 0x00;
        if (!midiDriver.write(event)) {
            Log.e("MainActivityUpdated", "Error! Returned false writing turnalloff");
        }
    }


    /**
     * Required by the item-selection interface; it only logs.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, final View view, int i, long l) {
        Log.w("MainActivityUpdated", "PASSED onItemSelected");
    }


    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }


    /**
     * Maps a fret view ID to its string number, or 0 for an unknown view.
     */
    private int StringNumberReturn(int buttonID) {
        int stringNumberReturn = 0;
        switch (buttonID) {
            case R.id.F0S1:
            case R.id.F1S1:
            case R.id.F2S1:
            case R.id.F3S1:
            case R.id.F4S1:
            case R.id.F5S1:
            case R.id.F6S1:
                stringNumberReturn = 1;
                break;
            case R.id.F0S2:
            case R.id.F1S2:
            case R.id.F2S2:
            case R.id.F3S2:
            case R.id.F4S2:
            case R.id.F5S2:
            case R.id.F6S2:
                stringNumberReturn = 2;
                break;

            case R.id.F0S3:
            case R.id.F1S3:
            case R.id.F2S3:
            case R.id.F3S3:
            case R.id.F4S3:
            case R.id.F5S3:
            case R.id.F6S3:
                stringNumberReturn = 3;
                break;

            case R.id.F0S4:
            case R.id.F1S4:
            case R.id.F2S4:
            case R.id.F3S4:
            case R.id.F4S4:
            case R.id.F5S4:
            case R.id.F6S4:
                stringNumberReturn = 4;
                break;

            case R.id.F0S5:
            case R.id.F1S5:
            case R.id.F2S5:
            case R.id.F3S5:
            case R.id.F4S5:
            case R.id.F5S5:
            case R.id.F6S5:
                stringNumberReturn = 5;
                break;

            case R.id.F0S6:
            case R.id.F1S6:
            case R.id.F2S6:
            case R.id.F3S6:
            case R.id.F4S6:
            case R.id.F5S6:
            case R.id.F6S6:
                stringNumberReturn = 6;
                break;

            default:
                Log.e("FretButtonsListener", "wtf: NOT RECOGNISED F0S1");
        }
        return stringNumberReturn;
    }


    /**
     * Hides every fret highlight; views for absent strings are skipped.
     */
    private void setAllAlphaTo0f() {
        F0S1.setAlpha(0.0f);
        F1S1.setAlpha(0.0f);
        F2S1.setAlpha(0.0f);
        F3S1.setAlpha(0.0f);
        F4S1.setAlpha(0.0f);
        F5S1.setAlpha(0.0f);
        F6S1.setAlpha(0.0f);

        F0S2.setAlpha(0.0f);
        F1S2.setAlpha(0.0f);
        F2S2.setAlpha(0.0f);
        F3S2.setAlpha(0.0f);
        F4S2.setAlpha(0.0f);
        F5S2.setAlpha(0.0f);
        F6S2.setAlpha(0.0f);

        F0S3.setAlpha(0.0f);
        F1S3.setAlpha(0.0f);
        F2S3.setAlpha(0.0f);
        F3S3.setAlpha(0.0f);
        F4S3.setAlpha(0.0f);
        F5S3.setAlpha(0.0f);
        F6S3.setAlpha(0.0f);

        F0S4.setAlpha(0.0f);
        F1S4.setAlpha(0.0f);
        F2S4.setAlpha(0.0f);
        F3S4.setAlpha(0.0f);
        F4S4.setAlpha(0.0f);
        F5S4.setAlpha(0.0f);
        F6S4.setAlpha(0.0f);

        if (numOfStrings>4) {
            F0S5.setAlpha(0.0f);
            F1S5.setAlpha(0.0f);
            F2S5.setAlpha(0.0f);
            F3S5.setAlpha(0.0f);
            F4S5.setAlpha(0.0f);
            F5S5.setAlpha(0.0f);
            F6S5.setAlpha(0.0f);
        }
        if (numOfStrings>5) {
            F0S6.setAlpha(0.0f);
            F1S6.setAlpha(0.0f);
            F2S6.setAlpha(0.0f);
            F3S6.setAlpha(0.0f);
            F4S6.setAlpha(0.0f);
            F5S6.setAlpha(0.0f);
            F6S6.setAlpha(0.0f);
        }
    }


    /**
     * Makes the fret fully visible and starts its string's fade, so the highlight shows briefly
     * and then disappears. The ID must be one of the fret views.
     */
    private void alphaAnimateButton(int currentIndex) {
        ImageView chosenImage = (ImageView) findViewById(currentIndex);
        int stringNumber = StringNumberReturn(chosenImage.getId());
        chosenImage.setAlpha(1.0f);

        switch (stringNumber) {
            case 1:
                chosenImage.startAnimation(alphaAnimation1);
                break;
            case 2:
                chosenImage.startAnimation(alphaAnimation2);
                break;
            case 3:
                chosenImage.startAnimation(alphaAnimation3);
                break;
            case 4:
                chosenImage.startAnimation(alphaAnimation4);
                break;
            case 5:
                chosenImage.startAnimation(alphaAnimation5);
                break;
            case 6:
                chosenImage.startAnimation(alphaAnimation6);
                break;
        }
        Log.w("UserInterface", "Hem activat alphaAnimation a un fret");
    }


    /**
     * Program Change messages 0xC0 to 0xC5 set the same instrument on channels 0 to 5 in a single
     * write.
     */
    private void selectInstrumentsTogether(int instrument) {
        event = new byte[12];
        event[0] = (byte) 0xC0; // Programa channel 0...
        event[1] = (byte) instrument;

        event[2] = (byte) 0xC1; // Programa channel 1...
        event[3] = (byte) instrument;

        event[4] = (byte) 0xC2;
        event[5] = (byte) instrument;

        event[6] = (byte) 0xC3;
        event[7] = (byte) instrument;

        event[8] = (byte) 0xC4;
        event[9] = (byte) instrument;

        event[10] = (byte) 0xC5;
        event[11] = (byte) instrument;

        if (!midiDriver.write(event)) {
            Log.e("MainActivityUpdated", "Error! Returned false writing all selectInstruments together");
        } else {
            Log.i("MainActivityUpdated", "Changed all instruments ok.");
        }
    }


    /**
     * Handles taps on fret views. Returning true for every other event keeps this view receiving
     * the gesture until release. On release the tapped fret is played: the string is silenced, its
     * highlights cleared, the current bend sent and the fret's note played on the string's
     * channel.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean retornaOntouch = true;
        // A second finger lifting from the view also counts as a release.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_POINTER_UP) {
            retornaOntouch = false;
            int currentButtonId = v.getId();
            FretPosition fretAvui = fretButtonToFretPosition(currentButtonId);
            // Frets on strings beyond the tuning, and unknown views, are ignored.
            if (fretAvui == null || fretAvui.channel > tuning.length) {
                return retornaOntouch;
            }

            // In chord mode, an open-string tap plays the chord's fret for that string instead;
            // the highlight still goes to the tapped view.
            if ((fretAvui.fret == 0) && (chordModeEnabled)) {
                fretAvui.fret = currentChordOffset[fretAvui.channel - 1];
            }

            // clean board and recolour
            turnAllOffOnChannel(fretAvui.channel); // turn off anything played on this string
            clearAllAnimations(fretAvui.channel);
            setAlphaToZero(fretAvui.channel);

            PitchBendNote currentNoteString = midiInstrument.getCurrentBNoteString(fretAvui.channel);

            int valuePitchToSet = currentNoteString.getBendValue();
            // The string's current note plus the fret number, one semitone per fret.
            int noteNumberNaturalStringFret = currentNoteString.getMidiNoteNumber() + fretAvui.fret;

            // The bend goes out before the note, so the note starts at the string's current
            // detune.
            updateBendOnChannel(valuePitchToSet, fretAvui.channel); //update pb on current channel

            playNaturallyOnChannel(noteNumberNaturalStringFret, fretAvui.channel); //play the current note on current channel

            //ara un cop envia els missatges, fer la animació:
            alphaAnimateButton(currentButtonId);
        }
        return retornaOntouch;
    }



    /**
     * Maps a fret view ID to its fret and string, or to null for an unknown view.
     */
    private FretPosition fretButtonToFretPosition(int currentButtonId) {
        FretPosition fretPosition;
        switch (currentButtonId) {

            case R.id.F0S1:
                fretPosition = new FretPosition(0, 1);
                break;
            case R.id.F0S2:
                fretPosition = new FretPosition(0, 2);
                break;
            case R.id.F0S3:
                fretPosition = new FretPosition(0, 3);
                break;
            case R.id.F0S4:
                fretPosition = new FretPosition(0, 4);
                break;
            case R.id.F0S5:
                fretPosition = new FretPosition(0, 5);
                break;
            case R.id.F0S6:
                fretPosition = new FretPosition(0, 6);
                break;

            case R.id.F1S1:
                fretPosition = new FretPosition(1, 1);
                break;
            case R.id.F1S2:
                fretPosition = new FretPosition(1, 2);
                break;
            case R.id.F1S3:
                fretPosition = new FretPosition(1, 3);
                break;
            case R.id.F1S4:
                fretPosition = new FretPosition(1, 4);
                break;
            case R.id.F1S5:
                fretPosition = new FretPosition(1, 5);
                break;
            case R.id.F1S6:
                fretPosition = new FretPosition(1, 6);
                break;

            case R.id.F2S1:
                fretPosition = new FretPosition(2, 1);
                break;
            case R.id.F2S2:
                fretPosition = new FretPosition(2, 2);
                break;
            case R.id.F2S3:
                fretPosition = new FretPosition(2, 3);
                break;
            case R.id.F2S4:
                fretPosition = new FretPosition(2, 4);
                break;
            case R.id.F2S5:
                fretPosition = new FretPosition(2, 5);
                break;
            case R.id.F2S6:
                fretPosition = new FretPosition(2, 6);
                break;

            case R.id.F3S1:
                fretPosition = new FretPosition(3, 1);
                break;
            case R.id.F3S2:
                fretPosition = new FretPosition(3, 2);
                break;
            case R.id.F3S3:
                fretPosition = new FretPosition(3, 3);
                break;
            case R.id.F3S4:
                fretPosition = new FretPosition(3, 4);
                break;
            case R.id.F3S5:
                fretPosition = new FretPosition(3, 5);
                break;
            case R.id.F3S6:
                fretPosition = new FretPosition(3, 6);
                break;

            case R.id.F4S1:
                fretPosition = new FretPosition(4, 1);
                break;
            case R.id.F4S2:
                fretPosition = new FretPosition(4, 2);
                break;
            case R.id.F4S3:
                fretPosition = new FretPosition(4, 3);
                break;
            case R.id.F4S4:
                fretPosition = new FretPosition(4, 4);
                break;
            case R.id.F4S5:
                fretPosition = new FretPosition(4, 5);
                break;
            case R.id.F4S6:
                fretPosition = new FretPosition(4, 6);
                break;

            case R.id.F5S1:
                fretPosition = new FretPosition(5, 1);
                break;
            case R.id.F5S2:
                fretPosition = new FretPosition(5, 2);
                break;
            case R.id.F5S3:
                fretPosition = new FretPosition(5, 3);
                break;
            case R.id.F5S4:
                fretPosition = new FretPosition(5, 4);
                break;
            case R.id.F5S5:
                fretPosition = new FretPosition(5, 5);
                break;
            case R.id.F5S6:
                fretPosition = new FretPosition(5, 6);
                break;

            case R.id.F6S1:
                fretPosition = new FretPosition(6, 1);
                break;
            case R.id.F6S2:
                fretPosition = new FretPosition(6, 2);
                break;
            case R.id.F6S3:
                fretPosition = new FretPosition(6, 3);
                break;
            case R.id.F6S4:
                fretPosition = new FretPosition(6, 4);
                break;
            case R.id.F6S5:
                fretPosition = new FretPosition(6, 5);
                break;
            case R.id.F6S6:
                fretPosition = new FretPosition(6, 6);
                break;
            default:
                Log.e("FretButtonsListener", "wtf: NOT RECOGNISED F0S1");
                fretPosition = null;
        }
        return fretPosition;
    }


    /**
     * Inverse of fretButtonToFretPosition: returns the view ID for fret 0..6 on string 1..6, or 0
     * when no such view exists.
     */
    private int viewFromFretOnString(FretPosition target) {
        switch (target.channel) {
            case 1:
                switch (target.fret) {
                    case 0:
                        return R.id.F0S1;
                    case 1:
                        return R.id.F1S1;
                    case 2:
                        return R.id.F2S1;
                    case 3:
                        return R.id.F3S1;
                    case 4:
                        return R.id.F4S1;
                    case 5:
                        return R.id.F5S1;
                    case 6:
                        return R.id.F6S1;
                }
                break;
            case 2:
                switch (target.fret) {
                    case 0:
                        return R.id.F0S2;
                    case 1:
                        return R.id.F1S2;
                    case 2:
                        return R.id.F2S2;
                    case 3:
                        return R.id.F3S2;
                    case 4:
                        return R.id.F4S2;
                    case 5:
                        return R.id.F5S2;
                    case 6:
                        return R.id.F6S2;
                }
            case 3:
                switch (target.fret) {
                    case 0:
                        return R.id.F0S3;
                    case 1:
                        return R.id.F1S3;
                    case 2:
                        return R.id.F2S3;
                    case 3:
                        return R.id.F3S3;
                    case 4:
                        return R.id.F4S3;
                    case 5:
                        return R.id.F5S3;
                    case 6:
                        return R.id.F6S3;
                }
            case 4:
                switch (target.fret) {
                    case 0:
                        return R.id.F0S4;
                    case 1:
                        return R.id.F1S4;
                    case 2:
                        return R.id.F2S4;
                    case 3:
                        return R.id.F3S4;
                    case 4:
                        return R.id.F4S4;
                    case 5:
                        return R.id.F5S4;
                    case 6:
                        return R.id.F6S4;
                }
            case 5:
                switch (target.fret) {
                    case 0:
                        return R.id.F0S5;
                    case 1:
                        return R.id.F1S5;
                    case 2:
                        return R.id.F2S5;
                    case 3:
                        return R.id.F3S5;
                    case 4:
                        return R.id.F4S5;
                    case 5:
                        return R.id.F5S5;
                    case 6:
                        return R.id.F6S5;
                }
            case 6:
                switch (target.fret) {
                    case 0:
                        return R.id.F0S6;
                    case 1:
                        return R.id.F1S6;
                    case 2:
                        return R.id.F2S6;
                    case 3:
                        return R.id.F3S6;
                    case 4:
                        return R.id.F4S6;
                    case 5:
                        return R.id.F5S6;
                    case 6:
                        return R.id.F6S6;
                }
            default:
                Log.e("FretButtonsListener", "wtf: NOT RECOGNISED viewFromFretOnString");
                return 0;
        }
        Log.e("FretButtonsListener", "wtf: NOT RECOGNISED viewFromFretOnString");
        return 0;
    }


    /**
     * Starts a round. The current notes are reset to the expected ones, every channel's bend is
     * centred, random strings are detuned (except in the tuned-guitar mode) and the timers
     * restart. Detuning must come after the reset because it starts from the expected state.
     */
    private void getOutOfTune() {
        midiInstrument.copyExpectedToCurrent();
        resetPitchBends();
        if (!mode.equals(getResources().getString(R.string.tunedGuitarForModeArray))) {
            midiInstrument.detuneRandomStrings();
        }
        startCountingForDifficultyBestTime();
    }


    private void startCountingForDifficultyBestTime() {
        referenceTime = System.currentTimeMillis();
        // The challenge timer restarts only when no pass is counted, so it spans a whole run of
        // consecutive passes.
        if (consecutivePassAttempts <= 0) {
            referenceTimeChallenge = System.currentTimeMillis();
            Log.w("MainActivityUpdated", "Restart referenceTimeChallenge because consecutivePassAttempts is " + consecutivePassAttempts);
        }
        Log.w("MainActivityUpdated", "Restart referenceTime");
    }


    @Override
    public void onDestroy() {
        Log.w("MainActivityUpdated", "App destroyed for some reason");
        super.onDestroy();
        // Unbinds only if the service had connected.
        if (mService != null)
            unbindService(mServiceConn);
    }



    // STATUS BAR UTILITIES
    private void updateStatus() {
        // Ratio between expected and current bend of every string. 100.0 means no data for that string.
        double ratio1 = 100.0;
        // Each ratio is expected bend over current bend. For example, expected 8192 and current
        // 7800 give 1.0503, just past the yellow-green limit, so the label turns yellow with "bb".
        // The reference string keeps its sentinel, and its label is not touched.
        double ratio2 = 100.0;
        double ratio3 = 100.0;
        double ratio4 = 100.0;
        double ratio5 = 100.0;
        double ratio6 = 100.0;

        if (blockedString != 1 && midiInstrument.getExpBNoteString1() != null) {
            ratio1 = (double) midiInstrument.getExpBNoteString1().getBendValue()
                    / midiInstrument.getCurrentBNoteString1().getBendValue();
        }
        if (blockedString != 2 && midiInstrument.getExpBNoteString2() != null) {
            ratio2 = (double) midiInstrument.getExpBNoteString2().getBendValue()
                    / midiInstrument.getCurrentBNoteString2().getBendValue();
        }
        if (blockedString != 3 && midiInstrument.getExpBNoteString3() != null) {
            ratio3 = (double) midiInstrument.getExpBNoteString3().getBendValue()
                    / midiInstrument.getCurrentBNoteString3().getBendValue();
        }
        if (blockedString != 4 && midiInstrument.getExpBNoteString4() != null) {
            ratio4 = (double) midiInstrument.getExpBNoteString4().getBendValue()
                    / midiInstrument.getCurrentBNoteString4().getBendValue();
        }
        if (blockedString != 5 && midiInstrument.getExpBNoteString5() != null) {
            ratio5 = (double) midiInstrument.getExpBNoteString5().getBendValue()
                    / midiInstrument.getCurrentBNoteString5().getBendValue();
        }
        if (blockedString != 6 && midiInstrument.getExpBNoteString6() != null) {
            ratio6 = (double) midiInstrument.getExpBNoteString6().getBendValue()
                    / midiInstrument.getCurrentBNoteString6().getBendValue();
        }

        // Colours and texts for strings 5 and 6 are computed even when those strings are absent,
        // but they are written only when the labels exist.
        int color1 = ratioToColor(ratio1);
        String text1 = ratioToText(color1, ratio1);
        int color2 = ratioToColor(ratio2);
        String text2 = ratioToText(color2, ratio2);
        int color3 = ratioToColor(ratio3);
        String text3 = ratioToText(color3, ratio3);
        int color4 = ratioToColor(ratio4);
        String text4 = ratioToText(color4, ratio4);
        int color5 = ratioToColor(ratio5);
        String text5 = ratioToText(color5, ratio5);
        int color6 = ratioToColor(ratio6);
        String text6 = ratioToText(color6, ratio6);

        if (blockedString != 1) {
            status1.setTextColor(color1);
            status1.setText(text1);
        }
        if (blockedString != 2) {
            status2.setTextColor(color2);
            status2.setText(text2);
        }
        if (blockedString != 3) {
            status3.setTextColor(color3);
            status3.setText(text3);
        }
        if (blockedString != 4) {
            status4.setTextColor(color4);
            status4.setText(text4);
        }
        if (blockedString != 5 && numOfStrings > 4) {
            status5.setTextColor(color5);
            status5.setText(text5);
        }
        if (blockedString != 6 && numOfStrings > 5) {
            status6.setTextColor(color6);
            status6.setText(text6);
        }

        Log.i("MainActivityUpdated", "STATUS TEXT for blockedString " + status1.getText() + " " + status2.getText() + " " + status3.getText()
                + " " + status4.getText() + " " + (numOfStrings > 4 ? status5.getText() : "") + " " + (numOfStrings > 5 ? status6.getText() : ""));
        Log.i("MainActivityUpdated", "blockedString is " + blockedString + " for updateStatus");
        // Refreshes the header so the challenge progress stays current.
        updateStatusTextView();
    }


    private int ratioToColor(double ratio) {
        // The further the ratio is from 1, the warmer the color
        if (ratio < greenTriggerUp && ratio > greenTriggerDown) {
            // The bands widen outward from 1.0. The intervals are open, so a ratio exactly on a
            // border falls into the next, wider band.
            return Color.GREEN;
        } else if (ratio < yellowGreenTriggerUp && ratio > yellowGreenTriggerDown) {
            return YELLOW_GREEN_COLOR_INT;
        } else if (ratio < yellowTriggerUp && ratio > yellowTriggerDown) {
            return Color.YELLOW;
        } else if (ratio < orangeTriggerUp && ratio > orangeTriggerDown) {
            return ORANGE_COLOR_INT;
        } else if (ratio < redTriggerUp && ratio > redTriggerDown) {
            return Color.RED;
        } else {
            return BROWN_COLOR_INT;
        }
    }


    /**
     * A ratio below 1 means the current bend is above the expected one, so the string is sharp and
     * shows '#'; a ratio above 1 is flat and shows 'b'. Yellow-green gets one symbol, yellow two,
     * and orange, red and brown three; green shows nothing.
     */
    private String ratioToText(int color, double ratio) {
        // Ratio under 1 means sharp, over 1 means flat
        if (color == Color.GREEN) {
            return ratio < 1.0 ? "" : "";
        } else if (color == YELLOW_GREEN_COLOR_INT) {
            return ratio < 1.0 ? "#" : "b";
        } else if (color == Color.YELLOW) {
            return ratio < 1.0 ? "##" : "bb";
        } else {
            return ratio < 1.0 ? "###" : "bbb";
        }
    }



    // THISON INITIALIZATION UTILITIES
    public int resIdFromResourceString(String thisOne) {
        // Looks up a string resource by name; returns 0 when none exists.
        return getResources().getIdentifier(thisOne, "string", this.getPackageName());
    }


    /**
     * Builds the user ID from the first account of type com.google on the device. With
     * GET_ACCOUNTS granted, the account name is split at '@' and the first part kept. A name
     * without '@', a missing permission or no account all give null.
     */
    public String getUsername(){
        AccountManager accountManager = AccountManager.get(this);
        String id = null;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED){
            Account[] accounts = accountManager.getAccountsByType("com.google");
            List<String> possibleEmails = new LinkedList<>();
            for (Account account : accounts) {
                possibleEmails.add(account.name);
            }

            if(!possibleEmails.isEmpty() && possibleEmails.get(0) != null){
                String splittedEmail[] = possibleEmails.get(0).split("@");
                if ( splittedEmail.length > 1 ) {
                    id = splittedEmail[0];
                    Log.i("MainActivityUpdated", "USER ACCOUNT ID: is " + id);
                }
            }
        }
        else {
            // Didn't granted permission for GET_ACCOUNT ID
            Log.e("MainActivityUpdated", "USER DIDN'T GRANTED PERMISSION FOR GET ACCOUNT ID");
            FirebaseCrash.log("An user didn't granted get_accounts permission");

        }

        return id;
    }


    /**
     * Loads the chord names and binds each of the first five to a fret per string, string 1 first,
     * so currentChordOffset[m - 1] is string m's fret. The resource array must hold at least five
     * names, in this order.
     */
    private void initChordSchemes() {
        // UTILIZAR ELS NOMS DEL XML QUE HI HA AL CHORDCHOICEMENU JA QUE ANIRAN SYNCRONITZATS JA EN
        currentChords = getResources().getStringArray(R.array.caged_chord_guitar_scheme);

        // INITIALIZE THE SCHEME of MAYOR CHORDS.
        guitarChordSystemMap = new HashMap<>();
        // Fret positions on every string for each chord shape, keyed by the chord name.
        guitarChordSystemMap.put( currentChords[0], new int[]{0,1,0,2,3,3} );
        guitarChordSystemMap.put( currentChords[1], new int[]{0,2,2,2,0,0} );
        guitarChordSystemMap.put( currentChords[2], new int[]{3,3,0,0,2,3} );
        guitarChordSystemMap.put( currentChords[3], new int[]{0,0,1,2,2,0} );
        guitarChordSystemMap.put( currentChords[4], new int[]{2,3,2,0,0,2} );

    }


    // THISON ACCESSING THE CHORDS UTILS
    private void checkAndSetChordsForInstrument() {
        // CHECK AND SETUP TUNING
        tuningScheme = tuningSteps();

        // Chords are offered only for the standard tuning; for any other tuning the chord button
        // is hidden and disabled.
        if (tuningScheme == null) {
            // ERROR AND NO CHORDS
            chordChoiceButton.setVisibility(View.INVISIBLE);
            chordChoiceButton.setEnabled(false);
            chordsAvailable = false;
        } else if (!tuningScheme.equals(getResources().getString(R.string.standardForTuningArray))) {
            chordChoiceButton.setVisibility(View.INVISIBLE);
            chordChoiceButton.setEnabled(false);
            chordLabel.setTextColor(Color.BLACK);
            chordsAvailable = false;
        }
        // GUITAR IS STANDARD!!!
        else {
            chordsAvailable = true;
        }

        // CHECK AND SETUP CHORD SCHEME
        if (currentChords == null) {
            Log.e("MainActivityUpdated", "ERROR! Anavem a mirar els currentChords pero aquest es null");
        } else {
            // Keep the user's chord choice if it is one of the current chords, else show the first one
            if (Arrays.asList(currentChords).contains(userChordChoice)) {
                // Restores the saved chord when it is one of the current names; otherwise the
                // first name is shown.
                chordChoiceButton.setText(userChordChoice);
            } else {
                chordChoiceButton.setText(currentChords[0]);
            }
        }

    }


    /**
     * Compares the semitone gaps between neighbouring strings with 5, 4, 5, 5, 5.
     * E4;B3;G3;D3;A2;E2 has gaps 5, 4, 5, 5, 5, so it counts as standard. Only as many gaps as the
     * tuning has are checked, so a four-string tuning with gaps 5, 4, 5 also counts as standard.
     */
    private String tuningSteps() {
        // According to the tuning field, returns the name of the standard tuning, or "NotStandard" if the
        // half steps between consecutive strings don't match it.

        LinkedList<Integer> tuningNorm = new LinkedList<Integer>();
        String tuningStringResult;

        // MIRAR ElS STEPS DE LA AFINACIO"
        for (int i = 1; i < tuning.length; i++) {
            tuningNorm.add(noteNameToNoteNumber(tuning[i-1]) - noteNameToNoteNumber(tuning[i]));
        }
        Log.i("MainActivityUpdated", "TUNING STEPS IS " + tuningNorm.toString());



        // CAS STANDARD NORMAL
        int standardTuning[] = {5, 4, 5, 5, 5, 5};
        tuningStringResult = "NotStandard";

        for (int j = 0; j < tuningNorm.size(); j++) {
            // The boxed gap is unboxed for this comparison, so values are compared, not objects.
            if (tuningNorm.get(j) != standardTuning[j]) {
                return tuningStringResult;
            }
        }
        tuningStringResult = getResources().getString(R.string.standardForTuningArray);

        return tuningStringResult;
    }


    /**
     * Converts a name such as "Bb3" to 12 × octave + semitone, here 36 + 10 = 46. Only naturals
     * and flats are recognised; any other name, such as a sharp, adds nothing and is treated as C
     * of its octave. The octave must be a single final digit. The results sit 12 below MIDI note
     * numbers, which does not matter because only differences are used.
     */
    private int noteNameToNoteNumber(String s) {
        // Given a noteName, return the noteNumber in MIDI values
        // Assume the note name is followed by a single octave digit at the end

        int result = 0;

        String noteLetter = s.substring(0, s.length() - 1);
        int octaveNumber = 12 * Integer.parseInt(s.substring(s.length() - 1));

        switch (noteLetter) {
            case "C":
                result = 0;
                break;
            case "Db":
                result = 1;
                break;
            case "D":
                result = 2;
                break;
            case "Eb":
                result = 3;
                break;
            case "E":
                result = 4;
                break;
            case "F":
                result = 5;
                break;
            case "Gb":
                result = 6;
                break;
            case "G":
                result = 7;
                break;
            case "Ab":
                result = 8;
                break;
            case "A":
                result = 9;
                break;
            case "Bb":
                result = 10;
                break;
            case "B":
                result = 11;
                break;
            default:
                result = -1;
                break;
        }

        // Adds the semitone to the octave base; for results 0..11 each case is equivalent to
        // adding the result directly.
        switch (result) {
            case 0:
                octaveNumber += 0;
                break;
            case 1:
                octaveNumber += 1;
                break;
            case 2:
                octaveNumber += 2;
                break;
            case 3:
                octaveNumber += 3;
                break;
            case 4:
                octaveNumber += 4;
                break;
            case 5:
                octaveNumber += 5;
                break;
            case 6:
                octaveNumber += 6;
                break;
            case 7:
                octaveNumber += 7;
                break;
            case 8:
                octaveNumber += 8;
                break;
            case 9:
                octaveNumber += 9;
                break;
            case 10:
                octaveNumber += 10;
                break;
            case 11:
                octaveNumber += 11;
                break;
            default:
                System.out.println("WTF HALFSTEPCALCULATION");
                break;
        }

        return octaveNumber;
    }


    /**
     * Looks up every view, attaches this activity as the touch listener of every fret and a
     * separate MachineHeadTouchListener to each peg, and centres the text views. Views for strings
     * 5 and 6 are looked up only when present, so those fields stay null otherwise.
     */
    private void relateFretButtonsWithIdAndListener() {
        // init fret ID's
        upperStatusBar = (TextView) findViewById(R.id.invisible_upper);

        F0S1 = (ImageView) findViewById(R.id.F0S1);
        F1S1 = (ImageView) findViewById(R.id.F1S1);
        F2S1 = (ImageView) findViewById(R.id.F2S1);
        F3S1 = (ImageView) findViewById(R.id.F3S1);
        F4S1 = (ImageView) findViewById(R.id.F4S1);
        F5S1 = (ImageView) findViewById(R.id.F5S1);
        F6S1 = (ImageView) findViewById(R.id.F6S1);

        F0S2 = (ImageView) findViewById(R.id.F0S2);
        F1S2 = (ImageView) findViewById(R.id.F1S2);
        F2S2 = (ImageView) findViewById(R.id.F2S2);
        F3S2 = (ImageView) findViewById(R.id.F3S2);
        F4S2 = (ImageView) findViewById(R.id.F4S2);
        F5S2 = (ImageView) findViewById(R.id.F5S2);
        F6S2 = (ImageView) findViewById(R.id.F6S2);

        F0S3 = (ImageView) findViewById(R.id.F0S3);
        F1S3 = (ImageView) findViewById(R.id.F1S3);
        F2S3 = (ImageView) findViewById(R.id.F2S3);
        F3S3 = (ImageView) findViewById(R.id.F3S3);
        F4S3 = (ImageView) findViewById(R.id.F4S3);
        F5S3 = (ImageView) findViewById(R.id.F5S3);
        F6S3 = (ImageView) findViewById(R.id.F6S3);

        F0S4 = (ImageView) findViewById(R.id.F0S4);
        F1S4 = (ImageView) findViewById(R.id.F1S4);
        F2S4 = (ImageView) findViewById(R.id.F2S4);
        F3S4 = (ImageView) findViewById(R.id.F3S4);
        F4S4 = (ImageView) findViewById(R.id.F4S4);
        F5S4 = (ImageView) findViewById(R.id.F5S4);
        F6S4 = (ImageView) findViewById(R.id.F6S4);

        if (numOfStrings > 4) {
            F0S5 = (ImageView) findViewById(R.id.F0S5);
            F1S5 = (ImageView) findViewById(R.id.F1S5);
            F2S5 = (ImageView) findViewById(R.id.F2S5);
            F3S5 = (ImageView) findViewById(R.id.F3S5);
            F4S5 = (ImageView) findViewById(R.id.F4S5);
            F5S5 = (ImageView) findViewById(R.id.F5S5);
            F6S5 = (ImageView) findViewById(R.id.F6S5);
        }

        if (numOfStrings > 5) {
            F0S6 = (ImageView) findViewById(R.id.F0S6);
            F1S6 = (ImageView) findViewById(R.id.F1S6);
            F2S6 = (ImageView) findViewById(R.id.F2S6);
            F3S6 = (ImageView) findViewById(R.id.F3S6);
            F4S6 = (ImageView) findViewById(R.id.F4S6);
            F5S6 = (ImageView) findViewById(R.id.F5S6);
            F6S6 = (ImageView) findViewById(R.id.F6S6);
        }

        // Assign the listener
        F0S1.setOnTouchListener(this);
        F1S1.setOnTouchListener(this);
        F2S1.setOnTouchListener(this);
        F3S1.setOnTouchListener(this);
        F4S1.setOnTouchListener(this);
        F5S1.setOnTouchListener(this);
        F6S1.setOnTouchListener(this);

        F0S2.setOnTouchListener(this);
        F1S2.setOnTouchListener(this);
        F2S2.setOnTouchListener(this);
        F3S2.setOnTouchListener(this);
        F4S2.setOnTouchListener(this);
        F5S2.setOnTouchListener(this);
        F6S2.setOnTouchListener(this);

        F0S3.setOnTouchListener(this);
        F1S3.setOnTouchListener(this);
        F2S3.setOnTouchListener(this);
        F3S3.setOnTouchListener(this);
        F4S3.setOnTouchListener(this);
        F5S3.setOnTouchListener(this);
        F6S3.setOnTouchListener(this);

        F0S4.setOnTouchListener(this);
        F1S4.setOnTouchListener(this);
        F2S4.setOnTouchListener(this);
        F3S4.setOnTouchListener(this);
        F4S4.setOnTouchListener(this);
        F5S4.setOnTouchListener(this);
        F6S4.setOnTouchListener(this);

        if (numOfStrings > 4) {
            F0S5.setOnTouchListener(this);
            F1S5.setOnTouchListener(this);
            F2S5.setOnTouchListener(this);
            F3S5.setOnTouchListener(this);
            F4S5.setOnTouchListener(this);
            F5S5.setOnTouchListener(this);
            F6S5.setOnTouchListener(this);
        }

        if (numOfStrings > 5) {
            F0S6.setOnTouchListener(this);
            F1S6.setOnTouchListener(this);
            F2S6.setOnTouchListener(this);
            F3S6.setOnTouchListener(this);
            F4S6.setOnTouchListener(this);
            F5S6.setOnTouchListener(this);
            F6S6.setOnTouchListener(this);
        }

        // Bottom menu
        muteButton = (ImageButton) findViewById(R.id.muteButton);

        menuButton = (TextView) findViewById(R.id.menuButton);
        chordChoiceButton = (TextView) findViewById(R.id.chordChoiceButton);
        playChordButton = (ImageButton) findViewById(R.id.playChordButton);
        chordLabel = (TextView) findViewById(R.id.chordLabel);
        checkButton = (ImageButton) findViewById(R.id.checkButton);

        // Middle status bar
        status1 = (TextView) findViewById(R.id.status1);
        status2 = (TextView) findViewById(R.id.status2);
        status3 = (TextView) findViewById(R.id.status3);
        status4 = (TextView) findViewById(R.id.status4);
        if (numOfStrings > 4) {
            status5 = (TextView) findViewById(R.id.status5);
        }
        if (numOfStrings > 5) {
            status6 = (TextView) findViewById(R.id.status6);
        }

        // MachineHeads
        machineHead1 = (ImageView) findViewById(R.id.machineHead1);
        // Each peg gets its own listener instance, but all of them share the activity's drag and
        // double-tap fields.
        machineHead1.setOnTouchListener(new MachineHeadTouchListener());
        machineHead2 = (ImageView) findViewById(R.id.machineHead2);
        machineHead2.setOnTouchListener(new MachineHeadTouchListener());
        machineHead3 = (ImageView) findViewById(R.id.machineHead3);
        machineHead3.setOnTouchListener(new MachineHeadTouchListener());
        machineHead4 = (ImageView) findViewById(R.id.machineHead4);
        machineHead4.setOnTouchListener(new MachineHeadTouchListener());
        if (numOfStrings > 4) {
            machineHead5 = (ImageView) findViewById(R.id.machineHead5);
            machineHead5.setOnTouchListener(new MachineHeadTouchListener());
        }
        if (numOfStrings > 5) {
            machineHead6 = (ImageView) findViewById(R.id.machineHead6);
            machineHead6.setOnTouchListener(new MachineHeadTouchListener());
        }

        // Result
        resultTextView = (TextView) findViewById(R.id.resultTextView);

        // Center texts
        resultTextView.setGravity(Gravity.CENTER);
        chordLabel.setGravity(Gravity.CENTER);
        chordChoiceButton.setGravity(Gravity.CENTER);

        status1.setGravity(Gravity.CENTER);
        status2.setGravity(Gravity.CENTER);
        status3.setGravity(Gravity.CENTER);
        status4.setGravity(Gravity.CENTER);
        if (numOfStrings > 4) {
            status5.setGravity(Gravity.CENTER);
        }
        if (numOfStrings > 5) {
        status6.setGravity(Gravity.CENTER);
        }

    }



    /////////////////////////////////////////////////////////////////////////
    //////////////////////// MIDI SYSTEM METHODS ///////////////////////////////////
    ///////////////////////////////////////////////////////////////////////


    private void updateBendOnChannel(int pitchBend, int channelNumber){
        // Validate pitchBend
        if ( pitchBend < minLowBend ) {
            Log.w("MainActivityUpdated", "PITCHEND ES NEGATIU, PER TANT PASSEM A POSITIU");
            pitchBend = minLowBend;
        }
        // Out-of-range bends are clamped; for example -50 is sent as 0 and 17000 as 16383.
        if ( pitchBend > maxHighBend ) {
            pitchBend = maxHighBend;
            Log.w("MainActivityUpdated", "PITCHEND ES MAJOR A 16383, PER TANT PASSEM A 16383");
        }

        // Send the pitch bend on the right channel
        event = new byte[3];

        // The status byte is 0xE0 plus the zero-based channel, so string 1 goes to channel 0 and
        // string 6 to channel 5.
        switch (channelNumber){
            case 1:
                // 0xE0 is the pitchBend command. The low 4 bits hold the channel, counted from 0. So its (channelNumber-1)
                event[0] = (byte)(0xE0 + (channelNumber-1));
                break;
            case 2:
                // 0xE0 is the pitchBend command. The low 4 bits hold the channel, counted from 0. So its (channelNumber-1)
                event[0] = (byte)(0xE0 + (channelNumber-1));
                break;
            case 3:
                // 0xE0 is the pitchBend command. The low 4 bits hold the channel, counted from 0. So its (channelNumber-1)
                event[0] = (byte)(0xE0 + (channelNumber-1));
                break;
            case 4:
                // 0xE0 is the pitchBend command. The low 4 bits hold the channel, counted from 0. So its (channelNumber-1)
                event[0] = (byte)(0xE0 + (channelNumber-1));
                break;
            case 5:
                // 0xE0 is the pitchBend command. The low 4 bits hold the channel, counted from 0. So its (channelNumber-1)
                event[0] = (byte)(0xE0 + (channelNumber-1));
                break;
            case 6:
                // 0xE0 is the pitchBend command. The low 4 bits hold the channel, counted from 0. So its (channelNumber-1)
                event[0] = (byte)(0xE0 + (channelNumber-1));
                break;
            default:
                Log.e("MainActivityUpdated", "WTF stopNoteOnChannel, this channelNumber is not valid " + channelNumber);
                return;
        }

        // The 14-bit value is split into two 7-bit bytes, low byte first: 9000 becomes 40 (0x28)
        // and 70 (0x46), and 8192 becomes 0x00 and 0x40.
        event[1] = (byte)(pitchBend & 0x7F);          // 7 least significant bits of the 14 bits number
        event[2] = (byte)((pitchBend >> 7) & 0x7F);   // 7 most significant bits of the 14 bits number

        if (!midiDriver.write(event)) {
            Log.e("MainActivityUpdated", "Error! Returned false writing updateBendOnChannel for channel " + channelNumber);
        }
        Log.d("MainActivityUpdated", "Send PITCH BEND value " + pitchBend + " to channel " + channelNumber + ". Pitch is " + (pitchBend-8192)/40.96 + " cents away.");
    }


    /**
     * Sends controller 120 with value 0 on one channel, silencing that string before a new note is
     * played.
     */
    public void turnAllOffOnChannel(int channelNumber){

        // Turn off the notes on the right channel
        event = new byte[3];

        switch (channelNumber){
            case 1:
                // 0xB0 is the CONTROLLER command. The low 4 bits hold the channel, counted from 0. So its (channelNumber-1)
                event[0] = (byte)(0xB0 + (channelNumber-1));
                break;
            case 2:
                // 0xB0 is the Controller command. The low 4 bits hold the channel, counted from 0. So its (channelNumber-1)
                event[0] = (byte)(0xB0 + (channelNumber-1));
                break;
            case 3:
                // 0xB0 is the Controller command. The low 4 bits hold the channel, counted from 0. So its (channelNumber-1)
                event[0] = (byte)(0xB0 + (channelNumber-1));
                break;
            case 4:
                // 0xB0 is the Controller command. The low 4 bits hold the channel, counted from 0. So its (channelNumber-1)
                event[0] = (byte)(0xB0 + (channelNumber-1));
                break;
            case 5:
                // 0xB0 is the Controller command. The low 4 bits hold the channel, counted from 0. So its (channelNumber-1)
                event[0] = (byte)(0xB0 + (channelNumber-1));
                break;
            case 6:
                // 0xB0 is the Controller command. The low 4 bits hold the channel, counted from 0. So its (channelNumber-1)
                event[0] = (byte)(0xB0 + (channelNumber-1));
                break;
            default:
                Log.e("MainActivityUpdated", "WTF stopNoteOnChannel, this channelNumber is not valid " + channelNumber);
                return;
        }

        event[1] = (byte)(0x78 & 0x7F);          // controller number 0x78, thats 120 in decimal
        event[2] = (byte)0x00;   // controller value 0

        if (!midiDriver.write(event)) {
            Log.e("MainActivityUpdated", "Error! Returned false writing turnAllOffOnChannel for channel " + channelNumber);
        }

    }


    /**
     * Sends the centre bend, 8192 (low byte 0x00, high byte 0x40), to channels 0 to 5 in a single
     * write.
     */
    private void resetPitchBends(){
        // Reset all bends (interesting do that before play a chord).

        // Center the pitch bend (0x2000) on channels 1 to 6
        event = new byte[18];

        // 0xE0 is the pitchBend command. The low 4 bits hold the channel, counted from 0. So its (channelNumber-1)
        event[0] = (byte)(0xE0 + (1-1));
        event[1] = (byte)(0x00 & 0x7F);          // 7 least significant bits of the 14 bits number
        event[2] = (byte)0x40;   // 7 most significant bits of the 14 bits number

        // 0xE0 is the pitchBend command. The low 4 bits hold the channel, counted from 0. So its (channelNumber-1)
        event[3] = (byte)(0xE0 + (2-1));
        event[4] = (byte)(0x00 & 0x7F);          // 7 least significant bits of the 14 bits number
        event[5] = (byte)0x40;   // 7 most significant bits of the 14 bits number

        // 0xE0 is the pitchBend command. The low 4 bits hold the channel, counted from 0. So its (channelNumber-1)
        event[6] = (byte)(0xE0 + (3-1));
        event[7] = (byte)(0x00 & 0x7F);          // 7 least significant bits of the 14 bits number
        event[8] = (byte)0x40;   // 7 most significant bits of the 14 bits number

        // 0xE0 is the pitchBend command. The low 4 bits hold the channel, counted from 0. So its (channelNumber-1)
        event[9] = (byte)(0xE0 + (4-1));
        event[10] = (byte)(0x00 & 0x7F);          // 7 least significant bits of the 14 bits number
        event[11] = (byte)0x40;   // 7 most significant bits of the 14 bits number

        // 0xE0 is the pitchBend command. The low 4 bits hold the channel, counted from 0. So its (channelNumber-1)
        event[12] = (byte)(0xE0 + (5-1));
        event[13] = (byte)(0x00 & 0x7F);          // 7 least significant bits of the 14 bits number
        event[14] = (byte)0x40;   // 7 most significant bits of the 14 bits number

        // 0xE0 is the pitchBend command. The low 4 bits hold the channel, counted from 0. So its (channelNumber-1)
        event[15] = (byte)(0xE0 + (6-1));
        event[16] = (byte)(0x00 & 0x7F);          // 7 least significant bits of the 14 bits number
        event[17] = (byte)0x40;   // 7 most significant bits of the 14 bits number


        if (!midiDriver.write(event)) {
            Log.e("MainActivityUpdated", "Error! Returned false writing resetPitchBends");
        }


    }




    /**
     * Maps a displayed difficulty string to its resource ID by comparing it with each localised
     * string. Unmatched text returns 0, so switches on the result fall to their default branch.
     */
    public int resIdFromDifficultyString(String stringToCheck) {

        int resultat = 0;

        if (stringToCheck.equals(getResources().getString(R.string.veryEasyForDifficultyArray))) resultat = R.string.veryEasyForDifficultyArray;
        else if (stringToCheck.equals(getResources().getString(R.string.easyForDifficultyArray))) resultat = R.string.easyForDifficultyArray;
        else if (stringToCheck.equals(getResources().getString(R.string.mediumForDifficultyArray))) resultat = R.string.mediumForDifficultyArray;

        else if (stringToCheck.equals(getResources().getString(R.string.hardForDifficultyArray))) resultat = R.string.hardForDifficultyArray;
        else if (stringToCheck.equals(getResources().getString(R.string.extremeForDifficultyArray))) resultat = R.string.extremeForDifficultyArray;
        else if (stringToCheck.equals(getResources().getString(R.string.chuckNorrisForDifficultyArray))) resultat = R.string.chuckNorrisForDifficultyArray;

        else if (stringToCheck.equals(getResources().getString(R.string.masterChallengeForDifficultyArray))) resultat = R.string.masterChallengeForDifficultyArray;
        else if (stringToCheck.equals(getResources().getString(R.string.godChallengeForDifficultyArray))) resultat = R.string.godChallengeForDifficultyArray;
        else if (stringToCheck.equals(getResources().getString(R.string.asianChallengeForDifficultyArray))) resultat = R.string.asianChallengeForDifficultyArray;

        return resultat;
    }




    /**
     * Same mapping for tuning names; unmatched text is logged and gives 0.
     */
    public int resIdFromTuningString(String stringToCheck) {

        int resultat = 0;

        if (stringToCheck.equals(getResources().getString(R.string.standardForTuningArray))) resultat = R.string.standardForTuningArray;
        else if (stringToCheck.equals(getResources().getString(R.string.openCForTuningArray))) resultat = R.string.openCForTuningArray;
        else if (stringToCheck.equals(getResources().getString(R.string.openDForTuningArray))) resultat = R.string.openDForTuningArray;
        else if (stringToCheck.equals(getResources().getString(R.string.openGForTuningArray))) resultat = R.string.openGForTuningArray;

        else Log.e("MainActivityUpdated", "resIdFromTuningString : WTF IS THIS VALUE? NO CONCORDA AMB RES " + stringToCheck);

        return resultat;
    }


    /**
     * Same mapping for instrument types; only nylon and steel are recognised.
     */
    public int resIdFromInstrumentTypeString(String stringToCheck) {

        int resultat = 0;

        if (stringToCheck.equals(getResources().getString(R.string.nylonStringForGuitarArray))) resultat = R.string.nylonStringForGuitarArray;
        else if (stringToCheck.equals(getResources().getString(R.string.steelStringForGuitarArray))) resultat = R.string.steelStringForGuitarArray;
        else Log.e("MainActivityUpdated", "resIdFromInstrumentTypeString : WTF IS THIS VALUE? NO CONCORDA AMB RES " + stringToCheck);

        return resultat;
    }


    /**
     * Same mapping for mode names.
     */
    public int resIdFromModeString(String stringToCheck) {

        int resultat = 0;

        if (stringToCheck.equals(getResources().getString(R.string.tuneByEarTrainerForModeArray))) resultat = R.string.tuneByEarTrainerForModeArray;
        else if (stringToCheck.equals(getResources().getString(R.string.tunedGuitarForModeArray))) resultat = R.string.tunedGuitarForModeArray;

        else Log.e("MainActivityUpdated", "resIdFromModeString : WTF IS THIS VALUE? NO CONCORDA AMB RES " + stringToCheck);

        return resultat;
    }




    /**
     * Drives one peg through a gesture. ACTION_DOWN records the string, tracks double taps and
     * stores the start X and bend. ACTION_MOVE sends a bend each time the finger has moved more
     * than bendTrigger since the last step, and turns the image by whole imageTrigger steps.
     * ACTION_UP on a quick second tap of the same peg plays the open string, or the chord fret in
     * chord mode.
     */
    private final class MachineHeadTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            boolean resultat = false;

            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                setViewUsedAndDisableOthers(view);

                // Reset on every press, so the double-tap limit measures from the second press to
                // its release.
                doubleClickStartTime = System.currentTimeMillis();

                // A press on a different peg from the first tap restarts the count from that peg.
                if (clickCount == 0) frozenMachineHead = currentDoubleClickMachineHead;
                else if (frozenMachineHead != currentDoubleClickMachineHead) {
                    Log.w("MainActivityUpdated", "actionDown no quadra frozen " +  frozenMachineHead + "amb current " + currentDoubleClickMachineHead);
                    clickCount = 0;
                    frozenMachineHead = currentDoubleClickMachineHead;
                }

                clickCount++;

                // The press is always consumed so that later MOVE and UP events arrive, even when
                // nothing may be dragged.
                if(mode.equals(getResources().getString(R.string.tunedGuitarForModeArray))) resultat = true;
                else if (currentMachineHead == 0) {
                    Log.w("MainActivityUpdated", "Hem intentat canviar la corda bloquejada, sortim");
                    resultat = true;
                }
                else {
                    Log.d("MainActivityUpdated", "actionDown MachineHeadTouch for current " + currentMachineHead);

                    // The same raw X seeds both the absolute and the last references, for bend and
                    // for image tracking.
                    absRefXBend = motionEvent.getRawX();
                    absRefXImage = absRefXBend;
                    lastRefXImage = absRefXBend;
                    lastRefXBend = absRefXBend;

                    //La missatge de bend necessita del valor de la corda seleccionada
                    refBendValue = midiInstrument.getCurrentBNoteString(currentMachineHead).getBendValue();

                    Log.i("MainActivityUpdated", "actionDown MachineHeadTouch for current " + currentMachineHead + "REF X : " + absRefXBend + " bendValue " + refBendValue);

                    resultat = true;
                }
            }
            else if (MotionEvent.ACTION_UP == motionEvent.getAction()) {
                Log.i("MainActivityUpdated", "actionUp click MachineHeadTouch for current " + currentMachineHead + " frozen " + frozenMachineHead + " clickCount: " + clickCount);

                // The second release completes a double tap; the count resets whether or not the
                // tap qualifies.
                if (clickCount == 2) {
                    clickCount = 0;
                    duration = 0;
                    //Es el mateix clic
                    if (frozenMachineHead == currentDoubleClickMachineHead) {
                        Log.w("MainActivityUpdated", "Double click detected.");
                        if ((System.currentTimeMillis() - doubleClickStartTime) <= MAX_DOUBLE_CLICK_DURATION) {

                            // Pegs beyond the tuning's string count are ignored.
                            if (frozenMachineHead <= tuning.length) {
                                //Estem dins del nombre de cordes del mode actual
                                Log.d(this.getClass().getName(), "MotionEvent. DOUBLE CLICK on STRING " + +frozenMachineHead + " fret 0");
                                //Si està enabled el chord mode, aquest 0 traste en realitat és una manera de nomenar el traste més
                                //baix del acord
                                int fretForCorrespondingString = 0;
                                if (chordModeEnabled) {
                                    fretForCorrespondingString = currentChordOffset[frozenMachineHead - 1];
                                    Log.w("MainActivityUpdated", "Hem tocat per MOVE traste 0 pero tocarem el traste " + fretForCorrespondingString + " pq estem en MODE CHORD. ");
                                }
                                // The string is silenced, cleared and hidden first, so only the
                                // new note and highlight remain.
                                turnAllOffOnChannel(frozenMachineHead);
                                clearAllAnimations(frozenMachineHead);
                                setAlphaToZero(frozenMachineHead);

                                PitchBendNote currentBNoteString = midiInstrument.getCurrentBNoteString(frozenMachineHead);

                                int bendValue = currentBNoteString.getBendValue();
                                int midiNote = currentBNoteString.getMidiNoteNumber() + fretForCorrespondingString;

                                updateBendOnChannel(bendValue, frozenMachineHead);

                                Log.v("MainActivityUpdated", "Enviem note " + midiNote + " a canal " + frozenMachineHead + " que es el fret " + fretForCorrespondingString);
                                playNaturallyOnChannel(midiNote, frozenMachineHead);
                                resultat = true;


                                //Calculem el view i li plantem l'animator
                                int viewId = viewFromFretOnString(new FretPosition(fretForCorrespondingString, frozenMachineHead));
                                Log.w("MainActivityUpdated", "DOUBLE CLICK on machine head. Trying to play fret " + fretForCorrespondingString + " on string " + frozenMachineHead);
                                alphaAnimateButton(viewId);
                            }
                        }
                    }

                }
                // Releases are always consumed.
                resultat = true;

            }
            //Si encara no hem escollit la seva corda no podem fer cap acció
            else if (currentMachineHead != 0) {
                // Move events on the reference peg skip this branch and reach the log below,
                // because currentMachineHead is 0.
                if(motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    if(mode.equals(getResources().getString(R.string.tunedGuitarForModeArray))) resultat = true;
                    else {
                        Log.v("MainActivityUpdated", "actionMove " + currentMachineHead);

                        float absoluteVarxBend;
                        float absoluteVarxImage;
                        float varxBend;
                        float varxImage;

                        varxBend = motionEvent.getRawX() - lastRefXBend;
                        varxImage = motionEvent.getRawX() - lastRefXImage;


                        Log.i("MainActivityUpdated","RAW X is " + motionEvent.getRawX() + ". XBEND is " + varxBend + " and XIMAGE is " + varxImage + " and lastRefXBend is " + lastRefXBend);


                        // Example with bendTrigger 14 px, sensePos 20 and a start bend of 8192:
                        // moving from X 100 to 130 gives 30 > 14, step 30 / 14 ≈ 2.14 and a new
                        // bend of 8192 + 42 = 8234, and only its difference from the current bend
                        // is applied. Because the bend is recomputed from the total travel,
                        // rounding errors do not accumulate over many steps.
                        if (Math.abs(varxBend) > bendTrigger) {
                            // Any drag step cancels a pending double tap.
                            clickCount = 0;
                            lastRefXBend = motionEvent.getRawX();
                            absoluteVarxBend = motionEvent.getRawX() - absRefXBend;
                            double bendTotalVarx = lastRefXBend - absRefXBend;
                            double step = bendTotalVarx / bendTrigger;
                            int newCurrentBendValue = refBendValue + (int) (sensePos * step);

                            Log.i("MainActivityUpdated","CALCULATED: BEND VALUE. rawBendVariation " + bendTotalVarx + " stepsVariation " + step + " calculatedBendValue " + newCurrentBendValue);

                            int lastCurrentBendValue = midiInstrument.getCurrentBNoteString(currentMachineHead).getBendValue();

                            // Difference between the recomputed bend and the current one;
                            // dragToNoteBend adds it, leaving the string at the recomputed value.
                            int whatWasReallySent = newCurrentBendValue - lastCurrentBendValue;

                            Log.i("MainActivityUpdated", "UPDATE BEND VALUE. varx " + varxBend + " bendTrigger " + bendTrigger + " lastRefXBend " +
                                    lastRefXBend + " absolute change is " + absoluteVarxBend);


                            Log.i("MainActivityUpdated","CALCULATED: CURRENT BEND VALUE preUPDATE IS " + whatWasReallySent);

                            dragToNoteBend(currentMachineHead, whatWasReallySent);

                            Log.i("MainActivityUpdated","CALCULATED: CURRENT BEND VALUE IS " + lastCurrentBendValue + " calculated is " + newCurrentBendValue + ". varx " +
                                    varxBend + " bendTrigger " + bendTrigger + " lastRefXBend " +
                                    lastRefXBend + " absolute change is " + absoluteVarxBend);
                        }

                        if (Math.abs(varxImage) > imageTrigger) {
                            clickCount = 0;

                            Log.i("MainActivityUpdated", "UPDATE IMAGE VALUE. varx " + varxImage + " imageTrigger " + imageTrigger + " lastRefXBend " +
                                    lastRefXImage);

                            lastRefXImage = motionEvent.getRawX();
                            absoluteVarxImage = motionEvent.getRawX() - absRefXImage;

                            // Whole image steps in the drag direction; for example, 30 px with a
                            // 14 px trigger advances the code by 2.
                            int homogenizedVarxImage = (int) (varxImage / imageTrigger);

                            Log.i("MainActivityUpdated", "nextImageMH : absoluteVarxImage " + absoluteVarxImage + " varxImage " + varxImage);

                            if (varxImage > 0) changeMachineHeadImage(view.getId(), homogenizedVarxImage, true);
                            else changeMachineHeadImage(view.getId(), homogenizedVarxImage, false);
                        }
                    }
                }
            }
            else Log.w("MainActivityUpdated", "No fem cas al touch d'aquest machineHead pq currentMachineHead es 0");


            return resultat;
        }
    }
}
