/*
 * Models up to six guitar strings as pairs of PitchBendNote values: an expected note derived from
 * tuning names such as "E2", and a current note that can be randomly detuned and then bent back.
 * Each pitch is one integer, the MIDI number times 100000 plus a 14-bit bend value, so detuning
 * and comparing are plain integer arithmetic. The constructor sets the tuning, counts the non-null
 * strings and draws how many strings to detune. After that a caller copies expected to current,
 * calls detuneRandomStrings, and adjusts current notes with updateBNoteBend or sumToBNoteBend.
 */
package com.ixmenia.tuneByEarGuitar.midi;

import android.util.Log;

import java.util.Random;

public class MidiInstrument {


    /**
     * this class handles all midi things.
     */
    private static final String TAG = "MidiInstrument";
    /**
     * Semitones per octave; used both to place a note by its octave digit and to wrap note
     * distances into 0..11.
     */
    final int halfstepsOctave = 12;
    /**
     * Upper bound of the 1-based string slots walked by printExpectedAndCurrent, matching the six
     * expected and six current fields.
     */
    static final int maxNumberOfString = 6;
    static final int minLowBend = 0;
    static final int maxHighBend = 16383;
    /**
     * With PitchBendNote's centre bend of 8192, a detuned string lands between bend 5000 and
     * 11384, so it stays on its MIDI note number.
     */
    static final int maxBendDev = 3192;// max radius to every side of +-maxBendDev
    /**
     * MIDI number of A4; halfstepsCalculationFromA4 returns an offset from this note, so adding it
     * back gives the string's MIDI number.
     */
    private static int A4_BNote = 69;

    private int numOfStrings;
    /**
     * 1-based string that random detuning skips; the default 0 excludes nothing because picks
     * start at 1.
     */
    private int blockedString;
    /**
     * Static, so all instances share one count and each constructor or updateStringsToDetune call
     * overwrites it.
     */
    public static int numStringsToDetune;
    /**
     * Note names indexed so that position 0 is string 1; a null entry marks an absent string.
     */
    private String[] currentTuning;

    /**
     * Expected note per string, built at centre bend from the tuning; null where the tuning entry
     * is null.
     */
    private PitchBendNote expBNoteString1;
    private PitchBendNote expBNoteString2;
    private PitchBendNote expBNoteString3;
    private PitchBendNote expBNoteString4;
    private PitchBendNote expBNoteString5;
    private PitchBendNote expBNoteString6;

    /**
     * Current note per string, changed by the detune and bend methods; filled only by
     * copyExpectedToCurrent or setCurrent.
     */
    private PitchBendNote currentBNoteString1;
    private PitchBendNote currentBNoteString2;
    private PitchBendNote currentBNoteString3;
    private PitchBendNote currentBNoteString4;
    private PitchBendNote currentBNoteString5;
    private PitchBendNote currentBNoteString6;

    /**
     * Order matters: setTuning fills the expected notes before setNumberOfStrings counts entries.
     * maxStringsToDetune must be at least 2, or setRandomlyLockedString throws
     * IllegalArgumentException.
     */
    public MidiInstrument(String[] tuning, int maxStringsToDetune) {
        setTuning(tuning);
        setNumberOfStrings();
        numStringsToDetune = this.setRandomlyLockedString(1, maxStringsToDetune);
        Log.i(TAG, "Desafinem " + numStringsToDetune + " cordes de un maxim de " + maxStringsToDetune + ".");
    }

    /**
     * Draws a new count in 1..maxStringsToDetune into the shared static field; the minimum of 2
     * for the argument holds here too.
     */
    public void updateStringsToDetune(int maxStringsToDetune) {

        numStringsToDetune = this.setRandomlyLockedString(1, maxStringsToDetune);

        Log.i(TAG, "updateStringsToDetune: Desafinem " + numStringsToDetune + " cordes de un maxim de " + maxStringsToDetune + ".");
    }

