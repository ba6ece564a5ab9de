package com.ixmenia.tuneByEarGuitar;

import android.support.v7.a.e;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import com.ixmenia.tuneByEarGuitar.midi.FretPosition;
import com.ixmenia.tuneByEarGuitar.midi.MidiInstrument;
import com.ixmenia.tuneByEarGuitar.midi.PitchBendNote;

import org.billthefarmer.mididriver.MidiDriver;

/**
 * Screen for a six-channel MIDI fretboard. Each string is sent on its own channel so it can be
 * bent, silenced and reprogrammed independently.
 */
public class MainActivity extends e implements View.OnTouchListener, AdapterView.OnItemSelectedListener, MidiDriver.a {

    /**
     * Static, so every instance of this activity in the process shares the same instrument and
     * chord offsets.
     */
    public static MidiInstrument midiInstrument;
    public static int[] currentChordOffset;
    int numOfStrings;
    private boolean chordModeEnabled;

    // Fret buttons: F<fret>S<string>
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

    public void turnAllOff() {
        // Six three-byte MIDI Control Change messages, one per channel from 0xB0 to 0xB5.
        // Controller 0x78 (120) is All Sound Off and takes a value of 0. Sending them in one
        // buffer silences all six string channels with a single write.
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
        // A false return is only logged. Notes still sounding are not retried.
        if (!midiDriver.write(event)) {
            Log.e("MainActivityUpdated", "Error! Returned false writing turnalloff");
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, final View view, int i, long l) {
        Log.w("MainActivityUpdated", "PASSED onItemSelected");
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    AlphaAnimation alphaAnimation1;
    AlphaAnimation alphaAnimation2;
    AlphaAnimation alphaAnimation3;
    AlphaAnimation alphaAnimation4;
    AlphaAnimation alphaAnimation5;
    AlphaAnimation alphaAnimation6;
    private MidiDriver midiDriver;
    String mode;
    String[] tuning;

    /**
     * Maps a fret button id to its string number, 1 to 6. An unknown id is logged and returns 0.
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
     * Strings 1 to 4 are always reset. Strings 5 and 6 are reset only when numOfStrings covers
     * them.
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
     * Each string has its own animation object, so restarting one string's animation leaves the
     * others running. A string number of 0 starts no animation, but the view's alpha is still set
     * to 1.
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

    private void selectInstrumentsTogether(int instrument) {
        // Program Change messages are two bytes each, status 0xC0 to 0xC5 followed by the program
        // number, so six channels need 12 bytes. Only 0 to 127 is a valid program, and the cast
        // keeps just the low eight bits of larger ints.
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

        // The same shared event buffer is overwritten by every sender. The array has to be fully
        // built before this write.
        if (!midiDriver.write(event)) {
            Log.e("MainActivityUpdated", "Error! Returned false writing all selectInstruments together");
        } else {
            Log.i("MainActivityUpdated", "Changed all instruments ok.");
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean retornaOntouch = true;
        // Only a finger lifting plays a note. Every other action returns true so this view keeps
        // receiving the gesture until the up event arrives.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_POINTER_UP) {
            retornaOntouch = false;
            int currentButtonId = v.getId();
            FretPosition fretAvui = FretButtonToByte(currentButtonId);
            // The channel is the 1-based string number, so channel equal to tuning.length is still
            // accepted. On a 4-string tuning, buttons for strings 5 and 6 are ignored.
            if (fretAvui == null || fretAvui.channel > tuning.length) {
                return retornaOntouch;
            }

            // In chord mode an open string sounds the chord's fret for that string instead. The
            // offset array is 0-based, so string 1 reads index 0.
            if ((fretAvui.fret == 0) && (chordModeEnabled)) {
                fretAvui.fret = currentChordOffset[fretAvui.channel - 1];
            }

            // clean board and recolour
            turnAllOffOnChannel(fretAvui.channel); // turn off anything played on this string
            clearAllAnimations(fretAvui.channel);
            setAlphaToZero(fretAvui.channel);

            PitchBendNote currentNoteString = midiInstrument.getCurrentBNoteString(fretAvui.channel);

            int valuePitchToSet = currentNoteString.getBendValue();
            // The fret adds semitones to the string's base MIDI note. For example, base note 40 at
            // fret 3 plays note 43.
            int noteNumberNaturalStringFret = currentNoteString.getMidiNoteNumber() + fretAvui.fret;

            // The bend goes out before the note-on so the note starts at the string's detuned
            // pitch rather than gliding into it.
            updateBendOnChannel(valuePitchToSet, fretAvui.channel); //update pb on current channel

            playNaturallyOnChannel(noteNumberNaturalStringFret, fretAvui.channel); //play the current note on current channel

            //ara un cop envia els missatges, fer la animació:
            alphaAnimateButton(currentButtonId);
        }
        return retornaOntouch;
    }


    /**
     * Arguments follow the id's own order: fret number first, then string number. Any id outside
     * the 7 by 6 grid returns null, which onTouch checks for.
     */
    private FretPosition FretButtonToByte(int currentButtonId) {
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
     * Reverse of FretButtonToByte. Returns 0 when no button matches.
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
            // Strings 2 to 6 have no break after their inner switch. A fret outside 0 to 6 falls
            // through the later cases, matches none of them, and reaches default, so the result is
            // still 0.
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
     * Current tuning is copied from the expected tuning and the bends are cleared before any
     * detuning. This way each round starts from the reference pitches instead of compounding the
     * previous round's offsets.
     */
    private void getOutOfTune() {
        midiInstrument.copyExpectedToCurrent();
        resetPitchBends();
        // In the mode named by tunedGuitarForModeArray the strings stay in tune. Only the timer is
        // restarted.
        if (!mode.equals(getResources().getString(R.string.tunedGuitarForModeArray))) {
            midiInstrument.detuneRandomStrings();
        }
        startCountingForDifficultyBestTime();
    }

    /**
     * referenceTime restarts every round. referenceTimeChallenge restarts only when there is no
     * run of consecutive passes, so a streak is timed from its first round.
     */
    private void startCountingForDifficultyBestTime() {
        referenceTime = System.currentTimeMillis();
        if (consecutivePassAttempts <= 0) {
            referenceTimeChallenge = System.currentTimeMillis();
            Log.w("MainActivityUpdated", "Restart referenceTimeChallenge because consecutivePassAttempts is " + consecutivePassAttempts);
        }
        Log.w("MainActivityUpdated", "Restart referenceTime");
    }

    private long referenceTime, referenceTimeChallenge;
    /**
     * Static, so the pass streak outlives a single activity instance.
     */
    private static int consecutivePassAttempts;
    /**
     * A single buffer is reused by every MIDI message builder, and each builder replaces it with a
     * new array sized for its messages.
     */
    private byte[] event;
}
