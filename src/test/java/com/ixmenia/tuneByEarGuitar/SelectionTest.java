/*
 * Checks the splash screen, SelectActivity's spinners and the handoff to MainActivity. Results are
 * read through Robolectric shadows and the shared preferences. The splash finishes from its own
 * Timer thread, so that test waits in real time instead of idling the looper. Selection tests
 * write preferences before building SelectActivity, because it reads the saved choices when it is
 * set up. Its private helpers are called through ReflectionHelpers.
 */
package com.ixmenia.tuneByEarGuitar;

import static com.ixmenia.tuneByEarGuitar.Device.prefs;
import static com.ixmenia.tuneByEarGuitar.Device.str;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The splash, the selection screen and its Next button. */
@RunWith(RobolectricTestRunner.class)
public class SelectionTest {

    @Before
    public void setUp() {
        // Binds the unpaid billing service and clears MainActivity's static counters before every
        // test.
        Device.reset();
    }

    private static SelectActivity select() {
        // Setup runs create, start and resume, so the spinners are already filled from preferences
        // when the test reads them.
        return Robolectric.buildActivity(SelectActivity.class).setup().get();
    }

    private static Spinner spinner(SelectActivity select, int id) {
        return select.findViewById(id);
    }

    private static String item(Spinner spinner, int position) {
        // String.valueOf turns a null item into "null" instead of throwing, so a missing entry
        // fails an assertion rather than the test code.
        return String.valueOf(spinner.getItemAtPosition(position));
    }

    @Test
    public void splashShowsForThreeSecondsThenStartsSelectionAndFinishes() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Takes the time before the splash is built, so the 3000 ms check covers the whole wait.
        long shown = System.currentTimeMillis();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        assertFalse(splash.isFinishing());
        ViewGroup content = splash.findViewById(android.R.id.content);
        // The splash's only view is its first content child, which shows the app name.
        assertEquals(str(R.string.app_name), ((TextView) content.getChildAt(0)).getText().toString());

        Intent next = Device.waitForStart(splash);

        // The next screen starts no sooner than 3 seconds after the splash is shown.
        assertTrue(System.currentTimeMillis() - shown >= 3000);
        assertEquals(SelectActivity.class.getName(), next.getComponent().getClassName());
        // The splash's Timer thread finishes it right after starting the next screen.
        for (long end = System.currentTimeMillis() + 2000; !splash.isFinishing() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        assertTrue(splash.isFinishing());
    }

    @Test
    public void launcherStartOfARunningTaskFinishesAtOnce() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<SplashScreenActivity> controller = Robolectric.buildActivity(SplashScreenActivity.class, launch);
        // Marking the activity as not its task's root stands for a launcher start of a task that
        // is already running.
        shadowOf(controller.get()).setIsTaskRoot(false);

        // Create alone is enough for the splash to finish.
        controller.create();

        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void selectionOffersDefaultsWhenNothingIsSaved() {
        SelectActivity select = select();

        assertEquals(str(R.string.tuneByEarTrainerForModeArray), spinner(select, R.id.gameModeSpinner).getSelectedItem());
        assertEquals(str(R.string.nylonStringForGuitarArray), spinner(select, R.id.instrumentTypeSpinner).getSelectedItem());
        assertEquals(str(R.string.easyForDifficultyArray), spinner(select, R.id.difficultySpinner).getSelectedItem());
        assertEquals(str(R.string.standardForTuningArray), spinner(select, R.id.tuningSpinner).getSelectedItem());
        Spinner difficulty = spinner(select, R.id.difficultySpinner);
        // With nothing passed, the list has five levels and ends at extreme.
        assertEquals(5, difficulty.getCount());
        assertEquals(str(R.string.extremeForDifficultyArray), item(difficulty, 4));
        // In trainer mode the difficulty spinner stays enabled.
        assertTrue(difficulty.isEnabled());
    }

    @Test
    public void selectionRestoresSavedChoicesAndModeDimsDifficulty() {
        prefs().edit().putString("userInitMode", str(R.string.tunedGuitarForModeArray))
                .putString("userInitInstrumentType", str(R.string.steelStringForGuitarArray))
                .putString("userInitDifficulty", str(R.string.chuckNorrisForDifficultyArray))
                .putString("userInitTuning", str(R.string.openDForTuningArray))
                .putString("userMaxDifficultyPassed", str(R.string.extremeForDifficultyArray)).commit();

        SelectActivity select = select();

        Spinner difficulty = spinner(select, R.id.difficultySpinner);
        assertEquals(str(R.string.steelStringForGuitarArray), spinner(select, R.id.instrumentTypeSpinner).getSelectedItem());
        assertEquals(str(R.string.chuckNorrisForDifficultyArray), difficulty.getSelectedItem());
        assertEquals(str(R.string.openDForTuningArray), spinner(select, R.id.tuningSpinner).getSelectedItem());
        // Extreme passed adds Chuck Norris, which makes six levels.
        assertEquals(6, difficulty.getCount());
        // Tuned-guitar mode disables the difficulty spinner and dims it to alpha 0.8.
        assertFalse(difficulty.isEnabled());
        assertEquals(0.8f, difficulty.getAlpha(), 0.001f);

        // Position 0 is the trainer mode, which re-enables the spinner and restores full alpha.
        spinner(select, R.id.gameModeSpinner).setSelection(0);

        assertTrue(difficulty.isEnabled());
        assertEquals(1.0f, difficulty.getAlpha(), 0.001f);
    }

