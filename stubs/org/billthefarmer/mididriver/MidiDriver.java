// Stand-in for the MIDI driver library (a native sound synthesizer, not served by any registry).
// It plays no sound: it accepts each MIDI message and logs its bytes in hex under the tag
// "MidiDriver", so a run or a test can read what the app sent.
package org.billthefarmer.mididriver;

import android.util.Log;

public class MidiDriver {

    private static final String TAG = "MidiDriver";

    /** The synth's figures: max voices, channels, sample rate and mix buffer size. */
    private static final int[] CONFIG = {64, 2, 22050, 128};

    private OnMidiStartListener listener;

    public interface OnMidiStartListener {
        void onMidiStart();
    }

    public void setOnMidiStartListener(OnMidiStartListener listener) {
        this.listener = listener;
    }

    public void start() {
        Log.i(TAG, "start");
        if (listener != null) {
            listener.onMidiStart();
        }
    }

    public void stop() {
        Log.i(TAG, "stop");
    }

    public int[] config() {
        return CONFIG.clone();
    }

    public boolean write(byte[] message) {
        StringBuilder hex = new StringBuilder();
        for (byte b : message) {
            hex.append(String.format("%02X ", b & 0xFF));
        }
        Log.i(TAG, hex.toString().trim());
        return true;
    }
}
