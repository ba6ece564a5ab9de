/*
 * Runs MainActivity rounds under Robolectric and checks the MIDI bytes, views, dialogs and
 * preferences each round leaves behind. Most tests open a round with Device.play, which saves the
 * choices and presses SelectActivity's Next button. They then act through touches and clicks and
 * read the results back from the static MainActivity.midiInstrument, the "MidiDriver" log and
 * ShadowDialog. MainActivity keeps counters such as failedAttempts in static fields, so tests read
 * or set them through ReflectionHelpers, and they clear ShadowLog right before an action so the
 * log holds only that action's messages. The last three tests call MidiInstrument, PitchBendNote
 * and MainActivity's private rules directly.
 */
package com.ixmenia.tuneByEarGuitar;

import static com.ixmenia.tuneByEarGuitar.Device.bend;
import static com.ixmenia.tuneByEarGuitar.Device.check;
import static com.ixmenia.tuneByEarGuitar.Device.drag;
import static com.ixmenia.tuneByEarGuitar.Device.midi;
import static com.ixmenia.tuneByEarGuitar.Device.play;
import static com.ixmenia.tuneByEarGuitar.Device.str;
import static com.ixmenia.tuneByEarGuitar.Device.touch;
import static com.ixmenia.tuneByEarGuitar.Device.tune;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixmenia.tuneByEarGuitar.midi.MidiInstrument;
import com.ixmenia.tuneByEarGuitar.midi.PitchBendNote;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** A round on the fretboard, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class FretboardTest {

    /**
     * Status views for strings 1 to 6, indexed by string - 1, so string 1 maps to status1.
     */
    private static final int[] STATUS = {R.id.status1, R.id.status2, R.id.status3, R.id.status4, R.id.status5, R.id.status6};

    /**
     * Runs before every test because MainActivity's counters and instrument are static and outlive
     * the activity of an earlier test.
     */
    @Before
    public void setUp() {
        Device.reset();
    }

    private static TextView status(MainActivity main, int string) {
        return main.findViewById(STATUS[string - 1]);
    }

    /**
     * Turns a logged MIDI line into its byte values. For example, "E5 00 40" gives {229, 0, 64},
     * and a line holding several messages gives all of their bytes in one array.
     */
    private static int[] bytes(String message) {
        String[] hex = message.split(" ");
        int[] values = new int[hex.length];
        for (int i = 0; i < hex.length; i++) {
            values[i] = Integer.parseInt(hex[i], 16);
        }
        return values;
    }

    /**
     * Newest entry. An empty list throws, so callers use it only after an action that logs
     * something.
     */
    private static String last(List<String> messages) {
        return messages.get(messages.size() - 1);
    }

    /**
     * Returns string 1 unless string 1 is the blocked reference, in which case it returns string
     * 2, so a test never drags the string the app refuses to move.
     */
    private static int notTheReference() {
        return MainActivity.midiInstrument.getBlockedString() == 1 ? 2 : 1;
    }

    /**
     * Reads a TextView from the dialog shown last, so the id must belong to that dialog's layout.
     */
    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /**
     * Very easy detunes one or two strings and keeps every status visible, while medium on steel
     * strings shows only the reference status.
     */
    @Test
    public void newRoundDetunesAroundOneBlockedReference() throws Exception {
        MainActivity main = play(R.string.veryEasyForDifficultyArray);
        int reference = MainActivity.midiInstrument.getBlockedString();
        int detuned = 0;
        for (int string = 1; string <= 6; string++) {
            // 8192 is the MIDI pitch-bend centre, so any other value marks a detuned string.
            detuned += bend(string) != 8192 ? 1 : 0;
            assertEquals(View.VISIBLE, status(main, string).getVisibility());
        }
        assertTrue(detuned >= 1 && detuned <= 2);
        assertEquals(8192, bend(reference));
        // The reference string is never bent, and it is labelled in green as the reference.
        assertEquals(str(R.string.refStatusText), status(main, reference).getText().toString());
        assertEquals(Color.GREEN, status(main, reference).getCurrentTextColor());
        assertEquals(R.drawable.bkg_nylon, shadowOf(main.findViewById(R.id.background).getBackground()).getCreatedFromResId());

        // The second round uses the steel guitar at medium difficulty, so it checks both the
        // hidden hints and the steel background.
        main = play(str(R.string.tuneByEarTrainerForModeArray), str(R.string.steelStringForGuitarArray),
                str(R.string.mediumForDifficultyArray), str(R.string.standardForTuningArray));
        reference = MainActivity.midiInstrument.getBlockedString();
        for (int string = 1; string <= 6; string++) {
            assertEquals(string == reference ? View.VISIBLE : View.INVISIBLE, status(main, string).getVisibility());
        }
        assertEquals(R.drawable.bkg_steel, shadowOf(main.findViewById(R.id.background).getBackground()).getCreatedFromResId());
        // The header is built as instrument type, " - ", tuning name, " tuning - Difficulty: ",
        // difficulty.
        assertEquals(str(R.string.steelStringForGuitarArray) + " - " + str(R.string.standardForTuningArray)
                        + " tuning - Difficulty: " + str(R.string.mediumForDifficultyArray),
                ((TextView) main.findViewById(R.id.invisible_upper)).getText().toString());
    }

    @Test
    public void masterShowsItsPassCountAndTunedGuitarDetunesNothing() throws Exception {
        // Chuck Norris saved as passed puts master one level past it in the selection list, so the
        // preference is written before play opens SelectActivity.
        Device.prefs().edit().putString("userMaxDifficultyPassed", str(R.string.chuckNorrisForDifficultyArray)).commit();
        MainActivity main = play(R.string.masterChallengeForDifficultyArray);
        // A new master round shows its pass counter at zero out of ten.
        assertTrue(((TextView) main.findViewById(R.id.invisible_upper)).getText().toString().endsWith(" - 0 / 10"));

        // In tuned-guitar mode, pressing check leaves every string at the centre and marks no
        // string as the reference, and every machine head stays enabled.
        main = play(str(R.string.tunedGuitarForModeArray), str(R.string.nylonStringForGuitarArray),
                str(R.string.hardForDifficultyArray), str(R.string.standardForTuningArray));
        check(main);
        for (int string = 1; string <= 6; string++) {
            assertEquals(8192, bend(string));
            assertNotEquals(str(R.string.refStatusText), status(main, string).getText().toString());
            assertTrue(Device.head(main, string).isEnabled());
        }
    }

    @Test
    public void liftingAFingerOnAFretSendsTheBendThenTheNote() throws Exception {
        MainActivity main = play(R.string.easyForDifficultyArray);
        // Clears the log after setup, so the list holds only what the fret touch sends.
        ShadowLog.clear();

        // The note is sent when the finger lifts, so a lone ACTION_UP is enough.
        touch(main.findViewById(R.id.F3S6), MotionEvent.ACTION_UP, 10);

        List<String> sent = midi();
        // The pitch bend is second to last, so the string's current detune is in place before the
        // note sounds.
        int[] bendMessage = bytes(sent.get(sent.size() - 2));
        // 0xE5 is a pitch bend on channel 5, which is string 6 because the channel is string - 1.
        assertEquals(0xE5, bendMessage[0]);
        // The 14-bit bend value is the low byte plus the high byte shifted by 7. For example, 00
        // 40 gives 0 + (64 << 7) = 8192.
        assertEquals(bend(6), bendMessage[1] + (bendMessage[2] << 7));
        // Note-on on channel 5 for note 0x2B = 43 at velocity 127: string 6 is E2 (40), plus 3
        // frets.
        assertEquals("95 2B 7F", last(sent));
        assertNotNull(main.findViewById(R.id.F3S6).getAnimation());

        // A long click switches chord mode on. Touching open string 2 then plays the C chord's
        // note on that string, 0x3C = 60, rather than the open B3 (59).
        main.findViewById(R.id.chordChoiceButton).performLongClick();
        touch(main.findViewById(R.id.F0S2), MotionEvent.ACTION_UP, 10);
        assertEquals("91 3C 7F", last(midi()));
    }

    @Test
    public void draggingAMachineHeadBendsItsStringAndTurnsItsImage() throws Exception {
        MainActivity main = play(R.string.veryEasyForDifficultyArray);
        // Uses a string that may move, and tunes first so the starting bend is near the centre and
        // the 10-step drag stays in range.
        int string = notTheReference();
        tune(main);
        int before = bend(string);
        // Starting the image code at 95 checks the wrap: nextImageMH(95, 10) gives 5.
        ReflectionHelpers.setField(main, "mh" + string + "ImageCode", 95);
        ShadowLog.clear();

        // Each drag step is bendTrigger pixels wide and moves the bend by 20, so 10 steps add 200.
        drag(main, string, 10);

        int[] sent = bytes(last(midi()));
        // Pitch bend on channel string - 1, so a drag on string 2 is sent as 0xE1.
        assertEquals(0xE0 + string - 1, sent[0]);
        assertEquals(before + 200, sent[1] + (sent[2] << 7));
        assertEquals(before + 200, bend(string));
        assertEquals(5, (int) ReflectionHelpers.getField(main, "mh" + string + "ImageCode"));
        // A small upward bend falls in the yellow-green band and is shown as a single "#". The
        // result text then reports the guitar as out of tune.
        assertEquals(Color.rgb(173, 255, 47), status(main, string).getCurrentTextColor());
        assertEquals("#", status(main, string).getText().toString());
        TextView result = main.findViewById(R.id.resultTextView);
        assertEquals(str(R.string.notOnTuneMessage), result.getText().toString());
        // Dragging the same distance back restores the bend, and both the status and the result
        // return to in tune.
        drag(main, string, -10);
        assertEquals(Color.GREEN, status(main, string).getCurrentTextColor());
        assertEquals(str(R.string.onTuneMessage), result.getText().toString());

        int reference = MainActivity.midiInstrument.getBlockedString();
        ShadowLog.clear();
        // A drag on the blocked reference sends no MIDI and leaves its bend at the centre.
        drag(main, reference, 30);
        assertTrue(midi().isEmpty());
        assertEquals(8192, bend(reference));
    }

    @Test
    public void doubleClickOnAMachineHeadPlaysItsOpenString() throws Exception {
        MainActivity main = play(R.string.easyForDifficultyArray);
        View head = Device.head(main, 1);
        ShadowLog.clear();

        // Two quick taps make a double click, which plays open string 1: note-on channel 0, note
        // 0x40 = 64 (E4).
        for (int press = 0; press < 2; press++) {
            touch(head, MotionEvent.ACTION_DOWN, 10);
            touch(head, MotionEvent.ACTION_UP, 10);
        }
        assertEquals("90 40 7F", last(midi()));

        ShadowLog.clear();
        touch(head, MotionEvent.ACTION_DOWN, 10);
        touch(head, MotionEvent.ACTION_UP, 10);
        touch(head, MotionEvent.ACTION_DOWN, 10);
        // Holding the second press for 300 ms is too long for a double click, so no note is sent.
        Thread.sleep(300);
        touch(head, MotionEvent.ACTION_UP, 10);
        assertTrue(midi().isEmpty());
    }

    @Test
    public void passingExtremeKeepsTheTimeUnlocksChuckNorrisAndItsButtonStartsIt() throws Exception {
        MainActivity main = play(R.string.extremeForDifficultyArray);
        // Tunes every string and then waits 150 ms, so the recorded round time is at least 100.
        tune(main);
        Thread.sleep(150);

        // The verdict is already shown on ACTION_DOWN, before the button is released.
        touch(main.findViewById(R.id.checkButton), MotionEvent.ACTION_DOWN, 10);
        TextView result = main.findViewById(R.id.resultTextView);
        assertEquals(str(R.string.onTuneMessage), result.getText().toString());
        assertEquals(Color.GREEN, result.getCurrentTextColor());
        touch(main.findViewById(R.id.checkButton), MotionEvent.ACTION_UP, 10);

        // 999999999 is the default when no record is stored, so a value below it shows that a time
        // was saved.
        long record = Device.prefs().getLong("userInitRecordForExtreme", 999999999);
        assertTrue(record >= 100 && record < 999999999);
        // Passing extreme raises the highest passed difficulty, which unlocks Chuck Norris.
        assertEquals(str(R.string.extremeForDifficultyArray), Device.prefs().getString("userMaxDifficultyPassed", null));
        assertEquals(str(R.string.onTuneExtremePassedUnblockChuckMessage), dialogText(R.id.dialogMessageOnTune));

        // The dialog's next-difficulty button starts a Chuck Norris round at once, and the result
        // text resets to its question marks.
        ShadowDialog.getLatestDialog().findViewById(R.id.nextGameNextDifficultyButtonOnTune).performClick();

        assertTrue(((TextView) main.findViewById(R.id.invisible_upper)).getText().toString()
                .endsWith(str(R.string.chuckNorrisForDifficultyArray)));
        assertEquals(str(R.string.doubleQuestion), result.getText().toString());
    }

    @Test
    public void masterCountsEachPassAndTheSameLevelButtonDetunesAnew() throws Exception {
        // Saves Chuck Norris as passed so master is offered. It then tunes, waits and checks, for
        // one successful master pass.
        Device.prefs().edit().putString("userMaxDifficultyPassed", str(R.string.chuckNorrisForDifficultyArray)).commit();
        MainActivity main = play(R.string.masterChallengeForDifficultyArray);
        tune(main);
        Thread.sleep(150);

        check(main);
        // After the first master pass, the dialog message starts with the digit 9.
        assertEquals("9" + str(R.string.onTuneChallengeCaseFirstMessage), dialogText(R.id.dialogMessageOnTune));
        // The same-level button moves the counter to 1 / 10 and detunes at least one string again.
        ShadowDialog.getLatestDialog().findViewById(R.id.nextGameSameDifficultyButtonOnTune).performClick();

        assertTrue(((TextView) main.findViewById(R.id.invisible_upper)).getText().toString().endsWith(" - 1 / 10"));
        int detuned = 0;
        for (int string = 1; string <= 6; string++) {
            detuned += bend(string) != 8192 ? 1 : 0;
        }
        assertTrue(detuned >= 1);
    }

    @Test
    public void extremeGivesThreeTriesThenANewRound() throws Exception {
        MainActivity main = play(R.string.extremeForDifficultyArray);
        tune(main);
        int string = notTheReference();
        // Detunes a movable string by 20 steps, which is +400 bend, so every check below misses.
        drag(main, string, 20);
        int reference = MainActivity.midiInstrument.getBlockedString();

        // The first two misses report 2 and then 1 tries left.
        for (int left = 2; left >= 1; left--) {
            check(main);
            assertEquals(str(R.string.outOfTuneExtremeLeftMessagePart1) + left + str(R.string.outOfTuneExtremeLeftMessagePart2),
                    dialogText(R.id.dialogMessageOutOfTune));
            ShadowDialog.getLatestDialog().dismiss();
            // A miss keeps the player's bend, about 8192 + 400, so the next try starts where the
            // player left off.
            assertEquals(8192 + 400, bend(string), 10);
        }
        // The per-string hints stay hidden between tries, and only the reference status shows.
        for (int s = 1; s <= 6; s++) {
            assertEquals(s == reference ? View.VISIBLE : View.INVISIBLE, status(main, s).getVisibility());
        }
        // The third miss shows the final extreme message, and its next-game button resets
        // failedAttempts to 0.
        check(main);
        assertEquals(str(R.string.outOfTuneExtremeMessage), dialogText(R.id.dialogMessageOutOfTune));
        ShadowDialog.getLatestDialog().findViewById(R.id.nextGameOutOfTune).performClick();
        assertEquals(0, (int) ReflectionHelpers.getStaticField(MainActivity.class, "failedAttempts"));
    }

    @Test
    public void aMissEndsAChallengeButOnlyCountsOnHard() throws Exception {
        MainActivity main = play(R.string.hardForDifficultyArray);
        tune(main);
        drag(main, notTheReference(), 20);
        // On hard, a miss opens no dialog, yet it adds one to failedAttempts.
        check(main);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, (int) ReflectionHelpers.getStaticField(MainActivity.class, "failedAttempts"));

        // Saving Asian challenge as passed keeps God challenge within the selection list.
        Device.prefs().edit().putString("userMaxDifficultyPassed", str(R.string.asianChallengeForDifficultyArray)).commit();
        main = play(R.string.godChallengeForDifficultyArray);
        tune(main);
        drag(main, notTheReference(), 20);
        check(main);
        // A miss in God challenge ends the round with its own out-of-tune dialog.
        assertEquals(str(R.string.outOfTuneGodMessage), dialogText(R.id.dialogMessageOutOfTune));
    }

    @Test
    public void muteSilencesTheSixChannelsAndClearsTheAnimations() throws Exception {
        MainActivity main = play(R.string.easyForDifficultyArray);
        // Plays a fret first, so it is animated when mute is pressed.
        touch(main.findViewById(R.id.F2S4), MotionEvent.ACTION_UP, 10);

        main.findViewById(R.id.muteButton).performClick();

        // Mute logs one line with controller 0x78 (All Sound Off) for each of channels 0 to 5,
        // which covers all six strings.
        assertEquals("B0 78 00 B1 78 00 B2 78 00 B3 78 00 B4 78 00 B5 78 00", last(midi()));
        // Mute removes the fret's animation and leaves it fully transparent.
        assertNull(main.findViewById(R.id.F2S4).getAnimation());
        assertEquals(0f, main.findViewById(R.id.F2S4).getAlpha(), 0f);
    }

    @Test
    public void chordButtonStepsThroughCagedAndLongClickTogglesChordMode() throws Exception {
        MainActivity main = play(R.string.easyForDifficultyArray);
        TextView chord = main.findViewById(R.id.chordChoiceButton);
        StringBuilder seen = new StringBuilder(chord.getText());
        // Five clicks step through C, A, G, E and D and then wrap back to C.
        for (int i = 0; i < 5; i++) {
            chord.performClick();
            seen.append(chord.getText());
        }
        assertEquals("CAGEDC", seen.toString());
        // A long click toggles chord mode, which shows as green when on and red when off.
        chord.performLongClick();
        assertEquals(Color.GREEN, chord.getCurrentTextColor());
        chord.performLongClick();
        assertEquals(Color.RED, chord.getCurrentTextColor());

        // In open G tuning the chord button is hidden.
        main = play(str(R.string.tuneByEarTrainerForModeArray), str(R.string.nylonStringForGuitarArray),
                str(R.string.easyForDifficultyArray), str(R.string.openGForTuningArray));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.chordChoiceButton).getVisibility());
    }

    @Test
    public void playChordSweepsTheChordFromString1To6() throws Exception {
        MainActivity main = play(R.string.easyForDifficultyArray);
        ShadowLog.clear();

        main.findViewById(R.id.playChordButton).performClick();

        List<String> notes = new ArrayList<>();
        for (String message : midi()) {
            // Keeps only note-on messages, whose status byte starts with 9, and drops the pitch
            // bends sent with them.
            if (message.startsWith("9")) {
                notes.add(message);
            }
        }
        // The C chord is sounded from string 1 (channel 0) to string 6 (channel 5): E4, C4, G3,
        // E3, C3, G2.
        assertEquals(List.of("90 40 7F", "91 3C 7F", "92 37 7F", "93 34 7F", "94 30 7F", "95 2B 7F"), notes);
    }

    @Test
    public void menuStartsANewGameOpensHelpAndGoesBackToSettings() throws Exception {
        MainActivity main = play(R.string.hardForDifficultyArray);
        // Starts with two misses counted, so the reset done by the new-game button can be seen.
        ReflectionHelpers.setStaticField(MainActivity.class, "failedAttempts", 2);

        main.findViewById(R.id.menuButton).performClick();
        // New game clears failedAttempts and resets the result text.
        ShadowDialog.getLatestDialog().findViewById(R.id.onMenuDialogNewGameButton).performClick();
        assertEquals(0, (int) ReflectionHelpers.getStaticField(MainActivity.class, "failedAttempts"));
        assertEquals(str(R.string.doubleQuestion), ((TextView) main.findViewById(R.id.resultTextView)).getText().toString());

        main.findViewById(R.id.menuButton).performClick();
        // The help dialog's first FAQ entry contains its explanation text.
        ShadowDialog.getLatestDialog().findViewById(R.id.onMenuDialogHelpButton).performClick();
        assertTrue(dialogText(R.id.helpTextFAQ1).contains(str(R.string.helpTextFAQExpl1)));

        main.findViewById(R.id.menuButton).performClick();
        // The settings button finishes MainActivity, which returns to SelectActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.onMenuDialogSettingsButton).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void resumeStartsTheDriverWithTheGuitarsProgramPauseStopsAndDestroyUnbinds() throws Exception {
        Device.prefs().edit().putBoolean(MainActivity.CHORD_MODE_INIT_KEY, true).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                Device.next(str(R.string.tuneByEarTrainerForModeArray), str(R.string.steelStringForGuitarArray),
                        str(R.string.easyForDifficultyArray), str(R.string.standardForTuningArray)));
        // Clears the log before setup, so the driver log holds only this activity's lifecycle.
        ShadowLog.clear();
        controller.setup();
        Device.idle();

        List<String> driver = Device.log("MidiDriver");
        int started = driver.indexOf("start");
        // Once the driver starts, it sends a program change to 0x19 (General MIDI 25, steel-string
        // acoustic guitar) on channels 0 to 5 in one line.
        assertTrue(started >= 0 && driver.indexOf("C0 19 C1 19 C2 19 C3 19 C4 19 C5 19") > started);
        controller.pause();
        // Pausing stops the driver.
        assertEquals("stop", last(Device.log("MidiDriver")));
        controller.stop().destroy();
        // Destroying the activity unbinds the billing connection stored in mServiceConn.
        assertTrue(shadowOf(Device.app()).getUnboundServiceConnections()
                .contains(ReflectionHelpers.getField(controller.get(), "mServiceConn")));
    }

    @Test
    public void midiInstrumentNamesNotesAndDetunesWithinRangeAvoidingTheBlockedString() {
        // Flat and sharp names of the same pitch give the same note number: Db3 and C#3 are both
        // 49.
        MidiInstrument guitar = new MidiInstrument(new String[]{"E4", "B3", "Gb3", "Db3", "C#3", "E2"}, 5);
        int[] notes = {64, 59, 54, 49, 49, 40};
        for (int string = 1; string <= 6; string++) {
            assertEquals(notes[string - 1], guitar.getExpectedBNoteString(string).getMidiNoteNumber());
        }
        // Blocks string 3, then runs 200 random detunes, each starting again from the expected
        // notes.
        guitar.setBlockedString(3);
        for (int round = 0; round < 200; round++) {
            guitar.copyExpectedToCurrent();
            guitar.detuneRandomStrings();
            // The blocked string is never detuned.
            assertEquals(8192, guitar.getCurrentBNoteString(3).getBendValue());
            for (int string = 1; string <= 6; string++) {
                PitchBendNote current = guitar.getCurrentBNoteString(string);
                assertEquals(notes[string - 1], current.getMidiNoteNumber());
                // Detuning changes only the bend, never the note, and keeps the bend within 3192
                // of the centre.
                assertTrue(Math.abs(current.getBendValue() - 8192) <= 3192);
            }
        }
    }

    @Test
    public void pitchBendNotePacksAndUnpacksNoteAndBend() {
        // A packed value is note × 100000 + bend, so note 40 at the centre gives 4008192.
        assertEquals(4008192, new PitchBendNote(40).getBNoteNumber());
        // The boolean constructor unpacks a packed value: 4005000 gives note 40 and bend 5000.
        PitchBendNote unpacked = new PitchBendNote(4005000, true);
        assertEquals(40, unpacked.getMidiNoteNumber());
        assertEquals(5000, unpacked.getBendValue());
        // A bend of 5000 - 200 = 4800 repacks as 4004800.
        unpacked.sumBend(-200);
        assertEquals(4004800, unpacked.getBNoteNumber());
        // Copying a note resets its bend to the centre.
        assertEquals(8192, new PitchBendNote(unpacked).getBendValue());
    }

    @Test
    public void rulesOfImagesStatusBandsTimesAndTuningSteps() throws Exception {
        MainActivity main = play(R.string.easyForDifficultyArray);
        // Each row is current image, step and expected image. The image wraps modulo 100: 95 + 230
        // = 325 gives 25, and 0 - 1 gives 99.
        int[][] images = {{95, 10, 5}, {90, 10, 0}, {5, -30, 75}, {95, 230, 25}, {0, -1, 99}};
        for (int[] image : images) {
            assertEquals(image[2], (int) ReflectionHelpers.callInstanceMethod(main, "nextImageMH",
                    ClassParameter.from(int.class, image[0]), ClassParameter.from(int.class, image[1])));
        }

        // Ratios around 1.0 fall into colour bands: within 2% is yellow-green, 5% is yellow, 10%
        // is orange, 20% is red and 25% is brown.
        double[] ratios = {1.0, 0.98, 1.02, 0.95, 1.05, 0.9, 1.1, 0.8, 1.2, 0.75, 1.25};
        int yellowGreen = Color.rgb(173, 255, 47), orange = Color.rgb(255, 165, 0), brown = Color.rgb(180, 35, 35);
        int[] colors = {Color.GREEN, yellowGreen, yellowGreen, Color.YELLOW, Color.YELLOW, orange, orange,
                Color.RED, Color.RED, brown, brown};
        // Ratios below 1 are marked with sharps and ratios above 1 with flats. Red and brown share
        // orange's three marks.
        String[] marks = {"", "#", "b", "##", "bb", "###", "bbb", "###", "bbb", "###", "bbb"};
        for (int i = 0; i < ratios.length; i++) {
            int color = ReflectionHelpers.callInstanceMethod(main, "ratioToColor", ClassParameter.from(double.class, ratios[i]));
            assertEquals("ratio " + ratios[i], colors[i], color);
            assertEquals("ratio " + ratios[i], marks[i], ReflectionHelpers.callInstanceMethod(main, "ratioToText",
                    ClassParameter.from(int.class, color), ClassParameter.from(double.class, ratios[i])));
        }

        Locale locale = Locale.getDefault();
        // Sets the US locale so the decimal separator is a point. The previous default is restored
        // in finally.
        Locale.setDefault(Locale.US);
        try {
            // Zero shows nothing and under a minute shows seconds with two decimals, for example
            // 7.256 gives "7.26s". Longer times show mm:ss or hh:mm:ss without the fraction, for
            // example 3725.4 gives 1 h 2 min 5 s.
            double[] seconds = {0, 7.256, 83.5, 3725.4};
            String[] shown = {"", "7.26s", "01:23", "01:02:05"};
            for (int i = 0; i < seconds.length; i++) {
                assertEquals(shown[i], ReflectionHelpers.callStaticMethod(MainActivity.class, "secondsToHourMinutes",
                        ClassParameter.from(double.class, seconds[i])));
            }
        } finally {
            Locale.setDefault(locale);
        }

        // Standard notes give the standard tuning's name, while open G notes give "NotStandard".
        assertEquals(str(R.string.standardForTuningArray), ReflectionHelpers.callInstanceMethod(main, "tuningSteps"));
        main.tuning = new String[]{"D4", "B3", "G3", "D3", "G2", "D2"};
        assertEquals("NotStandard", ReflectionHelpers.callInstanceMethod(main, "tuningSteps"));
    }
}
