package com.ixmenia.tuneByEarGuitar.midi;

/**
 * Packs a MIDI note and a bend into one int: BNoteNumber = midi * factor + bend. For example, note
 * 40 with no bend is 40 * 100000 + 8192 = 4008192.
 */
public class PitchBendNote{

    static final int factor = 100000;// it has to be bigger than highestBend to be able to deconstruct it
    // The only important maximum values of either negative or positive frequency deviations
    // are representend by the two extrem pitch bend values.
    static final int minLowBend = 0;
    static final int nobend = 8192;
    static final int maxHighBend = 16383;

    private int midiNoteNumber;
    private int bendValue;
    // midiNoteNumber * factor + bendValue
    private int BNoteNumber;

    public PitchBendNote(int midiNoteNumber){

        this.midiNoteNumber = midiNoteNumber;
        this.bendValue = PitchBendNote.getNobend();
        BNoteNumber = (this.midiNoteNumber * factor + PitchBendNote.getNobend());
    }

    /**
     * The boolean only selects this decoding overload. 4008192 % 100000 gives bend 8192 and
     * (4008192 - 8192) / 100000 gives note 40. The packed value must not be negative.
     */
    public PitchBendNote(int BNoteNumber, boolean whateverBoolean){
        this.BNoteNumber = BNoteNumber;
        this.bendValue = this.BNoteNumber % factor;
        this.midiNoteNumber = (this.BNoteNumber - this.bendValue)/factor;
    }
    public PitchBendNote(int midiNoteNumber, int bendValue){

        this.midiNoteNumber = midiNoteNumber;
        this.bendValue = bendValue;
        this.BNoteNumber = (this.midiNoteNumber * factor + this.bendValue);
    }

    //copy constructor (copies the midi note only, without bend)
    public PitchBendNote(PitchBendNote copyPitchBendNote){

        // Keeps only the note; the bend goes back to nobend.
        this(copyPitchBendNote.getMidiNoteNumber());

    }

    /**
     * updateBend and sumBend keep BNoteNumber in step; the plain setters below change one field
     * only.
     */
    public void updateBend(int finalBendNumber) {
        this.bendValue = finalBendNumber;
        BNoteNumber = midiNoteNumber * factor + bendValue;
    }

    /**
     * The delta is added as given, without limiting the bend to minLowBend..maxHighBend.
     */
    public void sumBend(int deltaBendNumber) {

        this.bendValue = bendValue+ deltaBendNumber;
        BNoteNumber = midiNoteNumber*factor + bendValue;
    }


    public int getBNoteNumber() {
        return BNoteNumber;
    }

    public void setBNoteNumber(int BNoteNumber) {
        this.BNoteNumber = BNoteNumber;
    }

    public int getMidiNoteNumber() {
        return midiNoteNumber;
    }

    public void setMidiNoteNumber(int midiNoteNumber) {
        this.midiNoteNumber = midiNoteNumber;
    }

    public int getBendValue() {
        return bendValue;
    }

    public void setBendValue(int bendValue) {
        this.bendValue = bendValue;
    }

    public static int getMinlowbend() {
        return minLowBend;
    }

    public static int getNobend() {
        return nobend;
    }

    public static int getMaxhighbend() {
        return maxHighBend;
    }
}
