package com.ixmenia.tuneByEarGuitar;

import android.support.v7.a.e;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import com.ixmenia.tuneByEarGuitar.midi.FretPosition;
import com.ixmenia.tuneByEarGuitar.midi.MidiInstrument;
import com.ixmenia.tuneByEarGuitar.midi.PitchBendNote;

import org.billthefarmer.mididriver.MidiDriver;

/**
 * Activity that turns touches on the machine heads into MIDI pitch bends and notes, one MIDI
 * channel per string number.
 */
public class MainActivity extends e implements  View.OnTouchListener, AdapterView.OnItemSelectedListener, MidiDriver.a {


    /**
     * Presses counted on the same machine head. Any drag past a trigger resets it, so a drag never
     * counts as a click.
     */
    int clickCount = 0;
    long duration;
    /**
     * Set on every press, so the 250 ms limit on release measures how long the second press was
     * held, not the gap between the two clicks.
     */
    long doubleClickStartTime;
    public static MidiInstrument midiInstrument;
    public static int[] currentChordOffset;

    private byte[] event;

    String[] tuning;
    String mode;

    private float absRefXBend = 0;
    private float lastRefXBend = 0;
    private int refBendValue = 0;

    //el pas mínim es relatiu a les X coordenades i indica el nombre de pixels que ha de tindre el MotionEvent per comptar
    double bendTrigger;
    /**
     * Pixels of horizontal drag per machine head image step, kept apart from the bend threshold.
     */
    double imageTrigger;
    private float absRefXImage = 0;
    private float lastRefXImage = 0;


    /**
     * Bend units added per bendTrigger step of drag. Its sign sets which drag direction raises the
     * pitch.
     */
    private static int sensePos = 0;


    private boolean chordModeEnabled;


    /**
     * 0 means no string is selected. Bend and drag handling are skipped while it is 0.
     */
    private short currentMachineHead = 0;

    //Quan fem doble clic volem poder differenciar si seguim estan sobre la mateixa clavilla encara si no estem fent els clics aprop
    private short currentDoubleClickMachineHead = 0;
    //ens indica la clavilla inicial que serveix per comparar amb la currentDoubleClickMachineHead
    private short frozenMachineHead = 0;



    /**
     * Maps a localized difficulty label back to its string resource id. Returns 0 when nothing
     * matches.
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
     * Same mapping for tuning labels. Returns 0 and logs an error on no match.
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

    public int resIdFromInstrumentTypeString(String stringToCheck) {

        int resultat = 0;

        if (stringToCheck.equals(getResources().getString(R.string.nylonStringForGuitarArray))) resultat = R.string.nylonStringForGuitarArray;
        else if (stringToCheck.equals(getResources().getString(R.string.steelStringForGuitarArray))) resultat = R.string.steelStringForGuitarArray;
        else Log.e("MainActivityUpdated", "resIdFromInstrumentTypeString : WTF IS THIS VALUE? NO CONCORDA AMB RES " + stringToCheck);

        return resultat;
    }

    public int resIdFromModeString(String stringToCheck) {

        int resultat = 0;

        if (stringToCheck.equals(getResources().getString(R.string.tuneByEarTrainerForModeArray))) resultat = R.string.tuneByEarTrainerForModeArray;
        else if (stringToCheck.equals(getResources().getString(R.string.tunedGuitarForModeArray))) resultat = R.string.tunedGuitarForModeArray;

        else Log.e("MainActivityUpdated", "resIdFromModeString : WTF IS THIS VALUE? NO CONCORDA AMB RES " + stringToCheck);

        return resultat;
    }



    /**
     * Handles presses, double clicks and horizontal drags on a machine head view.
     */
    private final class MachineHeadTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            boolean resultat = false;

            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                setViewUsedAndDisableOthers(view);

                doubleClickStartTime = System.currentTimeMillis();

                // The first click fixes which head is being double clicked. A click on another
                // head restarts the count at that head.
                if (clickCount == 0) frozenMachineHead = currentDoubleClickMachineHead;
                else if (frozenMachineHead != currentDoubleClickMachineHead) {
                    Log.w("MainActivityUpdated", "actionDown no quadra frozen " +  frozenMachineHead + "amb current " + currentDoubleClickMachineHead);
                    clickCount = 0;
                    frozenMachineHead = currentDoubleClickMachineHead;
                }

                clickCount++;

                // In tuned guitar mode the press is consumed, but no bend reference is taken.
                if(mode.equals(getResources().getString(R.string.tunedGuitarForModeArray))) resultat = true;
                else if (currentMachineHead == 0) {
                    Log.w("MainActivityUpdated", "Hem intentat canviar la corda bloquejada, sortim");
                    resultat = true;
                }
                else {
                    Log.d("MainActivityUpdated", "actionDown MachineHeadTouch for current " + currentMachineHead);

                    // All references restart at the touch point, so later deltas are measured from
                    // here.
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

                // After two clicks the count always resets, whether or not they form a valid
                // double click.
                if (clickCount == 2) {
                    clickCount = 0;
                    duration = 0;
                    //Es el mateix clic
                    if (frozenMachineHead == currentDoubleClickMachineHead) {
                        Log.w("MainActivityUpdated", "Double click detected.");
                        if ((System.currentTimeMillis() - doubleClickStartTime) <= 250) {

                            // Strings are numbered from 1, so the chord offset below is read at
                            // index frozenMachineHead - 1.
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
                                // The channel is silenced and its animations cleared before the
                                // new note, so nothing from an earlier note is left over.
                                turnAllOffOnChannel(frozenMachineHead);
                                clearAllAnimations(frozenMachineHead);
                                setAlphaToZero(frozenMachineHead);

                                PitchBendNote currentBNoteString = midiInstrument.getCurrentBNoteString(frozenMachineHead);

                                int bendValue = currentBNoteString.getBendValue();
                                int midiNote = currentBNoteString.getMidiNoteNumber() + fretForCorrespondingString;

                                // The bend is sent before the note, so the open string sounds at
                                // its current tuning from the start.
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
                // The release is always consumed, whether or not a double click was played.
                resultat = true;

            }
            //Si encara no hem escollit la seva corda no podem fer cap acció
            else if (currentMachineHead != 0) {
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


                        // The bend is updated only after the drag moves more than bendTrigger
                        // pixels since the last update.
                        if (Math.abs(varxBend) > bendTrigger) {
                            clickCount = 0;
                            lastRefXBend = motionEvent.getRawX();
                            absoluteVarxBend = motionEvent.getRawX() - absRefXBend;
                            double bendTotalVarx = lastRefXBend - absRefXBend;
                            // The bend comes from the whole drag since the press, so small moves
                            // that never passed the threshold still count. For example,
                            // bendTrigger 10, a drag of 35 px and sensePos 100 give step 3.5 and
                            // add 350 to refBendValue.
                            double step = bendTotalVarx / bendTrigger;
                            int newCurrentBendValue = refBendValue + (int) (sensePos * step);

                            Log.i("MainActivityUpdated","CALCULATED: BEND VALUE. rawBendVariation " + bendTotalVarx + " stepsVariation " + step + " calculatedBendValue " + newCurrentBendValue);

                            int lastCurrentBendValue = midiInstrument.getCurrentBNoteString(currentMachineHead).getBendValue();

                            // dragToNoteBend receives only the difference from the string's
                            // current bend, not the absolute value.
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

                            // The cast truncates toward zero. For example, imageTrigger 20 and
                            // varxImage -45 give -2 steps. The boolean passed below is true for
                            // rightward drags.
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
