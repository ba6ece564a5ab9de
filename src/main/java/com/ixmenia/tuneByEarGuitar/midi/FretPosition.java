/*
 * Holds a fret number and a channel number as two public, mutable fields.
 */
package com.ixmenia.tuneByEarGuitar.midi;

public class FretPosition {


    public int fret;
    public int channel;

    public FretPosition(int fret, int channel){
        this.fret = fret;
        this.channel = channel;
    }
}