    /**
     * Returns a uniform integer in [min, max], both inclusive: (1, 3) gives nextInt(3) + 1, that
     * is 1, 2 or 3. Equal bounds throw instead of returning min.
     */
    private static int setRandomlyLockedString(int min, int max) {

        if (min >= max) {
            throw new IllegalArgumentException("max " + max + " must be greater than min " + min);
        }

        Random r = new Random();
        return r.nextInt((max - min) + 1) + min;
    }


    /**
     * Recomputes the expected notes but not numOfStrings, so setNumberOfStrings has to follow when
     * the number of non-null entries can change.
     */
    public void setTuning(String[] tuning) {
        this.currentTuning = tuning;
        calculateAndSetExpected();
    }

    /**
     * Counts non-null tuning entries. detuneRandomStrings picks strings 1 up to this count by
     * position, so it relies on the non-null entries coming first.
     */
    public void setNumberOfStrings() {
        this.numOfStrings = 0;
        System.out.println("currentTuning size is " + currentTuning.length + " ref " + currentTuning.toString());
        for (String stringnote : currentTuning) {
            if (stringnote != null) {
                numOfStrings++;
            }
        }
    }

    /**
     * Each pass picks a string in 1..numOfStrings other than blockedString and gives it a new
     * random current note. The same string can be picked twice, and the later value replaces the
     * earlier one. numOfStrings must be at least 2. Strings not picked keep their current note, so
     * calling copyExpectedToCurrent first leaves them at exactly the expected pitch.
     */
    public void detuneRandomStrings() {

        printExpectedAndCurrent();
        int currentString;

        for (int i = 0; i < numStringsToDetune; i++) {

            currentString = getRandomNumberInRange(1, numOfStrings, blockedString);

            setCurrent(currentString, getDetuned(currentString));
            // Both are combined numbers on the same MIDI note, so the difference is the bend
            // offset: 4010192 - 4008192 = 2000.
            int diff = getCurrentBNoteString(currentString).getBNoteNumber()
                    - getExpectedBNoteString(currentString).getBNoteNumber();
            System.out.println("Detuned string number " + currentString + " with a difference of bnotenumber of " + diff);
        }
        printExpectedAndCurrent();
    }

    /**
     * Logs the combined numbers for slots 1..6 and skips null slots, so it also works before any
     * current note exists.
     */
    public void printExpectedAndCurrent() {
        StringBuilder strb = new StringBuilder();        
        strb.append("EXPECT : ");
        for (int i = 1; i <= maxNumberOfString; i++) {
            if (getExpectedBNoteString(i) != null) {
                strb.append(getExpectedBNoteString(i).getBNoteNumber() + "; ");
            }
        }
        strb.append("\n");

        strb.append("CURRENT: ");
        for (int j = 1; j <= maxNumberOfString; j++) {
            if (getCurrentBNoteString(j) != null) {
                strb.append(getCurrentBNoteString(j).getBNoteNumber() + "; ");
            }
        }
        System.out.println(strb.toString());
    }

    /**
     * Returns a combined number, not a bend: the expected midi*100000 + 8192, moved by up to
     * maxBendDev either way. For E2 (MIDI 40) the expected value is 4008192, and the result lies
     * in 4005000..4011384 but is never 4008192. A string outside 1..6 starts from 0 instead.
     */
    private int getDetuned(int currentString) {

        int detune;
        switch (currentString) {
            case 1:
                detune = expBNoteString1.getBNoteNumber();
                break;
            case 2:
                detune = expBNoteString2.getBNoteNumber();
                break;
            case 3:
                detune = expBNoteString3.getBNoteNumber();
                break;
            case 4:
                detune = expBNoteString4.getBNoteNumber();
                break;
            case 5:
                detune = expBNoteString5.getBNoteNumber();
                break;
            case 6:
                detune = expBNoteString6.getBNoteNumber();
                break;
            default:
                detune = 0;
                System.out.println("WTF GETDETUNEDMARGIN");
                break;
        }
        // random value within maxBendDev bend steps up or down from the expected one, never the expected one itself
        return getRandomNumberInRange(detune - maxBendDev, detune + maxBendDev, detune);
    }

