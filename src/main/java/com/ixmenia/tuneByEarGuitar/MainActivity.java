package com.ixmenia.tuneByEarGuitar;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.ixmenia.tuneByEarGuitar.midi.MidiInstrument;

import java.util.ArrayList;
import java.util.HashMap;

import org.billthefarmer.mididriver.MidiDriver;

public class MainActivity extends AppCompatActivity implements View.OnTouchListener, AdapterView.OnItemSelectedListener,
        MidiDriver.OnMidiStartListener {

    public static final String PREFS_NAME = "TuneByEarSharedPrefsFile";
    private static final String TAG = "MainActivityUpdated";

    private static final String MAX_DIFFICULTY_PASSED_INIT_KEY = "userMaxDifficultyPassed";
    static final String CHORD_MODE_INIT_KEY = "userInitChordMode";
    static final String CHORD_CHOICE_INIT_KEY = "userInitChordMode";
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
    static final int MAX_DOUBLE_CLICK_DURATION = 250;

    /*Status colors*/
    private static final int GREEN_COLOR_INT = -16711936;
    /**
     * Packed ARGB ints. -65536 is 0xFFFF0000 (opaque red) and -256 is 0xFFFFFF00 (opaque yellow);
     * GREEN_COLOR_INT above, -16711936, is 0xFF00FF00.
     */
    private static final int RED_COLOR_INT = -65536;
    private static final int YELLOW_COLOR_INT = -256;
    private static final int YELLOW_GREEN_COLOR_INT = Color.rgb(173, 255, 47);
    private static final int ORANGE_COLOR_INT = Color.rgb(255, 165, 0);
    private static final int BROWN_COLOR_INT = Color.rgb(180, 35, 35);

    /*Pitch bend values*/
    static final int maxHighBend = 16383;
    /**
     * MIDI pitch bend is a 14-bit value from minLowBend to maxHighBend (0..16383), with nobend
     * (8192) as the centre. Offsets added to nobend must keep the result inside that range.
     */
    static final int minLowBend = 0;
    static final int nobend = 8192;
    /**
     * 40.96 = 8192 / 200. This is one cent of bend when the half-range of 8192 units spans 200
     * cents, as with a ±2 semitone bend range.
     */
    static final double oneCent = 40.96;
    static final int quarterCentOfHalfstepDown = -10;
    static final int quarterCentOfHalfstepUp = 5;
    static final int halfCentOfHalfstepDown = -20;
    static final int halfCentOfHalfstepUp = 20;
    static final int oneCentOfHalfstepDown = -40;
    static final int oneCentOfHalfstepUp = 40;
    static final int twoCentOfHalfstepUp = 80;
    private static final int sweepCadence = 110;

    /*Tuning status triggers*/
    private static final double greenTriggerDown = 0.98;
    /**
     * These are ratio bands around 1.0, widening from green (±2%) through yellow-green (±5%),
     * yellow (±10%) and orange (±20%) to red (±25%). Each down/up pair should stay inside the next
     * wider pair.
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

    private static int sensitivity;
    private static int sensePos;
    private static int senseNeg;

    public static MidiInstrument midiInstrument;
    public static int[] currentChordOffset;
    private static HashMap<String, int[]> guitarChordSystemMap = null;
    private static HashMap<String, int[]> bassChordSystemMap = null;
    private static HashMap<String, int[]> bassVChordSystemMap = null;
    AlphaAnimation alphaAnimation1;
    AlphaAnimation alphaAnimation2;
    AlphaAnimation alphaAnimation3;
    AlphaAnimation alphaAnimation4;
    AlphaAnimation alphaAnimation5;
    AlphaAnimation alphaAnimation6;
    int statusBarHeight;
    int ht;
    int wt;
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
    ImageView machineHead1;
    ImageView machineHead2;
    ImageView machineHead3;
    ImageView machineHead4;
    ImageView machineHead5;
    ImageView machineHead6;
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
    com.android.vending.billing.IInAppBillingService mService;
    String instrument;
    String instrType;
    String mode;
    String difficulty;
    String tuningSTR;
    String tuningName;
    String[] tuning;
    private String tuningScheme;
    String userMaxDifficultyPassed;
    boolean userChordMode;
    String userChordChoice;
    double imageTrigger;
    boolean mustCheckAdsRemoved = true;
    boolean serviceIsConnected = false;
    int blockedString;
    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // mService becomes null on disconnect, so any use of it must check for null first.
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            serviceIsConnected = true;
            mService = com.android.vending.billing.IInAppBillingService.Stub.asInterface(service);
            // mustCheckAdsRemoved starts true, so by default the purchase is always queried on
            // connect. When it is false, the shared-preferences value is trusted only if it says
            // ads are removed; otherwise the purchase is queried anyway.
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
     * Static fields are shared by every instance of this activity within the process, not stored
     * per screen.
     */
    private static String accountID;
    private static long interstitialAdsTimer;
    private static int consecutivePassAttempts;
    private static int failedAttempts;
    private static final String UI_TAG = "UserInterface";
    final int numberOfImageCodes = 100;
    int mh1ImageCode = 10;
    int mh2ImageCode = 10;
    int mh3ImageCode = 10;
    int mh4ImageCode = 10;
    int mh5ImageCode = 10;
    int mh6ImageCode = 10;
    private static boolean debugMode = false;
    private static boolean adsRemoved = false;
    private static int interstitialAdsCounter = 0;
    /*Challenges*/
    private final int maxExtremeAttempts = 3;
    /**
     * The Extreme and Chuck Norris limits count attempts; the Master, God and Asian limits count
     * consecutive passes.
     */
    private final int maxChuckNorrisAttempts = 1;
    private final int maxMasterConsecutiveAttempts = 10;
    private final int maxGodConsecutiveAttempts = 50;
    private final int maxAsianConsecutiveAttempts = 100;
    /**
     * 999999999 means "no time recorded yet". Any real time is lower, so the first completed run
     * always becomes the best.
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
    int bendUpdateRatioLongAxis;
    int imageUpdateRatioLongAxis;
    int longAxis;
    int shortAxis;
    int numOfStrings = 6;
    double bendTrigger;
    long duration;
    private byte[] event;
    private int[] config;
    // Firebase
    private com.google.firebase.analytics.FirebaseAnalytics mFirebaseAnalytics;
    /**
     * These references are built during field initialisation, before onCreate runs.
     */
    private DatabaseReference mRootRef = FirebaseDatabase.getInstance().getReference();
    private DatabaseReference mUserRecordsRef = mRootRef.child("userRecords");
    private DatabaseReference mUserInAppPurchaseRef = mRootRef.child("inAppPurchase");
    private DatabaseReference mDifficultyPassedRef = mRootRef.child("userDifficultyPassed");
    private InterstitialAd mInterstitialAd;
    private boolean onTune = false;
    //Chord Mode
    private boolean chordModeEnabled = false;
    private boolean chordsAvailable = false;
    private String[] currentChords;
    private MidiDriver midiDriver;
    int clickCount = 0;
    long doubleClickStartTime;
    /*DEBUG MODE*/
    int clickDebugCount = 0;
    long doubleClickDebugTime;
    int clickToggleDebugCount = 0;
    long doubleClickDebugToggleTime;
    private float absRefXBend = 0, lastRefXBend = 0;
    private int refBendValue = 0;
    private float absRefXImage = 0, lastRefXImage = 0;
    private short currentMachineHead = 0;
    private short currentDoubleClickMachineHead = 0;
    private short frozenMachineHead = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fretboard layout is landscape only.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        midiDriver = new MidiDriver();
        // The driver reports back through this activity's onMidiStart.
        midiDriver.setOnMidiStartListener(this);

        /*Ads Init*/
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        // Loading a new interstitial on close keeps one ready for the next time it is shown.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
        // The interstitial timer starts when the activity is created.
        interstitialAdsTimer = System.currentTimeMillis();

        /*Billing*/
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Pinning the package makes the intent explicit. Android 5.0 and later throw on
        // bindService with an implicit service intent, and the pin also limits the bind to the
        // Play Store's billing service.
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mServiceConn, BIND_AUTO_CREATE);
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(this);

        // getUsername may return null, and only the log shows which case occurred.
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
        // The tuning extra holds one entry per string, separated by ';'. Its length sets the size
        // of currentChordOffset. If the extra is absent, tuningSTR is null and split throws.
        tuning = tuningSTR.split(";");
        // numOfStrings still holds its initial 6 here, because it is only read from the instrument
        // two lines below. Medium and the challenge difficulties therefore get 5 whatever the
        // tuning's string count.
        int maxStringsToUnpin = getMaxStringsToDetuneForDifficulty();
        midiInstrument = new MidiInstrument(tuning, maxStringsToUnpin);
        numOfStrings = midiInstrument.getNumOfStrings();

        // The layout must be inflated before the view-binding helpers below run.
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
        // In the EarTuner mode no reference string is marked or blocked. The switch below handles
        // strings 1 to 6 only, and any other value just falls to the log.
        if (mode.equals(getResources().getString(R.string.tunedGuitarForModeArray))) {
            Log.w(TAG, "Estem a EarTuner, aixi que no desafinem ni fem cas blockedString");
        } else {
            // The chosen string is labelled as the reference in green and blocked in the
            // instrument.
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

        // Machine-head images are set only after getOutOfTune and updateStatus, so they start from
        // the detuned state.
        setInitImagesForMachineHeads();
        //Initialize String AlphaAnimations to 0f (invisible)
        setAllAlphaTo0f();
        //Start the string animations
        setAnimationsForEachString();
        //Initialize StatusTextView
        updateStatusTextView();

        /*Setup the Sensitivity for the String Touch Regions*/
        setSensitivity(1);
        // These counters are static, so they outlive the activity instance and must be reset for
        // every new session.
        consecutivePassAttempts = 0;
        failedAttempts = 0;
        /*
        * End of UI initialization
        * */
    }

    /**
     * onCreate calls this before blockedString is picked, so blockedString is still 0. Outside
     * Very Easy, all six labels are hidden. The reference label's visibility is set later, after
     * the pick.
     */
    private void setStatusVisibilityForDifficulty() {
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
                if (blockedString != 5) {
                    status5.setVisibility(View.INVISIBLE);
                    Log.i(TAG, "onCreate : status5.setVisibility(View.INVISIBLE)");
                }
                if (blockedString != 6) {
                    status6.setVisibility(View.INVISIBLE);
                    Log.i(TAG, "onCreate : status6.setVisibility(View.INVISIBLE)");
                }
                break;
        }
    }

    private void requestNewInterstitial() {
        //Testing Ads
        AdRequest adRequest = new AdRequest.Builder()
                .b("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * One string always stays as the reference, so the harder levels detune up to numOfStrings - 1
     * strings; with 6 strings that gives 5. An unrecognised difficulty falls back to 2 and is
     * reported to crash logging.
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
     * The "passes / target" suffix appears only for the consecutive-pass challenges. For example,
     * Master after 7 passes shows " - 7 / 10", and other difficulties get no suffix.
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

}