    @Test
    public void difficultyListReachesOneLevelPastTheHighestPassed() {
        SelectActivity select = select();
        Spinner difficulty = spinner(select, R.id.difficultySpinner);
        int[][] passedAndLast = {
                {R.string.hardForDifficultyArray, R.string.extremeForDifficultyArray},
                {R.string.extremeForDifficultyArray, R.string.chuckNorrisForDifficultyArray},
                {R.string.chuckNorrisForDifficultyArray, R.string.masterChallengeForDifficultyArray},
                {R.string.masterChallengeForDifficultyArray, R.string.godChallengeForDifficultyArray},
                {R.string.godChallengeForDifficultyArray, R.string.asianChallengeForDifficultyArray},
                {R.string.asianChallengeForDifficultyArray, R.string.asianChallengeForDifficultyArray}};
        for (int[] rule : passedAndLast) {
            // Rebuilds the list from the highest passed level and the selected level. The last
            // item is then one level past the one passed.
            ReflectionHelpers.callInstanceMethod(select, "refreshAdapterItemsOnDifficulty",
                    ClassParameter.from(String.class, str(rule[0])),
                    ClassParameter.from(String.class, str(R.string.easyForDifficultyArray)));
            // Asian challenge is the top level, so passing it leaves it as the last item.
            assertEquals(str(rule[1]), item(difficulty, difficulty.getCount() - 1));
        }
    }

    @Test
    public void nextSavesTheChoicesAndStartsTheFretboardWithThem() throws Exception {
        SelectActivity select = select();
        // Index 1 is steel, difficulty index 2 is medium and tuning index 1 is open G.
        spinner(select, R.id.instrumentTypeSpinner).setSelection(1);
        spinner(select, R.id.difficultySpinner).setSelection(2);
        spinner(select, R.id.tuningSpinner).setSelection(1);

        select.findViewById(R.id.nextButton).performClick();

        Intent next = shadowOf(select).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(str(R.string.tuneByEarTrainerForModeArray), next.getStringExtra("selected_mode"));
        assertEquals(str(R.string.guitarForInstrumentArray), next.getStringExtra("selected_instrument"));
        assertEquals(str(R.string.steelStringForGuitarArray), next.getStringExtra("selected_instrument_type"));
        assertEquals(str(R.string.mediumForDifficultyArray), next.getStringExtra("selected_difficulty"));
        // The tuning travels as its notes from string 1 to string 6, each followed by a semicolon.
        assertEquals("D4;B3;G3;D3;G2;D2;", next.getStringExtra("selected_tuning"));
        // The tuning name is followed by one space.
        assertEquals(str(R.string.openGForTuningArray) + " ", next.getStringExtra("selected_tuning_name"));
        assertEquals(str(R.string.steelStringForGuitarArray), prefs().getString("userInitInstrumentType", null));
        assertEquals(str(R.string.mediumForDifficultyArray), prefs().getString("userInitDifficulty", null));
        assertEquals(str(R.string.openGForTuningArray), prefs().getString("userInitTuning", null));
        assertEquals("D4;B3;G3;D3;G2;D2;", prefs().getString("selected_tuning", null));
        assertEquals(str(R.string.openGForTuningArray), prefs().getString("selected_tuning_base", null));
        // The selected tuning has no offset, so 0 is stored.
        assertEquals(0, prefs().getInt("selected_tuning_offset", -1));
    }

    @Test
    public void csvJoinsAndSplitsTheNotes() {
        String[] notes = {"E4", "B3", "G3", "D3", "A2", "E2"};
        // Every note is followed by ';', the last one included, and splitting the result gives the
        // same six notes back.
        assertEquals("E4;B3;G3;D3;A2;E2;", SelectActivity.arrayToCsv(notes));
        assertArrayEquals(notes, SelectActivity.arrayToCsvReverse(SelectActivity.arrayToCsv(notes)));
    }

    @Test
    public void offsetIsShownAsSharpsFlatsOrNothing() {
        SelectActivity select = select();
        int[] offsets = {0, 2, -3};
        String[] shown = {"", "#2", "b3"};
        for (int i = 0; i < offsets.length; i++) {
            // 0 shows nothing, a positive offset shows '#' and the count, and a negative offset
            // shows 'b' and its absolute value.
            ReflectionHelpers.setField(select, "offset", offsets[i]);
            assertEquals(shown[i], ReflectionHelpers.callInstanceMethod(select, "offsetToHumanReadable"));
        }
    }
}