    /**
     * Draws until the value differs from AND_NOT_THIS. Because min < max leaves at least two
     * candidates, the loop ends. An excluded value outside the range can never be drawn, so the
     * first draw is returned.
     */
    private static int getRandomNumberInRange(int min, int max, int AND_NOT_THIS) {

        if (min >= max) {
            throw new IllegalArgumentException("max must be greater than min");
        }

        Random r = new Random();
        // Starting from the excluded value forces at least one draw.
        int randomNumber = AND_NOT_THIS;
        while (randomNumber == AND_NOT_THIS) {
            randomNumber = r.nextInt((max - min) + 1) + min;
        }
        return randomNumber;
    }

    /**
     * Walks the tuning by index, with string number = index + 1. A null entry clears that expected
     * slot through the -1 sentinel; any other entry gets a new note at centre bend. Entries past
     * the sixth reach setExpected's default branch and are only logged.
     */
    private void calculateAndSetExpected() {

        int midiNum;
        int stringNumber;

        for (int i = 0; i < currentTuning.length; i++){
            stringNumber = i + 1;
            if (currentTuning[i] == null) {
                setExpected(stringNumber, -1);
            } else {
                midiNum = halfstepsCalculationFromA4(currentTuning[i]) + A4_BNote;//for 440Hz
                setExpected(stringNumber, midiNum);
                //verbose
                System.out.println("La frequencia per la corda " + stringNumber
                        + ", nota " + currentTuning[i]
                        + " es BNote number " + getCurrentBNoteString1()
                        + " i midi note " + (midiNum));
            }
        }
    }

    /**
     * Reads the last character as a one-digit octave and the rest as the name, so "E2" splits into
     * "E" and 2. A non-digit last character makes Integer.parseInt throw NumberFormatException.
     */
    private int halfstepsCalculationFromA4(String noteWithOctave) {
        String noteWithoutOctave = noteWithOctave.substring(0, noteWithOctave.length() - 1);
        int octave = Integer.parseInt(noteWithOctave.substring(noteWithOctave.length() - 1));
        int halfsteps = 0;

        // Gives sharps and flats separate codes 0..16; the next switch folds enharmonic pairs such
        // as C#/Db onto the same semitone above C.
        switch (noteWithoutOctave) {
            case "C":
                halfsteps = 0;
                break;
            case "C#":
                halfsteps = 1;
                break;
            case "Db":
                halfsteps = 2;
                break;
            case "D":
                halfsteps = 3;
                break;
            case "D#":
                halfsteps = 4;
                break;
            case "Eb":
                halfsteps = 5;
                break;
            case "E":
                halfsteps = 6;
                break;
            case "F":
                halfsteps = 7;
                break;
            case "F#":
                halfsteps = 8;
                break;
            case "Gb":
                halfsteps = 9;
                break;
            case "G":
                halfsteps = 10;
                break;
            case "G#":
                halfsteps = 11;
                break;
            case "Ab":
                halfsteps = 12;
                break;
            case "A":
                halfsteps = 13;
                break;
            case "A#":
                halfsteps = 14;
                break;
            case "Bb":
                halfsteps = 15;
                break;
            case "B":
                halfsteps = 16;
                break;

            default:
                // An unknown name gets -1, which the next switch leaves at 0, so the note is
                // computed as C.
                halfsteps = -1;
                break;
        }

        // halfsteps above C within the octave
        int halfstepsFromC = 0;
        switch (halfsteps) {
            case 0:
                break;
            case 1:
            case 2:
                halfstepsFromC = 1;
                break;
            case 3:
                halfstepsFromC = 2;
                break;
            case 4:
            case 5:
                halfstepsFromC = 3;
                break;
            case 6:
                halfstepsFromC = 4;
                break;
            case 7:
                halfstepsFromC = 5;
                break;
            case 8:
            case 9:
                halfstepsFromC = 6;
                break;
            case 10:
                halfstepsFromC = 7;
                break;
            case 11:
            case 12:
                halfstepsFromC = 8;
                break;
            case 13:
                halfstepsFromC = 9;
                break;
            case 14:
            case 15:
                halfstepsFromC = 10;
                break;
            case 16:
                halfstepsFromC = 11;
                break;
            default:
                System.out.println("WTF HALFSTEPCALCULATION");
                break;
        }

        // Semitones from A4, which sits at 4*12 + 9 = 57. For E2: 4 + 24 - 57 = -29, and adding 69
        // gives MIDI 40. For A4: 9 + 48 - 57 = 0.
        halfsteps = halfstepsFromC + (octave * halfstepsOctave) - (4*halfstepsOctave + 9);

        return halfsteps;
    }

