package com.ixmenia.tuneByEarGuitar;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.database.DatabaseReference;
import com.ixmenia.tuneByEarGuitar.midi.FretPosition;
import com.ixmenia.tuneByEarGuitar.midi.MidiInstrument;
import com.ixmenia.tuneByEarGuitar.midi.PitchBendNote;

import org.billthefarmer.mididriver.MidiDriver;

// This file shows part of the MainActivity class: the code that checks level unlocks and shows
// results, builds time strings, records progress in Firebase, shows ads, and drives MIDI playback.
// Members used here but declared in other parts of the class:
//   private DatabaseReference mRootRef
//   private void setInitImagesForMachineHeads()
//   private static String cleanFromInvalidChars(String accountId)
//   private void setAlphaToZero(int stringNumber)
//   private boolean saveNewRecordOnSharedPreferences(long bestTime)
//   private void saveOrUpdateRecordForUser(long elapsedTime)
//   private boolean saveDifficultyPassedOnSharedPreferences(String userMaxDifficultyPassed)
//   private void dialogForTuned(String title, String message, boolean levelUnblocked, String newDifficulty)
//   private void alphaAnimateButton(int viewId)
//   private int viewFromFretOnString(FretPosition fretPosition)
//   private void updateBendOnChannel(int bendValue, int channelNumber)
//   public int resIdFromDifficultyString(String difficultyName)
//   public int resIdFromInstrumentTypeString(String instrumentName)
public class MainActivity extends AppCompatActivity implements
        View.OnTouchListener, AdapterView.OnItemSelectedListener, MidiDriver.OnMidiStartListener  {

    private static boolean adsRemoved  = false;
    private static long interstitialAdsTimer; // Cada cop que cridem un anunci d'interstitial, guardem l'instant actual en ms
    private static int interstitialAdsCounter = 0; // comptador de les vegades que s'ha intentat mostrar un anunci des de l'ultim reset
    /**
     * Per-string fret offsets of the current chord. Index 0 belongs to string 1.
     */
    public static int[] currentChordOffset;
    String userMaxDifficultyPassed, instrType, difficulty; // userMaxDifficultyPassed = String with string resource for the USER max difficulty passed,
    // Difficulty = each of the modes we got. Having string format will allow flexibility on the Names
    private static int consecutivePassAttempts = 0 ; // Used for challenges
    private static String accountID;

    // Calculating time spent
    private long referenceTime,referenceTimeChallenge;
    private long bestVeryEasyTime,bestEasyTime,bestMediumTime,bestHardTime,bestExtremeTime,bestChuckTime,
    bestMasterTime,bestAsianTime,bestGodTime; // Best times in each of these modes, in ms

    // Firebase
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * This runs during field initialisation, so mRootRef must already hold a reference when the
     * instance is constructed. Passed levels are written under the "userDifficultyPassed" child.
     */
    private DatabaseReference mDifficultyPassedRef = mRootRef.child("userDifficultyPassed");
    private InterstitialAd mInterstitialAd;


    // MIDI stuffs
    private String tuningScheme; // Used for differentiate between Standard, Drop D and others if more
    private MidiDriver midiDriver;
    private byte[] event;

    public static MidiInstrument midiInstrument;

    int numOfStrings; // Number of strings that each tuning system has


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

        switch (resIdFromDifficultyString(difficulty)) {
            // Control case to differentiate if it's challenge
            case R.string.masterChallengeForDifficultyArray: case R.string.godChallengeForDifficultyArray: case R.string.asianChallengeForDifficultyArray:
                // The three challenge ids here must match the challenge cases in the counting
                // switch below. Challenge modes measure from referenceTimeChallenge, all others
                // from referenceTime.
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
            // Anything under 100 ms, including negative spans after a clock change, counts as
            // invalid. Zero then serves as the marker that later branches check to show the oops
            // message and skip saving records.
            Log.e("MainActivityUpdated","The user found a way to trick me on calculating time");
            timeElapsedMillis = 0;// we don't store the difs time has been negative or so
            // With zero seconds, secondsToHourMinutes returns an empty string, so
            // currentTimeString is "" on this path.
            currentTimeInSeconds = 0.0f;
            Log.i("MainActivityUpdated","Time elapsed for this tune is "+currentTimeInSeconds);
            FirebaseCrash.log("The user found a way to trick me on calculating time");
        } else{ // NORMAL CASE
            // Convert it into seconds
            currentTimeInSeconds = ((double) timeElapsedMillis) / 1000.0;
            Log.i("MainActivityUpdated","Time elapsed for this tune is "+currentTimeInSeconds);
        }


        currentTimeString = secondsToHourMinutes(currentTimeInSeconds); //String version

        Log.i("MainActivityUpdated","currentTimeInSeconds " + currentTimeInSeconds + " translated is " + currentTimeString);

        // Get record time based on difficulty
        long recordTime = 0;
        // An unmatched difficulty leaves recordTime at 0. When the record is 0, no elapsed time is
        // below it, so no new record is saved.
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
        // The record is kept in ms. For example, 83500 ms gives 83.5 s and formats as "01:23".
        bestMaxTimeString = secondsToHourMinutes(record);
        if (timeElapsedMillis == 0) { // Elapsed time was discarded as invalid
            dialogMessage = getString(R.string.timeOopsMessage);
            FirebaseCrash.log("Oooops, calculated time is 0");
        } else {
            // The comparison is strict, so a time equal to the stored best is not a new record.
            if (timeElapsedMillis < recordTime) { // New record done!!
                recordDifference = currentTimeString;
                dialogMessage = getString(R.string.timeNewRecordMessage) + recordDifference;
                // Saving this new record
                if (!saveNewRecordOnSharedPreferences(timeElapsedMillis)){
                    Log.e("MainActivityUpdated","ERROR! Couldn't save new record passed " + difficulty);
                }
            } else { // no new record done
                // This branch is reached only for valid times of at least the record. Above 1000
                // ms only the best time is shown. From 100 to 1000 ms both the current time and
                // the best are shown.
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
                // Asian needs 100 consecutive passes, God 50 and Master 10. The counter is static,
                // so it lasts across activity instances in the same process. It is only read and
                // reset here.
                if( consecutivePassAttempts >= 100){ // VICTORY YEAH
                    consecutivePassAttempts=0;
                    markUserDifficultyAsPassed();
                    // A record is stored only when the elapsed time was valid. Zero marks a
                    // discarded time.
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
                        // Prepends to the timing message built above, so the new-record or
                        // no-record text follows the congratulation.
                        dialogMessage = getString(R.string.onTuneAsianPassedMessage) + dialogMessage;
                        mTitle = getString (R.string.onTuneCongratulationsTitle);
                        dialogForTuned(mTitle, dialogMessage, false, null);
                    }
                } else{
                    // Feedback on challenge states
                    int remainingAttempts = (100 - consecutivePassAttempts);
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
                            // The message starts with the number itself, e.g. "99" followed by the
                            // text.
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
            case R.string.godChallengeForDifficultyArray:
                if( consecutivePassAttempts >= 50){ // VICTORY YEAH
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
                    int remainingAttempts = (50 - consecutivePassAttempts);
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

                if( consecutivePassAttempts >= 10){ // VICTORY YEAH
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
                    int remainingAttempts = (10 - consecutivePassAttempts);
                    switch (remainingAttempts) {
                        case 1:
                            mTitle = getString (R.string.onTuneChallengeCase1Title);
                            // Only the Master challenge adds "!" to the last-try message.
                            String cmLastTry = getString(R.string.onTuneChallengeCase1Message) + "!";
                            dialogForTuned(mTitle, cmLastTry, false, null);
                            break;
                        case 2:
                            mTitle = getString (R.string.onTuneChallengeCase2Title);
                            String cm1Times = getString(R.string.onTuneChallengeCase2Message);
                            dialogForTuned(mTitle, cm1Times, false, null);
                            break;
                        // Master is short, so it uses only the 9, 5, 2 and 1 milestones. There is
                        // no two-thirds case.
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
            case R.string.chuckNorrisForDifficultyArray:
                // Chuck Norris and Extreme finish on a single pass. Resetting here keeps a partial
                // challenge count from carrying over.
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

            // Lower levels, and any difficulty not matched above, unlock nothing and do not call
            // saveOrUpdateRecordForUser. A new record found above is still saved locally. The raw
            // difficulty string is inserted into the message.
            default:
                consecutivePassAttempts=0; // Reseting number of completed attempts
                markUserDifficultyAsPassed(); // Lower levels just saves the action but you don't unblock anything and just congrats
                dialogMessage = getString(R.string.onTuneLowerLevelsMessagePart1) + getString(R.string.onTuneLowerLevelsMessagePart2Pre)
                        + difficulty + getString(R.string.onTuneLowerLevelsMessagePart2Post) + dialogMessage; // Dialog messages explaining whats happening
                mTitle = getString (R.string.onTuneCongratulationsTitle);
                final String title = mTitle, message = dialogMessage;
                dialogForTuned(title, message, false, null);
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

            // 3725.4 s gives hours 1 and minutes (3725 % 3600) / 60 = 2. secs is 3725.4 − 3600 −
            // 120 = 5.4, truncated to 5, so the result is "01:02:05".
            long hours   = (long) (seconds / numberOfHoursDivider); //numberOfHoursDivider
            // The cast binds before %, so the fraction is dropped before the modulo. Whole minutes
            // come out of the remainder under one hour.
            long minutes = (long) seconds % numberOfHoursDivider / numberOfMinutesDivider; //numberOfMinutesDivider
            long secs = (long) (seconds  - 3600L*hours-60L*minutes); //numberOfSecondsDivider

            if ( hours != 0) {
                currentTimeString = String.format("%02d",hours) + ":" + String.format("%02d",minutes) + ":" + String.format("%02d",secs);
            } else if (minutes > 0) { // normal case of x:xx
                currentTimeString = String.format("%02d", minutes) + ":" + String.format("%02d", secs);
            } else { // hours and minutes are 0
                // Below one minute, two decimals are kept, e.g. 7.256 becomes "7.26s". The default
                // locale decides the decimal separator, which is why the method carries the
                // DefaultLocale suppression.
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
        // Without a signed-in account, nothing is stored and only a warning is logged.
        if (MainActivity.accountID == null)  Log.w("FirebaseDbTag","NULL accountID : markUserDifficultyAsPassed NO ha guardat dificultat " + difficulty + " doncs usuari no autenticat");
        else{
            String accountID = cleanFromInvalidChars(MainActivity.accountID);

            if (accountID.length() != 0 && accountID != null ) {
                // Writes true at userDifficultyPassed/<cleaned account id>/<difficulty>. Repeated
                // passes overwrite the same value.
                mDifficultyPassedRef.child(accountID).child(difficulty).setValue(true); // We save that this user has completed this level
            }
        }
    }

    /**
     * The three arguments go, in order, into the select_content event as item_id, item_name and
     * content_type.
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
        // The counter rises on every call while ads are on. An ad is attempted once 60 s have
        // passed since the last shown ad, or on the sixth call within that minute.
        // interstitialAdsTimer starts at 0, so the first call in a process always attempts one.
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

            // Every case sets true, so any difficulty, known or not, reaches the display step.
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
                // The counter resets even if showAdIfLoaded finds no ad loaded, but the timer does
                // not. After a failed attempt, the next call within 60 s needs six more calls. The
                // return value means attempted, not shown.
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
        if(mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            // The timer is set only when an ad actually shows. This makes the 60 s quiet period
            // count from the last displayed ad.
            MainActivity.interstitialAdsTimer =System.currentTimeMillis(); // Counting from when the user can't be bothered after a ad displayed
            displayed = true;
        } else {
            Log.w("MainActivityUpdated", "INTERSTITIAL AD was not displayed because it was not loaded.");
        }
        return displayed;
    }

    private void playNaturallyOnChannel(int note, int channelNumber) {
        // Simply plays the value requested with the max velocity on a specific string
        event = new byte[3];

        // String numbers 1–6 select note-on status bytes 0x90–0x95, written as signed bytes −112
        // to −107. That is MIDI channels 0–5, indexed the same way as the channel passed to
        // updateBendOnChannel. Any other value plays nothing.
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

        // The cast keeps only the low 8 bits, so callers must pass a MIDI note in 0–127.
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

        int chordOffset, midiNote, bendValue;
        PitchBendNote currentBNoteNumberString;

        // Strings are numbered 1 to numOfStrings. currentChordOffset is read at m−1, so in
        // standard tuning it needs at least numOfStrings entries. Other tunings always play open
        // strings with offset 0.
        for (int m = 1; m <= numOfStrings; m++){
            // Applying bend
            chordOffset=0;
            if (this.tuningScheme.equals(getResources().getString(R.string.standardForTuningArray))){
                chordOffset = MainActivity.currentChordOffset[m-1];
            }
            currentBNoteNumberString = MainActivity.midiInstrument.getCurrentBNoteString(m);
            bendValue = currentBNoteNumberString.getBendValue();
            midiNote  = currentBNoteNumberString.getMidiNoteNumber() + chordOffset;
            // The bend is sent before the note-on so the note starts at the bent pitch on its
            // channel.
            updateBendOnChannel(bendValue, m);
            // ===============================================================
            // PLAYING NATURALLY NO BEND
            playNaturallyOnChannel(midiNote,m);

            // Animate the correspondent one for seeing the current string man
            int viewToAnimate = viewFromFretOnString(new FretPosition(chordOffset,m));
            // The string's alpha is reset before animating the view for this fret.
            setAlphaToZero(m);
            alphaAnimateButton(viewToAnimate);

            // This blocks the calling thread 110 ms per string, about 660 ms for six strings. An
            // interrupt only cuts that one pause short. The flag is cleared, so later pauses still
            // run.
            try {
                // Giving time for thread to finish animation
                Thread.sleep(110);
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
        int instrumentId = this.resIdFromInstrumentTypeString(instrType);
        LinearLayout background = (LinearLayout) findViewById(R.id.background);

        // An unknown type logs an error and leaves the background and machine heads as they were.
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
        int instrumentId = this.resIdFromInstrumentTypeString(instrType);
        switch (instrumentId) {
            // 24 and 25 are the zero-based General MIDI programs for nylon and steel acoustic
            // guitar. Unknown types fall back to 24.
            case R.string.nylonStringForGuitarArray: return 24;
            case R.string.steelStringForGuitarArray: return 25;
            default:
                Log.e("MainActivityUpdated", "UNKNOWN instrumentGUI name : " + instrType + " we will return Nylon Guitar");
        }
        return 24;
    }

}
