package com.ixmenia.tuneByEarGuitar;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import com.google.firebase.crash.FirebaseCrash;
import com.ixmenia.tuneByEarGuitar.midi.MidiInstrument;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.billthefarmer.mididriver.MidiDriver;

/**
 * This class is the touch listener for the fret views and the item-selection listener. It also
 * receives the MIDI driver start callback.
 */
public class MainActivity extends AppCompatActivity
        // sensorButton pooling listener
        implements View.OnTouchListener, AdapterView.OnItemSelectedListener
        // MIDI listener
        , MidiDriver.OnMidiStartListener {



    //FIELDS
    private final static int YELLOW_GREEN_COLOR_INT = Color.rgb(173,255,47);    // GreenYellow
    private final static int ORANGE_COLOR_INT = Color.rgb(255,165,0);           // Orange
    private final static int BROWN_COLOR_INT = Color.rgb(180,35,35);            // Tomato to be distinguishable from red.
    /**
     * This is static, so it is shared by every instance and replaced each time initChordSchemes
     * runs.
     */
    private static HashMap<String,int[]> guitarChordSystemMap = null;           // Esquema de acords, es un HashMap que agafa un StringName (Ex, major, minor, etc...) i tens tots els diagrames de baix

    /**
     * This is static and read directly by updateStatus, which dereferences it without a null
     * check.
     */
    public static MidiInstrument midiInstrument;

    /**
     * The status of this string number, 1 to 6, is left untouched by updateStatus. Any other value
     * blocks no string.
     */
    int blockedString;
    // MIDI event buffer
    private byte[] event;

    // UIFields
    String[] tuning;
    ImageButton muteButton;
    TextView menuButton, chordChoiceButton;
    ImageButton playChordButton;
    TextView chordLabel;
    ImageButton checkButton;
    TextView resultTextView;
    TextView upperStatusBar;
    TextView status1;
    TextView status2;
    TextView status3;
    TextView status4;
    TextView status5;
    TextView status6;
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

    private MidiDriver midiDriver;      // MIDI player




    // Bound remote service
    com.remote.service.BoundService mService;

    @Override
    public void onDestroy() {
        Log.w("MainActivityUpdated", "App destroyed for some reason");
        super.onDestroy();
        // A non-null mService is taken as the sign that mServiceConn is bound. Unbinding a
        // connection that isn't bound throws IllegalArgumentException.
        if (mService != null)
            unbindService(mServiceConn);
    }


    private boolean chordsAvailable;
    // StatusBarValues
    private String tuningScheme;
    private String[] currentChords;
    String userChordChoice;          // userChord!!!!!!!!!! passada a nom de la chord
    /**
     * numOfStrings decides which string-5 and string-6 views exist, so it must be set before
     * relateFretButtonsWithIdAndListener runs.
     */
    int numOfStrings;


    // STATUS BAR UTILITIES
    private void updateStatus() {
        // Ratio between expected and current bend of every string. 100.0 means no data for that string.
        double ratio1 = 100.0;
        // 100.0 falls outside every band, so a string with no expected note shows brown "bbb"
        // unless it is the blocked one.
        double ratio2 = 100.0;
        double ratio3 = 100.0;
        double ratio4 = 100.0;
        double ratio5 = 100.0;
        double ratio6 = 100.0;

        // The cast makes this a floating-point division. Expected 8192 over current 8602 gives
        // about 0.952, which is yellow-green and "#". A current bend of 0 gives Infinity and shows
        // brown.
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
        // status5 and status6 are only looked up for instruments with more than four or five
        // strings. Without these guards they are null here.
        if (blockedString != 5 && numOfStrings > 4) {
            status5.setTextColor(color5);
            status5.setText(text5);
        }
        if (blockedString != 6 && numOfStrings > 5) {
            status6.setTextColor(color6);
            status6.setText(text6);
        }

        Log.i("MainActivityUpdated", "STATUS TEXT for blockedString " + status1.getText() + " " + status2.getText() + " " + status3.getText()
                + " " + status4.getText() + " " + status5.getText() + " " + status6.getText());
        Log.i("MainActivityUpdated", "blockedString is " + blockedString + " for updateStatus");
        updateStatusTextView();
    }

    /**
     * Every bound is exclusive, so a ratio exactly on a bound goes to the warmer band. For
     * example, 1.02 and 0.98 give yellow-green, not green.
     */
    private int ratioToColor(double ratio) {
        // The further the ratio is from 1, the warmer the color
        if (ratio < 1.02 && ratio > 0.98) {
            return Color.GREEN;
        } else if (ratio < 1.05 && ratio > 0.95) {
            return YELLOW_GREEN_COLOR_INT;
        } else if (ratio < 1.1 && ratio > 0.9) {
            return Color.YELLOW;
        } else if (ratio < 1.2 && ratio > 0.8) {
            return ORANGE_COLOR_INT;
        } else if (ratio < 1.25 && ratio > 0.75) {
            return Color.RED;
        } else {
            return BROWN_COLOR_INT;
        }
    }

    /**
     * This compares exact color ints, so the three bands past yellow (orange, red, brown) all give
     * three marks. The color constants must stay distinct from the platform colors they are tested
     * against.
     */
    private String ratioToText(int color, double ratio) {
        // Ratio under 1 means sharp, over 1 means flat
        if (color == Color.GREEN) {
            // Both branches are empty, so a green string shows no mark in either direction.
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
        // getIdentifier returns 0 when there is no string resource with that name.
        int result =  getResources().getIdentifier(thisOne, "string", this.getPackageName());
        return result;
    }

    /**
     * Returns null when GET_ACCOUNTS is not granted, when there is no Google account, or when the
     * first name has no '@'.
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

            // Only the first Google account is used.
            if(!possibleEmails.isEmpty() && possibleEmails.get(0) != null){
                // The id is the text before the first '@'. A name with no '@' leaves id null.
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
     * The map keys come from the resource array by position, so that array must hold at least five
     * names. Reordering it changes which fret pattern each name gets. Each pattern has one fret
     * number per string for six strings. A repeated name would overwrite the earlier pattern.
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

        // Chords are available only when the tuning matches the standard step pattern. Only the
        // non-standard branch turns chordLabel black.
        if (tuningScheme == null) {
            // ERROR AND NO CHORDS
            chordChoiceButton.setVisibility(View.INVISIBLE);
            chordChoiceButton.setEnabled(false);
            chordsAvailable = false;
        } else if (!tuningScheme.equals(getResources().getString(R.string.standardForTuningArray))) {
            // This branch is also taken for "NotStandard", the value tuningSteps returns on a
            // mismatch.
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
                // A null or unknown userChordChoice falls back to the first chord name.
                chordChoiceButton.setText(userChordChoice);
            } else {
                chordChoiceButton.setText(currentChords[0]);
            }
        }

    }

    private String tuningSteps() {
        // According to the tuning field, returns the name of the standard tuning, or "NotStandard" if the
        // half steps between consecutive strings don't match it.

        LinkedList<Integer> tuningNorm = new LinkedList<Integer>();
        String tuningStringResult;

        // MIRAR ElS STEPS DE LA AFINACIO"
        for (int i = 1; i < tuning.length; i++) {
            // Each entry is the half-step drop from one string to the next, positive when the
            // earlier string is the higher one. For E4 B3 G3 D3 A2 E2 this gives 5,5,4,5,5 when
            // read from the low end, and [5,4,5,5,5] in this order, because E4=52, B3=47, G3=43,
            // D3=38, A2=33, E2=28.
            tuningNorm.add(noteNameToNoteNumber(tuning[i-1]) - noteNameToNoteNumber(tuning[i]));
        }
        Log.i("MainActivityUpdated", "TUNING STEPS IS " + tuningNorm.toString());



        // CAS STANDARD NORMAL
        int standardTuning[] = {5, 4, 5, 5, 5, 5};
        tuningStringResult = "NotStandard";

        // Only as many entries as there are differences are checked. Six strings give five
        // differences, so the last 5 in standardTuning is never compared. A tuning with zero or
        // one note has no differences, so it is reported as standard. More than seven notes would
        // index past standardTuning.
        for (int j = 0; j < tuningNorm.size(); j++) {
            if (tuningNorm.get(j) != standardTuning[j]) {
                return tuningStringResult;
            }
        }
        // This string is what checkAndSetChordsForInstrument compares against, so both must read
        // the same resource.
        tuningStringResult = getResources().getString(R.string.standardForTuningArray);

        return tuningStringResult;
    }

    /**
     * C0 maps to 0, so A4 is 57. In the shown code the result is only used in differences, so the
     * base cancels out. Only flat spellings are recognised. An unknown letter adds nothing, so the
     * result is just 12 times the octave.
     */
    private int noteNameToNoteNumber(String s) {
        // Given a noteName, return the noteNumber in MIDI values
        // Assume the note name is followed by a single octave digit at the end

        int result = 0;

        String noteLetter = s.substring(0, s.length() - 1);
        // The last character must be a single octave digit. An empty name makes the substring
        // calls throw, and a non-digit throws NumberFormatException.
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

        // For 0 to 11 this simply adds result to the octave offset. For -1 nothing is added.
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
     * numOfStrings must be set before this runs. Views for strings 5 and 6 are only fetched when
     * the instrument has that many strings. Otherwise those fields stay null, and every later use
     * needs the same numOfStrings check.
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
        // Each machine head gets its own listener instance.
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
        if ( pitchBend < 0 ) {
            Log.w("MainActivityUpdated", "PITCHEND ES NEGATIU, PER TANT PASSEM A POSITIU");
            pitchBend = 0;
        }
        // Pitch bend is a 14-bit value, 0 to 16383, with 8192 as no bend.
        if ( pitchBend > 16383 ) {
            pitchBend = 16383;
            Log.w("MainActivityUpdated", "PITCHEND ES MAJOR A 16383, PER TANT PASSEM A 16383");
        }

        // Send the pitch bend on the right channel
        event = new byte[3];

        // Only channels 1 to 6 are accepted. Any other number logs and returns without writing,
        // leaving event as a fresh all-zero array.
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

        // Example: 10000 splits into LSB 0x10 and MSB 0x4E, since 78*128+16=10000.
        event[1] = (byte)(pitchBend & 0x7F);          // 7 least significant bits of the 14 bits number
        event[2] = (byte)((pitchBend >> 7) & 0x7F);   // 7 most significant bits of the 14 bits number

        // write returns false when the driver refuses the message. That is logged, and the bend is
        // not retried.
        if (!midiDriver.write(event)) {
            Log.e("MainActivityUpdated", "Error! Returned false writing updateBendOnChannel for channel " + channelNumber);
        }
        // 8192/40.96 = 200, so the logged value covers about -200 to +200 cents over the full
        // range.
        Log.d("MainActivityUpdated", "Send PITCH BEND value " + pitchBend + " to channel " + channelNumber + ". Pitch is " + (pitchBend-8192)/40.96 + " cents away.");
    }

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

        // In the MIDI standard, controller 120 is All Sound Off. Its value byte is always 0.
        event[1] = (byte)(0x78 & 0x7F);          // controller number 0x78, thats 120 in decimal
        event[2] = (byte)0x00;   // controller value 0

        if (!midiDriver.write(event)) {
            Log.e("MainActivityUpdated", "Error! Returned false writing turnAllOffOnChannel for channel " + channelNumber);
        }

    }

    /**
     * The six 3-byte pitch-bend messages go out in one write of 18 bytes. Each message keeps its
     * own status byte. LSB 0 with MSB 0x40 is 0x40*128 = 8192.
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


        // If this write is refused, no bend is reset on any of the six channels, because all of
        // them go in this one call.
        if (!midiDriver.write(event)) {
            Log.e("MainActivityUpdated", "Error! Returned false writing resetPitchBends");
        }


    }

}