    /**
     * Returns how many semitones to go up from the desired note's name to the fundamental's,
     * wrapped into 0..11, with octave digits ignored. For "B3" to "E4": 4 - 11 = -7, plus 12 gives
     * 5. Only natural and flat names are matched; any other name is logged and counted as C.
     */
    public int halfstepsCalculationWhetherOctave(String desired, String fundamental) {
        String noteWithoutOctaveFrom = desired.substring(0, desired.length() - 1);
        String noteWithoutOctaveTo = fundamental.substring(0, fundamental.length() - 1);

        int halfstepsFrom = 0;
        int halfstepsTo = 0;

        switch (noteWithoutOctaveFrom) {
            case "C":
                halfstepsFrom = 0;
                break;
            case "Db":
                halfstepsFrom = 1;
                break;
            case "D":
                halfstepsFrom = 2;
                break;
            case "Eb":
                halfstepsFrom = 3;
                break;
            case "E":
                halfstepsFrom = 4;
                break;
            case "F":
                halfstepsFrom = 5;
                break;
            case "Gb":
                halfstepsFrom = 6;
                break;
            case "G":
                halfstepsFrom = 7;
                break;
            case "Ab":
                halfstepsFrom = 8;
                break;
            case "A":
                halfstepsFrom = 9;
                break;
            case "Bb":
                halfstepsFrom = 10;
                break;
            case "B":
                halfstepsFrom = 11;
                break;
            default:
                System.out.println("WTF HALFSTEPCALCULATION");
                break;
        }

        switch (noteWithoutOctaveTo) {
            case "C":
                halfstepsTo = 0;
                break;
            case "Db":
                halfstepsTo = 1;
                break;
            case "D":
                halfstepsTo = 2;
                break;
            case "Eb":
                halfstepsTo = 3;
                break;
            case "E":
                halfstepsTo = 4;
                break;
            case "F":
                halfstepsTo = 5;
                break;
            case "Gb":
                halfstepsTo = 6;
                break;
            case "G":
                halfstepsTo = 7;
                break;
            case "Ab":
                halfstepsTo = 8;
                break;
            case "A":
                halfstepsTo = 9;
                break;
            case "Bb":
                halfstepsTo = 10;
                break;
            case "B":
                halfstepsTo = 11;
                break;
            default:
                System.out.println("WTF HALFSTEPCALCULATION");
                break;
        }

        int distance = halfstepsTo - halfstepsFrom;

        // A downward difference is moved up one octave, so the result is never negative.
        if (distance < 0) {
            distance = distance + halfstepsOctave;
        }

        System.out.println("El traste on tenim la nota de la següent corda es " + distance);

        return distance;
    }

