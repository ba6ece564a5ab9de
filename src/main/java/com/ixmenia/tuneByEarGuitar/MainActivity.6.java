package com.ixmenia.tuneByEarGuitar;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.a.e;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.billthefarmer.mididriver.MidiDriver;

public class MainActivity extends e implements View.OnTouchListener, AdapterView.OnItemSelectedListener, MidiDriver.OnMidiStartListener {

    /**
     * blockedString is the 1-based reference string whose status stays shown; numOfStrings is at
     * least 4, since only strings 5 and 6 are ever guarded.
     */
    int blockedString; int numOfStrings;

    String difficulty, mode;

    TextView status1, status2, status3, status4, status5, status6;

    TextView resultTextView;

    ImageButton checkButton;

    ImageView machineHead1, machineHead2, machineHead3, machineHead4, machineHead5, machineHead6;

    private byte[] event;

    /**
     * Set on press and read on release of the same touch.
     */
    private boolean onTune;

    // Amount of consecutive passed exercises
    private static int consecutivePassAttempts;
    // Failed attempts counter
    private static int failedAttempts;
    // Debug mode
    private static boolean debugMode = false;

    // Counter used for interstitial ads
    private static int interstitialAdsCounter = 0;

    private void addListenerOnCheckButtonClicked() {

        checkButton.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    Log.d("MainActivityUpdated", "onTouch checkButton");

                    // The verdict is taken once on press and kept in onTune, so the release branch
                    // scores the state the strings were in when the button went down.
                    onTune = getStatusOk();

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
                                // A miss on press already breaks the streak; the release branch
                                // resets it again when it counts the failure.
                                consecutivePassAttempts = 0;
                                resultTextView.setText(R.string.notOnTuneMessage);
                                int worstColor = worstColor();
                                resultTextView.setTextColor(worstColor);
                        }

                    // mode holds the displayed label, so it is compared with the resource text. In
                    // tuned-guitar mode the press changes no status and the release changes no
                    // counters.
                    if (!mode.equals(getResources().getString(R.string.tunedGuitarForModeArray))) {
                        if (!debugMode) {

                            // Very easy shows no status while pressed; the listed levels show all
                            // of them. Extreme is not listed, so it shows nothing during the
                            // press.
                            switch (resIdFromDifficultyString(difficulty)) {
                                case R.string.veryEasyForDifficultyArray:
                                    // No status

                                    break;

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



                // Cancel is handled like up, so an interrupted press still hides the statuses,
                // updates the counters and re-enables the machine heads.
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {


                    if (!mode.equals(getResources().getString(R.string.tunedGuitarForModeArray))) {
                        if (debugMode)
                        {
                            Log.w("MainActivityUpdated", "We are on debug mode, so don't make invisible status");
                        }
                        else {
                            // Except on very easy, release hides every status but the reference
                            // string's status, extreme included.
                            switch (resIdFromDifficultyString(difficulty)) {
                                case R.string.veryEasyForDifficultyArray:

                                    break;
                                default:
                                    makeStatusInvisible();
                                    makeRefStatusVisible();
                            }
                        }

                        if (onTune) {
                            resultTextView.setText(R.string.onTuneMessage);
                            // The streak grows only on release, and
                            // checkLevelUnblockedAndShowMessage() reads it after the increment.
                            consecutivePassAttempts++;
                            checkLevelUnblockedAndShowMessage();

                        } else {
                            // The double question mark replaces the miss message once the button
                            // is released.
                            resultTextView.setText(R.string.doubleQuestion);
                            resultTextView.setTextColor(Color.GRAY);
                            failedAttempts++;
                            consecutivePassAttempts = 0;
                            messageForDetuned();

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
                    else {
                        Log.w("MainActivityUpdated", "Tuned Guitar mode on, sudem de fer coses per action up");
                    }
                }




                // Returning false leaves the event unconsumed, so the button's own press and click
                // handling still runs after this listener on both down and up.
                return false;
            }
        });

    }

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
                // Every key is consumed while the dialog is open; only back does anything.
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
                // With tryAgain the same detune stays in place, so the player keeps tuning it;
                // otherwise every way of closing the dialog, button, back key or outside touch,
                // starts a new detune here.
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

        // The window is sized after show() so the dialog wraps its content instead of taking the
        // theme's default width.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    }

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

        // An outside touch cancels the dialog and starts a new detune here. The back key and the
        // same-difficulty button call dismiss() themselves, so they call newDetune() directly
        // instead.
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

        // The next-difficulty button is wired only when a level was unblocked; otherwise its row
        // is hidden.
        if (thereIsNewDifficulty) {

            nextDifficultyLLOnTune.setVisibility(View.VISIBLE);
            nextGameSameDifficultyOnTune.setText(R.string.same_diff_on_unblocked);

            final Button nextGameNextDifficultyOnTune = (Button) dialog.findViewById(R.id.nextGameNextDifficultyButtonOnTune);

            nextGameNextDifficultyOnTune.setOnClickListener(new Button.OnClickListener() {

                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                    // The difficulty is switched before the status text and the new detune, so
                    // both use the unblocked level.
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
     * Hides every string status except the reference string's status. In debug mode it shows them
     * all instead.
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
            // Strings 5 and 6 are touched only when the instrument has them.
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
     * Shows only the reference string's status. A blockedString outside 1 to 6 shows nothing.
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
     * Called on release after failedAttempts has been incremented. It decides per difficulty
     * whether a miss ends the current detune.
     */
    private void messageForDetuned() {

        switch (resIdFromDifficultyString(difficulty)) {
            // Very easy, easy and medium show no dialog and never clear failedAttempts.
            case R.string.veryEasyForDifficultyArray:

                break;

            case R.string.easyForDifficultyArray:

                break;

            case R.string.mediumForDifficultyArray:

                break;

            // On the challenge levels a single miss ends the detune and clears the failure count.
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
                if (failedAttempts >= 3) {

                    dialogForDetuned(getString(R.string.outOfTuneTitle), getString(R.string.outOfTuneExtremeMessage), false);
                    makeStatusInvisible();

                    failedAttempts = 0;


                }
                else {
                    // For example, the release branch has already counted this failure, so after
                    // the first miss failedAttempts is 1 and 2 attempts are shown as left.
                    int leftAttempts = 3-failedAttempts;
                    dialogForDetuned(getString(R.string.outOfTuneTitle), (getString(R.string.outOfTuneExtremeLeftMessagePart1) + leftAttempts + getString(R.string.outOfTuneExtremeLeftMessagePart2)), true);
                    // The statuses are hidden again while the attempts-left dialog is shown.
                    makeStatusInvisible();
                }


                break;

            default:
                // Nothing

                break;
        }

    }
}