    /**
     * A negative midiNote is the absent-string sentinel and nulls the slot. Otherwise a fresh note
     * at centre bend 8192 replaces it. Strings outside 1..6 are only logged.
     */
    private void setExpected(int string, int midiNote) {
        if (midiNote < 0) {
            switch (string) {
                case 1:
                    expBNoteString1 = null;
                    break;
                case 2:
                    expBNoteString2 = null;
                    break;
                case 3:
                    expBNoteString3 = null;
                    break;
                case 4:
                    expBNoteString4 = null;
                    break;
                case 5:
                    expBNoteString5 = null;
                    break;
                case 6:
                    expBNoteString6 = null;
                    break;
                default:
                    System.out.println("WTF SETEXPECTED negative");
                    break;
            }
        } else {
            switch (string) {
                case 1:
                    expBNoteString1 = new PitchBendNote(midiNote);
                    break;
                case 2:
                    expBNoteString2 = new PitchBendNote(midiNote);
                    break;
                case 3:
                    expBNoteString3 = new PitchBendNote(midiNote);
                    break;
                case 4:
                    expBNoteString4 = new PitchBendNote(midiNote);
                    break;
                case 5:
                    expBNoteString5 = new PitchBendNote(midiNote);
                    break;
                case 6:
                    expBNoteString6 = new PitchBendNote(midiNote);
                    break;
                default:
                    System.out.println("WTF SETEXPECTED");
                    break;
            }
        }
    }

    /**
     * The value is a combined number (midi*100000 + bend), and the two-argument constructor splits
     * it back: 4010192 becomes MIDI 40 with bend 10192.
     */
    private void setCurrent(int string, int midiNote) {
        switch (string) {
            case 1:
                currentBNoteString1 = new PitchBendNote(midiNote, false);
                break;
            case 2:
                currentBNoteString2 = new PitchBendNote(midiNote, false);
                break;
            case 3:
                currentBNoteString3 = new PitchBendNote(midiNote, false);
                break;
            case 4:
                currentBNoteString4 = new PitchBendNote(midiNote, false);
                break;
            case 5:
                currentBNoteString5 = new PitchBendNote(midiNote, false);
                break;
            case 6:
                currentBNoteString6 = new PitchBendNote(midiNote, false);
                break;
            default:
                System.out.println("WTF SETCURRENT");
                break;
        }
    }

    /**
     * Replaces the bend of a string's current note and recomputes its combined number. The slot is
     * dereferenced directly, so it must already hold a current note from copyExpectedToCurrent or
     * detuning.
     */
    public void updateBNoteBend(int currentString, int newbend) {

        System.out.println("updateBNoteBend string " + currentString + " value bend " + newbend);
        switch (currentString) {
            case 1:
                currentBNoteString1.updateBend(newbend);
                break;
            case 2:
                currentBNoteString2.updateBend(newbend);
                break;
            case 3:
                currentBNoteString3.updateBend(newbend);
                break;
            case 4:
                currentBNoteString4.updateBend(newbend);
                break;
            case 5:
                currentBNoteString5.updateBend(newbend);
                break;
            case 6:
                currentBNoteString6.updateBend(newbend);
                break;
            default:
                System.out.println("WTF UPDATEBNOTE BEND");
                break;
        }
    }
    /**
     * Adds newbend to the bend instead of replacing it: 8192 plus 500 gives 8692, and for MIDI 40
     * the combined number becomes 4008692. The same non-null rule as updateBNoteBend applies.
     */
    public void sumToBNoteBend(int currentString, int newbend) {
        switch (currentString) {
            case 1:
                currentBNoteString1.sumBend(newbend);
                break;
            case 2:
                currentBNoteString2.sumBend(newbend);
                break;
            case 3:
                currentBNoteString3.sumBend(newbend);
                break;
            case 4:
                currentBNoteString4.sumBend(newbend);
                break;
            case 5:
                currentBNoteString5.sumBend(newbend);
                break;
            case 6:
                currentBNoteString6.sumBend(newbend);
                break;
            default:
                System.out.println("WTF UPDATEBNOTE BEND");
                break;
        }
    }

    /**
     * Each current slot gets a new object with the expected MIDI number at centre bend, so later
     * bend changes never reach the expected notes. A null expected slot gives a null current slot.
     */
    public void copyExpectedToCurrent() {
        if (expBNoteString1 != null) {
            currentBNoteString1 = new PitchBendNote(expBNoteString1);
        } else {
            currentBNoteString1 = null;
        }

        if (expBNoteString2 != null) {
            currentBNoteString2 = new PitchBendNote(expBNoteString2);
        } else {
            currentBNoteString2 = null;
        }

        if (expBNoteString3 != null) {
            currentBNoteString3 = new PitchBendNote(expBNoteString3);
        } else {
            currentBNoteString3 = null;
        }

        if (expBNoteString4 != null) {
            currentBNoteString4 = new PitchBendNote(expBNoteString4);
        } else {
            currentBNoteString4 = null;
        }

        if (expBNoteString5 != null) {
            currentBNoteString5 = new PitchBendNote(expBNoteString5);
        } else {
            currentBNoteString5 = null;
        }

        if (expBNoteString6 != null) {
            currentBNoteString6 = new PitchBendNote(expBNoteString6);
        } else {
            currentBNoteString6 = null;
        }
    }

    /**
     * 1-based lookup. Absent strings return null, and numbers outside 1..6 are logged and also
     * return null.
     */
    public PitchBendNote getExpectedBNoteString(int string){

        PitchBendNote forRetrun;

        switch (string) {
            case 1:
                forRetrun = expBNoteString1;
                break;
            case 2:
                forRetrun = expBNoteString2;
                break;
            case 3:
                forRetrun = expBNoteString3;
                break;
            case 4:
                forRetrun = expBNoteString4;
                break;
            case 5:
                forRetrun = expBNoteString5;
                break;
            case 6:
                forRetrun = expBNoteString6;
                break;
            default:
                forRetrun = null;
                System.out.println("WTF GETEXPECTEDBNOTESTRING");
                break;
        }
        return forRetrun;
    }

    /**
     * Same 1-based rule as getExpectedBNoteString. A null result also means the string has not
     * been copied or detuned yet.
     */
    public PitchBendNote getCurrentBNoteString(int string){

        PitchBendNote forRetrun;

        switch (string) {
            case 1:
                forRetrun = currentBNoteString1;
                break;
            case 2:
                forRetrun = currentBNoteString2;
                break;
            case 3:
                forRetrun = currentBNoteString3;
                break;
            case 4:
                forRetrun = currentBNoteString4;
                break;
            case 5:
                forRetrun = currentBNoteString5;
                break;
            case 6:
                forRetrun = currentBNoteString6;
                break;
            default:
                forRetrun = null;
                System.out.println("WTF GETCURRENTBNOTESTRING " + string);
                break;
        }
        return forRetrun;
    }

    public int getNumOfStrings() {
        return numOfStrings;
    }

    public String[] getCurrentTuning() {
        return currentTuning;
    }

    /**
     * Replaces the array only. Unlike setTuning, it leaves the expected notes and numOfStrings as
     * computed from the previous tuning.
     */
    public void setCurrentTuning(String[] currentTuning) {
        this.currentTuning = currentTuning;
    }

    public int getBlockedString() {
        return blockedString;
    }

    /**
     * Stores the string number that detuneRandomStrings must leave untouched.
     */
    public void setBlockedString(int tuningNumber) {
        this.blockedString = tuningNumber;
    }

    public PitchBendNote getExpBNoteString1() {
        return expBNoteString1;
    }

    public PitchBendNote getExpBNoteString2() {
        return expBNoteString2;
    }

    public PitchBendNote getExpBNoteString3() {
        return expBNoteString3;
    }

    public PitchBendNote getExpBNoteString4() {
        return expBNoteString4;
    }

    public PitchBendNote getExpBNoteString5() {
        return expBNoteString5;
    }

    public PitchBendNote getExpBNoteString6() {
        return expBNoteString6;
    }

    public PitchBendNote getCurrentBNoteString1() {
        return currentBNoteString1;
    }

    public PitchBendNote getCurrentBNoteString2() {
        return currentBNoteString2;
    }

    public PitchBendNote getCurrentBNoteString3() {
        return currentBNoteString3;
    }

    public PitchBendNote getCurrentBNoteString4() {
        return currentBNoteString4;
    }

    public PitchBendNote getCurrentBNoteString5() {
        return currentBNoteString5;
    }

    public PitchBendNote getCurrentBNoteString6() {
        return currentBNoteString6;
    }
}
