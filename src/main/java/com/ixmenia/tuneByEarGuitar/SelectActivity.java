/*
 * Lets the user choose a game mode, guitar type, difficulty and tuning from four spinners,
 * remembers those choices in a private shared-preferences file and starts MainActivity with them
 * as intent extras. onCreate loads the saved tuning notes, base name and offset and wires the mode
 * and tuning listeners and the next button; onResume reloads every saved choice and rebuilds each
 * spinner's adapter with that choice selected. Picking a tuning replaces the tuning note array and
 * resets the offset, while picking a mode enables or dims the difficulty spinner. The next button
 * saves the selections first and then passes them on, the tuning as semicolon-joined notes.
 */
package com.ixmenia.tuneByEarGuitar;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.crash.FirebaseCrash;

/**
 * State lives in instance fields shared by the lifecycle callbacks and the anonymous listeners;
 * the spinner fields are filled by findViewById in the add... methods, so each stays null until
 * its method has run.
 */
public class SelectActivity extends Activity {
	
	/**
	 * Name of the private preferences file read in onCreate, onResume and onRestart and written by
	 * saveSharedPreferences.
	 */
	public static final String PREFS_NAME = "TuneByEarSharedPrefsFile";
	
	private Spinner gameModeSpinner;
	private Spinner instrumentTypeSpinner;
	private Spinner difficultySpinner;
	private Spinner tuningSpinner;
	private ImageButton nextButton;
	
	/**
	 * Note names of the current tuning, one per string; rebuilt from the saved CSV on create,
	 * resume and restart, replaced by the tuning listener with a resource array, and sent on as
	 * CSV by the next button.
	 */
	String[] tuning;
	String base; //the base tuning, a string (like "Standard", "Open G"...)
	/**
	 * Each recognised tuning selection resets it to 0; otherwise it is only read back from
	 * preferences and rendered by offsetToHumanReadable.
	 */
	int offset; //the offset for all tuning strings (can be negative, as -1 and so on).
	
	//SharedPreferences initial user selections 
	String userInitMode;
	/**
	 * Set to the guitar entry in onResume rather than read from preferences.
	 */
	String userInitInstrument;
	String userInitInstrumentType;
	String userInitDifficulty;
	/**
	 * Highest difficulty passed, as its display text; it decides which difficulty list
	 * refreshAdapterItemsOnDifficulty offers, and it defaults to the hard entry.
	 */
	String userMaxDifficultyPassed;
	String userInitTuning;
	/**
	 * Semicolon-joined tuning notes loaded from preferences in onCreate and onRestart; onResume
	 * splits it back into tuning without rereading it.
	 */
	String userInstrumentDefaultTuning;
	
	
	
	/**
	 * Keys for the intent extras sent to MainActivity; TUNING_FOR_NEXT_ACTIVITY doubles as the
	 * preferences key for the saved tuning CSV.
	 */
	private static final String MODE_FOR_NEXT_ACTIVITY = "selected_mode";
	private static final String INSTRUMENT_FOR_NEXT_ACTIVITY = "selected_instrument";
	private static final String INSTRUMENT_TYPE_FOR_NEXT_ACTIVITY = "selected_instrument_type";
	private static final String DIFFICULTY_FOR_NEXT_ACTIVITY = "selected_difficulty";
	private static final String TUNING_FOR_NEXT_ACTIVITY = "selected_tuning"; // raw string
	private static final String NAMED_TUNING_FOR_NEXT_ACTIVITY = "selected_tuning_name";
	/**
	 * TUNING_BASE and TUNING_OFFSET serve only as preference keys; the next activity gets both
	 * merged into the NAMED_TUNING_FOR_NEXT_ACTIVITY text.
	 */
	private static final String TUNING_BASE = "selected_tuning_base";

	private static final String TUNING_OFFSET = "selected_tuning_offset";

	/**
	 * Preference keys for the last selections; onResume reads them back as the spinners' initial
	 * choices, and onSaveInstanceState reuses them as bundle keys.
	 */
	private static final String MODE_INIT_KEY = "userInitMode";
	private static final String INSTRUMENT_INIT_KEY = "userInitInstrument";
	private static final String INSTRUMENT_TYPE_INIT_KEY = "userInitInstrumentType";
	private static final String DIFFICULTY_INIT_KEY = "userInitDifficulty";
	private static final String MAX_DIFFICULTY_PASSED_INIT_KEY = "userMaxDifficultyPassed";
	private static final String TUNING_INIT_KEY = "userInitTuning";
	
	
	private static final String TAG = "Selecter";
	
	/**
	 * Gate checked by the mode listener, which acts only once this turns true at the end of
	 * onCreate.
	 */
	boolean enabledListeners = false;

		
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		 // Both window settings come before setContentView; Android rejects requestWindowFeature
		 // once content has been set.
		 this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		 this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		
		setContentView(R.layout.select_layout);
		
		
		// Logs the device's screen diagonal, density bucket and size bucket, and reports unusual
		// combinations to the crash log.
		isTablet( );
		
		//Restore the last saved tuning, or the default guitar tuning from resources.
		SharedPreferences settingsInstSel = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    	// The default is the standard guitar tuning joined with arrayToCsv, so both branches give
    	// the same semicolon format that arrayToCsvReverse splits below.
    	userInstrumentDefaultTuning = settingsInstSel.getString(TUNING_FOR_NEXT_ACTIVITY, arrayToCsv(getResources().getStringArray(R.array.default_guitar_tuning)));
    	base = settingsInstSel.getString(TUNING_BASE, getResources().getString(R.string.standardForTuningArray));
    	offset = settingsInstSel.getInt(TUNING_OFFSET, 0);

    	tuning = arrayToCsvReverse(userInstrumentDefaultTuning);
    	   
		//Mode refers to the type of app user is playing
		addListenerOnModeSpinnerItemSelection();
		// Listeners are attached before onResume builds the adapters, so the selections made there
		// may fire them; the tuning listener has no enabledListeners check and rewrites tuning and
		// base as soon as it sees a selection.
		addListenerOnTuningSpinnerItemSelection();

		//Set them up with their last choice
		gameModeSpinner.setSelection(getIndex(gameModeSpinner,userInitMode));
		
		// Wires the next button, which saves the choices and launches MainActivity.
		addListenerOnButton();
		
		//Enables the spinner listeners
		enabledListeners = true;
		Log.i(TAG,"ADDED and ENABLED LISTENERS, onCreate");
		
	} // oncreate
	
	/**
	 * Runs after onCreate and after every return to this screen, so each visit reloads the stored
	 * selections and rebuilds all four spinners.
	 */
	@Override
	protected void onResume() {

		super.onResume();

		//Recupera modalitat inicial
		
		SharedPreferences settingsMode = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// Defaults are string resources, so a first launch picks the trainer-mode, nylon-string,
		// easy and standard entries by their display text.
		userInitMode = settingsMode.getString(MODE_INIT_KEY, getResources().getString(R.string.tuneByEarTrainerForModeArray));
		userInitInstrument = getResources().getString(R.string.guitarForInstrumentArray);
		//Recupera tipus instument
		userInitInstrumentType = settingsMode.getString(INSTRUMENT_TYPE_INIT_KEY, getResources().getString(R.string.nylonStringForGuitarArray));
		//Recupera dificultat
		userInitDifficulty = settingsMode.getString(DIFFICULTY_INIT_KEY, getResources().getString(R.string.easyForDifficultyArray));
		//Recupera tuning
		userInitTuning = settingsMode.getString(TUNING_INIT_KEY, getResources().getString(R.string.standardForTuningArray));
		
		//And the max diff passed
		userMaxDifficultyPassed = settingsMode.getString(MAX_DIFFICULTY_PASSED_INIT_KEY, getResources().getString(R.string.hardForDifficultyArray));
		
		//Setup the current tuning base. Base is a string related to a R.. string (like Standard, open G...)
    	base = settingsMode.getString(TUNING_BASE, getResources().getString(R.string.standardForTuningArray));
    	offset = settingsMode.getInt(TUNING_OFFSET, 0);
    	
    	// Splits the CSV loaded by onCreate or onRestart back into notes; the CSV itself is not
    	// reread from preferences here.
    	tuning = arrayToCsvReverse(userInstrumentDefaultTuning);
		
	Log.i(TAG,"INITIAL VALUES: Mode: "+userInitMode+" Instrument: "+userInitInstrument+" Type: "+userInitInstrumentType+" Difficulty: "+userInitDifficulty+" MaxDifPassed "+userMaxDifficultyPassed);
    	
    	//ELEMENTS DE LA PANTALLA A POSAR AL DIA
		TextView instTypeTextView = (TextView) findViewById(R.id.instrumentTypeTextView);		        			    	
    	TextView gameModeTextView = (TextView) findViewById(R.id.modeTextView);	
    	TextView difficultyTextView = (TextView) findViewById(R.id.difficultyTextView);	
    	TextView tuningTextView = (TextView) findViewById(R.id.tuningTextView);	
    	 
    	//Refresca valors
		// The difficulty spinner comes first: the mode listener enables or dims it.
		addItemsOnDifficulty(); //Sets up difficulty choice
		addItemsOnMode(); //Sets up mode choice
		
		addItemsOnInstrumentType();  //
		
		// Selecting the saved tuning name may fire the tuning listener, which then replaces tuning
		// with that tuning's resource notes.
		addItemsOnTuning();
		
		
		// Resets the next button to its normal blue after the click handler darkened it before
		// leaving.
		nextButton.setBackgroundColor(Color.parseColor("#ff0099cc")); //blue
    	
    	
	}

	//THE ACTIVITY CALLS THIS ONLY WHEN TRANSITION FROM INVISIBLE TO VISIBLE, any other state is not restart
	@Override
	protected void onRestart() {
		// onRestart runs before onStart and onResume, so rereading the saved tuning here lets
		// onResume split the CSV written by the last next-button press.
		super.onRestart();
		 //Code to be run on restart
		Log.i(TAG,"The activity is visible and about to be restarted.");
		
		
		SharedPreferences settingsInstSel = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    	userInstrumentDefaultTuning = settingsInstSel.getString(TUNING_FOR_NEXT_ACTIVITY, arrayToCsv(getResources().getStringArray(R.array.default_guitar_tuning)));
    	base = settingsInstSel.getString(TUNING_BASE, getResources().getString(R.string.standardForTuningArray));
    	offset = settingsInstSel.getInt(TUNING_OFFSET, 0);

    	tuning = arrayToCsvReverse(userInstrumentDefaultTuning);
    	   
		
		
			
	}

	
	/**
	 * Estimates the screen diagonal in inches from pixel counts and physical dpi, logs it with the
	 * density and size buckets, and returns true when it is at least 6.8; any failure is logged
	 * and yields false.
	 */
	public boolean isTablet() {

		try {
			// Compute screen size
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Pixels divided by dots per inch gives inches per axis; for example 1280/213 ≈ 6.01
			// and 800/213 ≈ 3.76 give a diagonal of about 7.09, which counts as a tablet.
			float screenWidth = dm.widthPixels / dm.xdpi;
			float screenHeight = dm.heightPixels / dm.ydpi;
			double size = Math.sqrt(Math.pow(screenWidth, 2)
					+ Math.pow(screenHeight, 2));
			Log.w(TAG,"\n\n isTablet : Detected size for this device is " + size + "\n\n");

			
			  // Density of this device

			float density = getResources().getDisplayMetrics().density;


			// Only logs the density bucket; low and medium densities are also sent to the crash
			// log, and any other value matches no case.
			switch (getResources().getDisplayMetrics().densityDpi) {
	   			case DisplayMetrics.DENSITY_LOW:
	   				Log.w(TAG,"isTablet : Density is LDPI");
	   				FirebaseCrash.log("isTablet : LDPI never seen ");
	   				break;
	   			case DisplayMetrics.DENSITY_MEDIUM:
	   				Log.w(TAG,"isTablet : Density is MDPI");
	   				FirebaseCrash.log("isTablet : Mdpi ");
	   				break;
	   			case DisplayMetrics.DENSITY_TV:
	   				Log.w(TAG,"isTablet : Density is TV DPI");
	   				break;
	   			case DisplayMetrics.DENSITY_HIGH:
	   				Log.w(TAG,"isTablet : Density is HDPI");
	   				break;
	   			case DisplayMetrics.DENSITY_XHIGH:
	   				Log.w(TAG,"isTablet : Density is XHDPI");
	   				break;
	   			case DisplayMetrics.DENSITY_XXHIGH:
	   				Log.w(TAG,"isTablet : Density is XXHDPI");
	   				break;
	   			case DisplayMetrics.DENSITY_XXXHIGH:
	   				Log.w(TAG,"isTablet : Density is XXXHDPI");
	   				break;
			}

			// Masking screenLayout keeps only the size bucket bits, which the chain below compares
			// with the four named sizes; anything else, such as an undefined size, goes to the
			// crash log.
			int screenSize = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
			if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
				Log.w(TAG,"isTablet : Large screen");
			} else if (screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
				Log.w(TAG,"isTablet : Normal sized screen");
			} else if (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL) {
				Log.w(TAG,"isTablet : Small sized screen");
			} else if (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				Log.w(TAG,"isTablet : Extra large sized screen");
			} else {
				Log.w(TAG,"isTablet : Screen size is neither large, normal or small. It is " + screenSize);
				FirebaseCrash.log("isTablet : Screen size is neither xlarge, large, normal or small. It is " + screenSize);
			}

			// Cross-checks the diagonal against the layout bucket and reports mismatches: a large
			// diagonal without a large or xlarge bucket, or a small diagonal with one.
			if (size >= 6.8) {
				if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
					Log.w(TAG,"isTablet : Large screen tablet");
				} else if (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
					Log.w(TAG,"isTablet : Extra large sized screen tablet");
				} else {
					FirebaseCrash.log("isTablet SelectActivity: Tablet screen size is not large or xlarge. It is " + screenSize);
				}

			} else {
				Log.w(TAG,"isTablet : This is not a tablet, size is " + size + " and SCREENLAYOUT_SIZE_MASK is " + screenSize);
				if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
					Log.w(TAG,"isTablet : Large screen and not tablet");
					FirebaseCrash.log("isTablet SelectActivity: Phone (or not tablet) with screen size large. Size is " + size);
				} else if (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
					Log.w(TAG,"isTablet : Extra large sized screen tablet");
					FirebaseCrash.log("isTablet SelectActivity: Phone (or not tablet) with screen size xlarge. Size is " + size);
				}
			}

			return size >= 6.8;
		} catch (Throwable t) {
			Log.e(TAG,"Failed to compute screen size", t);
			FirebaseCrash.log("isTablet SelectActivity: Failed to compute screen size");
			return false;
		}
	}
	
	
	/**
	 * Looks up the spinner view and then fills it; called from onResume, so the adapter is rebuilt
	 * on every resume.
	 */
	private void addItemsOnMode() { 
		gameModeSpinner = (Spinner) findViewById(R.id.gameModeSpinner);
		
		refreshAdapterItemsOnMode(userInitMode);
		
	}
	
	private void refreshAdapterItemsOnMode(String userInitModeKey) { 
		
		// A fresh adapter over the mode array each time; its items are the display text that
		// resIdFromModeString later compares against.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.custom_spinner_item, getResources().getStringArray(R.array.mode_arrays));
				
		
		adapter.setDropDownViewResource(R.layout.custom_spinner_dropdown);
		gameModeSpinner.setAdapter(adapter);
				
		//Select the mode user last chose
		if (userInitModeKey != null) {
			// ArrayAdapter.getPosition matches the exact stored text and gives -1 when the saved
			// mode is not in the current array, such as text saved under another language.
			int index = adapter.getPosition(userInitModeKey);
			gameModeSpinner.setSelection(index);
			Log.w(TAG,"gameModeSpinner setSelection is "+index);
		} else {
			Log.e(TAG,"gameModeSpinner setSelection ERROR");
		}
		
	}

	private void addItemsOnInstrumentType() { 
		instrumentTypeSpinner = (Spinner) findViewById(R.id.instrumentTypeSpinner);

		refreshAdapterItemsOnInstrumentType(userInitInstrumentType);
	}
	
	/**
	 * Offers the guitar type array whatever instrument is stored, then selects the saved type the
	 * same way as the mode spinner.
	 */
	private void refreshAdapterItemsOnInstrumentType(String userInitInstrumentTypeKey) { 
		String guitar = getResources().getString(R.string.guitarForInstrumentArray);
		
		//TODO ACABAR AIXO, SOLS HI HA DUES INSTRUMENT DE MOMENT

		Log.i(TAG,"INTENTEM ESTABLIR TIPUS INSTRUMENT PER GUITAR INSTRUMENTTYPE");
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.custom_spinner_item, getResources().getStringArray(R.array.guitar_arrays));

		adapter.setDropDownViewResource(R.layout.custom_spinner_dropdown);
		instrumentTypeSpinner.setAdapter(adapter);
		
		
		//Select the instrument type user last chose
		if (userInitInstrumentTypeKey != null) {
			int index = adapter.getPosition(userInitInstrumentTypeKey);
			instrumentTypeSpinner.setSelection(index);
			Log.w(TAG,"gameModeSpinner setSelection is "+index);
		} else {
			Log.e(TAG,"instTypeSpinner setSelection ERROR");
		}
		
	}
	
    /**
     * Looks up the spinner and rebuilds its list from the highest difficulty passed and the last
     * chosen level.
     */
    public void addItemsOnDifficulty() {
        difficultySpinner = (Spinner) findViewById(R.id.difficultySpinner);
        
        refreshAdapterItemsOnDifficulty(userMaxDifficultyPassed, userInitDifficulty);
		
    }
    
	//The list offered goes one level beyond the highest difficulty passed
	private void refreshAdapterItemsOnDifficulty(String userMaxDifficultyPassedKey, String deaultInitDifficultykey) { 
		ArrayAdapter<String> adapter;
		
		
		// Maps the text to its resource id so the switch can branch; unknown text maps to 0 and,
		// like the very easy to hard ids, lands in the default branch. With the default hard entry
		// this offers difficulty_extreme_arrays.
		switch (resIdFromDifficultyString(userMaxDifficultyPassedKey)) {

			// Each case names a level passed and the array offered next: extreme leads to the
			// chuck list, chuck norris to master, master to god, and both god and asian to asian.
			case R.string.extremeForDifficultyArray:
				Log.i(TAG,"INTENTEM ESTABLIR TIPUS INSTRUMENT PER diff extreme");
				adapter = new ArrayAdapter<String>(this,
						R.layout.custom_spinner_item, getResources().getStringArray(R.array.difficulty_chuck_arrays));
		        break;
		    case R.string.chuckNorrisForDifficultyArray:
		    	Log.i(TAG,"INTENTEM ESTABLIR TIPUS INSTRUMENT PER BAIX INSTRUMENTTYPE");
		    	
		    	adapter = new ArrayAdapter<String>(this,
				R.layout.custom_spinner_item, getResources().getStringArray(R.array.difficulty_master_arrays));
		    	break;
			case R.string.godChallengeForDifficultyArray: 
				adapter = new ArrayAdapter<String>(this,
						R.layout.custom_spinner_item, getResources().getStringArray(R.array.difficulty_asian_arrays));
		        break;
			case R.string.asianChallengeForDifficultyArray: 
				adapter = new ArrayAdapter<String>(this,
						R.layout.custom_spinner_item, getResources().getStringArray(R.array.difficulty_asian_arrays));
		        break;
		    case R.string.masterChallengeForDifficultyArray: 
		    	adapter = new ArrayAdapter<String>(this,
					R.layout.custom_spinner_item, getResources().getStringArray(R.array.difficulty_god_arrays));
		    	break;
		    default:
					Log.i(TAG,"Aquesta es la dificultat inicial.");
					adapter = new ArrayAdapter<String>(this,
							R.layout.custom_spinner_item, getResources().getStringArray(R.array.difficulty_extreme_arrays));
					break;
		}
				
		adapter.setDropDownViewResource(R.layout.custom_spinner_dropdown);
		difficultySpinner.setAdapter(adapter);
		
		// The saved level is looked up by exact text; if it is not in the offered list,
		// getPosition returns -1.
		if (deaultInitDifficultykey != null) {
			
			int index1 = adapter.getPosition(deaultInitDifficultykey);
			
			difficultySpinner.setSelection(index1);
			Log.w(TAG,"difficulty setSelection is "+index1);
			
		} else {
			Log.e(TAG,"difficulty setSelection ERROR");
		}
		
		
	}
	
	
    public void addItemsOnTuning() {
        tuningSpinner = (Spinner) findViewById(R.id.tuningSpinner);
        
        refreshAdapterItemsOnTuning(userInitTuning);
		
    }
	
	/**
	 * Always offers the full tuning array; unlike difficulty, this list does not depend on
	 * progress.
	 */
	private void refreshAdapterItemsOnTuning(String tuningName) { 
		ArrayAdapter<String> adapter;
		
		adapter = new ArrayAdapter<String>(this,
		R.layout.custom_spinner_item, getResources().getStringArray(R.array.tuning_arrays));
						
		adapter.setDropDownViewResource(R.layout.custom_spinner_dropdown);
		tuningSpinner.setAdapter(adapter);
		
		if (tuningName != null) {
			
			int index = adapter.getPosition(tuningName);
			
			tuningSpinner.setSelection(index);
			Log.w(TAG,"tuningSpinner setSelection is "+index);

		} else {
			Log.e(TAG,"tuningSpinner setSelection ERROR");
		}
		
		
	}
	
	/**
	 * Re-fetches the spinner and sets its listener; runs in onCreate before addItemsOnTuning, and
	 * the listener is not gated by enabledListeners.
	 */
	public void addListenerOnTuningSpinnerItemSelection() {
        tuningSpinner = (Spinner) findViewById(R.id.tuningSpinner);
               
        tuningSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent,
                    View view, int position, long id) {

                // Reads the selected item's text, not its position; resIdFromTuningString compares
                // it with resource text, so a string matching no tuning gives 0, no case runs, and
                // base, offset and tuning keep their values.
                String selection = String.valueOf(tuningSpinner.getSelectedItem());
                switch (resIdFromTuningString(selection)) {
	             
                	case R.string.standardForTuningArray:
	                	Log.i(TAG,"Posem afinació Standard");
	                	// base keeps the display text of the chosen tuning, and each choice resets
	                	// offset to 0, so the name sent on has no sharp or flat suffix.
	                	base = selection;
		                offset = 0;
		                setStandardTuningLabelsForInstrumentType();
			        break;
	                	
                	case R.string.openGForTuningArray:
	                	Log.i(TAG,"Posem afinació alternativa1");
	                	base = selection;
	                	Log.i(TAG,"changed tuning to open G");
		                offset = 0;
		                // The open tunings share one helper keyed by the note letter.
		                setOpenTuningLabelsForInstrumentType('G');
			        break;
                	
                	case R.string.openDForTuningArray:
	                	Log.i(TAG,"Posem afinació alternativa2");
	                	base = selection;
	                	offset = 0;
		                setOpenTuningLabelsForInstrumentType('D');	                
			        break;
			        
                	case R.string.openCForTuningArray:
	                	Log.i(TAG,"Posem afinació alternativa3");
	                	base = selection;
	                	offset = 0;	                
		                setOpenTuningLabelsForInstrumentType('C');	                
			        break;
            }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                    // Unlike the mode listener, this logs on every empty selection regardless of
                    // enabledListeners.
                    Log.e(TAG,"WTF! Intenta null seleccio tuning pero disabledListeners.");
            }
    });
}

	/**
	 * Picks the resource note array for an open tuning by letter: G, D and C have their own
	 * arrays, and any other letter falls back to standard tuning with an error log.
	 */
	private void setOpenTuningLabelsForInstrumentType(char openNote) {
		System.out.println("SET STANDARD TUNING FOR INSTRUMENT ");

		String tuning[]; 
		
		switch (openNote) {
		
			case 'G':
				tuning = getResources().getStringArray(R.array.default_guitar_open_g_tuning);
				break;
				
			case 'D':
					tuning = getResources().getStringArray(R.array.default_guitar_open_d_tuning);
				break;
			
			case 'C':
					tuning = getResources().getStringArray(R.array.default_guitar_open_c_tuning);
				break;
			
			default:
				System.out.println("WTF HAPPENED HERE?? setStandardTuningLabelsForInstrumentType ");
				//Standard as default, just in case
				tuning = getResources().getStringArray(R.array.default_guitar_tuning);
				Log.e(TAG,"WTF setOpenTuningLabelsForInstrumentType: "+" no es reconeix la open note "+openNote+" per  l'instrument ");
		    break;
		}
    	
	    // Every branch ends here, so tuning is replaced in one place.
	    setCurrentTuningLabels(tuning);
	    
    }


	/**
	 * Standard tuning always uses the default_guitar_tuning array, with no variant per instrument
	 * type.
	 */
	private void setStandardTuningLabelsForInstrumentType() {
		System.out.println("SET STANDARD TUNING FOR INSTRUMENT ");

		String tuning[]; 
		
		
		tuning = getResources().getStringArray(R.array.default_guitar_tuning);
    	
	    setCurrentTuningLabels(tuning);
	    
    }
	
	/* Stores the given string notes as the current tuning */
	private void setCurrentTuningLabels(String tuning[]) {
		// Keeps the array reference as given; arrayToCsv turns it into text when saving or
		// launching.
		this.tuning = tuning;
		
	}
	
    /**
     * Sets the mode listener; its switch uses difficultySpinner, which is assigned only in
     * addItemsOnDifficulty, so that must have run before a gated selection is handled.
     */
    public void addListenerOnModeSpinnerItemSelection() {
    	gameModeSpinner = (Spinner) findViewById(R.id.gameModeSpinner);
               gameModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent,
                    View view, int position, long id) {
            	if (enabledListeners == true) {
            		Log.i(TAG,"CANVI SELECCIO MODE. addListenerOnInstrumentSpinnerItemSelection");
            		String selectedMode = String.valueOf(gameModeSpinner.getSelectedItem());
            		// The tuned-guitar mode greys out the difficulty spinner at 0.8 alpha and
            		// disables it; the trainer mode restores it; unknown text maps to 0 and is
            		// only logged.
            		switch (resIdFromModeString(selectedMode)) {
            		    case R.string.tunedGuitarForModeArray:
            		    //Disable difficulty spinner
            		    	difficultySpinner.setEnabled(false);
            		    	difficultySpinner.setClickable(false);
            		    	difficultySpinner.setAlpha(0.8f); 
        		    	    break;
        		    	    
            		    case R.string.tuneByEarTrainerForModeArray:
            		    //Enable difficulty spinner
		    	        	difficultySpinner.setEnabled(true);
		    	        	difficultySpinner.setClickable(true);
            		    	difficultySpinner.setAlpha(1.0f); 
        		    	    break;

            		    default:
            		    	Log.e(TAG,"WTF! Mode not recognised "+selectedMode);
            		    	break;
            		}
            	} else {
                    Log.w(TAG,"Intenta canvi seleccio Mode pero disabledListeners.");
            	}
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            	// Logs only while listeners are still disabled; otherwise nothing happens.
            	if (enabledListeners == false) {
                Log.w(TAG,"Intenta null seleccio Mode pero disabledListeners.");
            	}
            }
        });
    }
	
	
	/**
	 * nextButton is kept as a field so onResume can reset its colour after a click.
	 */
	public void addListenerOnButton() {

		nextButton = (ImageButton) findViewById(R.id.nextButton);

		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// Saving first means the next visit to this screen restores the choices just sent,
				// including the tuning CSV that onRestart reads.
				saveSharedPreferences();

				nextButton.setBackgroundColor(Color.parseColor("#FF004C66")); //dark blue

				Intent i = new Intent(SelectActivity.this, MainActivity.class);
				i.putExtra(MODE_FOR_NEXT_ACTIVITY,String.valueOf(gameModeSpinner.getSelectedItem()));
				
				//Forcem que sigui una guitarra
				i.putExtra(INSTRUMENT_FOR_NEXT_ACTIVITY,getResources().getString(R.string.guitarForInstrumentArray));	
				i.putExtra(INSTRUMENT_TYPE_FOR_NEXT_ACTIVITY,String.valueOf(instrumentTypeSpinner.getSelectedItem()));
				
				i.putExtra(DIFFICULTY_FOR_NEXT_ACTIVITY,String.valueOf(difficultySpinner.getSelectedItem()));
				// The tuning goes as semicolon-joined notes, each followed by ';', so six notes
				// give six fields.
				i.putExtra(TUNING_FOR_NEXT_ACTIVITY, arrayToCsv(tuning));
				
				// Joins base and offset with a space, so a base of "Open G" with offset 0 gives
				// "Open G " with a trailing space, and offset -2 gives "Open G b2".
				i.putExtra(NAMED_TUNING_FOR_NEXT_ACTIVITY, base +" "+offsetToHumanReadable());

				startActivity(i);
				
			}

		});

	}
	
	/**
	 * Turns the offset into a suffix: positive values get '#' and negative ones 'b', each with the
	 * magnitude, so 3 gives "#3", -1 gives "b1", and 0 gives an empty string.
	 */
	private String offsetToHumanReadable() {
		String offsetString =  "";
		if (offset == 0) {
			//Do nothing
		} else if (offset > 0) {
			offsetString =  "#" +Math.abs(offset); 
		} else if (offset < 0) {
			offsetString = "b" + Math.abs(offset);
		}
		return offsetString;
	}
	
	 /**
	  * Appends ';' after every element, including the last, so {"E","A"} becomes "E;A;" and an
	  * empty array becomes an empty string; a value containing ';' would be split apart by
	  * arrayToCsvReverse.
	  */
	 static public String arrayToCsv( String[] values )
	    {
	        StringBuilder sbValues = new StringBuilder();
	        for (int i = 0 ; i < values.length; i++ )
	        {
	        	sbValues.append( values[i] + ";" );
	        }
	        return sbValues.toString();
	    }
	
	/**
	 * Inverse of arrayToCsv: String.split drops trailing empty strings, so the final ';' adds no
	 * empty element and "E;A;" returns {"E","A"}.
	 */
	static public String[] arrayToCsvReverse( String values )
    {
		String new_values[] = values.split(";");
        return new_values;
    }
	
	
	/**
	 * Writes every current selection plus the tuning CSV, base and offset to the preferences file;
	 * commit writes synchronously, before the button starts the next activity.
	 */
	private void saveSharedPreferences() {

		// We need an Editor object to make preference changes.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(MODE_INIT_KEY, String.valueOf(gameModeSpinner.getSelectedItem()));
		editor.putString(INSTRUMENT_INIT_KEY, getResources().getString(R.string.guitarForInstrumentArray));
		editor.putString(INSTRUMENT_TYPE_INIT_KEY, String.valueOf(instrumentTypeSpinner.getSelectedItem()));
		editor.putString(DIFFICULTY_INIT_KEY, String.valueOf(difficultySpinner.getSelectedItem()));
		editor.putString(TUNING_INIT_KEY, String.valueOf(tuningSpinner.getSelectedItem()));

		// The tuning CSV is stored under the same key used for the intent extra, and onCreate and
		// onRestart read it back from there.
		editor.putString(TUNING_FOR_NEXT_ACTIVITY, arrayToCsv(tuning));
		editor.putString(TUNING_BASE, base);
		editor.putInt(TUNING_OFFSET, offset);

		// Commit the edits!
		editor.commit();
	}

	/**
	 * Copies the current selections into the bundle under the preference key names, plus the
	 * tuning CSV under "guitarDefault".
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		//Save the user's current game state
		savedInstanceState.putString(MODE_INIT_KEY, String.valueOf(gameModeSpinner.getSelectedItem()));
		savedInstanceState.putString(INSTRUMENT_INIT_KEY, getResources().getString(R.string.guitarForInstrumentArray));
		savedInstanceState.putString(INSTRUMENT_TYPE_INIT_KEY, String.valueOf(instrumentTypeSpinner.getSelectedItem()));
		savedInstanceState.putString(DIFFICULTY_INIT_KEY, String.valueOf(difficultySpinner.getSelectedItem()));
		savedInstanceState.putString(TUNING_INIT_KEY, String.valueOf(tuningSpinner.getSelectedItem()));
		savedInstanceState.putString("guitarDefault" , arrayToCsv(tuning));

		// Always call the superclass so it can save the view hierarchy state
		super.onSaveInstanceState(savedInstanceState);

	}

	// index of the first item matching the given string (ignoring case), or 0
	private int getIndex(Spinner spinner, String myString) {
		// With no match, including a null myString, the loop ends with index still 0, so the first
		// item is chosen.
		int index = 0;
		
		for (int i = 0; i < spinner.getCount(); i++) {
			if (spinner.getItemAtPosition(i).toString()
					.equalsIgnoreCase(myString)) {
				index = i;
				break; // terminate loop
			}
		}
		return index;
	}
	
	/**
	 * Looks up a string resource id by its resource name in this app's package; getIdentifier
	 * returns 0 when no such name exists.
	 */
	public int resIdFromResourceString(String resourceName) {
	   return getResources().getIdentifier(resourceName, "string", getPackageName());
	}

	
	/**
	 * Compares the exact display text with each difficulty string resource and returns the
	 * matching id, or 0 when none matches; the argument must not be null.
	 */
	private int resIdFromDifficultyString(String diffAchievedString) {
		int diffAchievedId = R.string.easyForDifficultyArray;
			
		if (diffAchievedString.equals(getResources().getString(R.string.veryEasyForDifficultyArray))) {
	    	diffAchievedId = R.string.veryEasyForDifficultyArray;
	    } else if (diffAchievedString.equals(getResources().getString(R.string.easyForDifficultyArray))) {
	    	diffAchievedId = R.string.easyForDifficultyArray;
	    }  else if (diffAchievedString.equals(getResources().getString(R.string.mediumForDifficultyArray))) {
	    	diffAchievedId = R.string.mediumForDifficultyArray;
	    } else if (diffAchievedString.equals(getResources().getString(R.string.hardForDifficultyArray))) {
	    	diffAchievedId = R.string.hardForDifficultyArray;
	    } else if (diffAchievedString.equals(getResources().getString(R.string.extremeForDifficultyArray))) {
	    	diffAchievedId = R.string.extremeForDifficultyArray;
	    } else if (diffAchievedString.equals(getResources().getString(R.string.chuckNorrisForDifficultyArray))) {
	    	diffAchievedId = R.string.chuckNorrisForDifficultyArray;
	    }  else if (diffAchievedString.equals(getResources().getString(R.string.masterChallengeForDifficultyArray))) {
	    	diffAchievedId = R.string.masterChallengeForDifficultyArray;
	    } else if (diffAchievedString.equals(getResources().getString(R.string.godChallengeForDifficultyArray))) {
	    	diffAchievedId = R.string.godChallengeForDifficultyArray;
	    }  else if (diffAchievedString.equals(getResources().getString(R.string.asianChallengeForDifficultyArray))) {
	    	diffAchievedId = R.string.asianChallengeForDifficultyArray;
	    } else {
	    	Log.e(TAG,"resIdFromDifficultyString : WTF IS THIS VALUE? NO CONCORDA AMB RES "+diffAchievedString);
	    	diffAchievedId = 0;
	    }
		
		return diffAchievedId;
	}
	
	/**
	 * Same exact-text lookup for the four tuning names, returning 0 for anything else, so the
	 * tuning listener skips it.
	 */
	private int resIdFromTuningString(String tuningAchievedString) {
		int tuningAchievedId = R.string.standardForTuningArray;
				
		if (tuningAchievedString.equals(getResources().getString(R.string.standardForTuningArray))) {
			tuningAchievedId = R.string.standardForTuningArray;
	    } else if (tuningAchievedString.equals(getResources().getString(R.string.openCForTuningArray))) {
	    	tuningAchievedId = R.string.openCForTuningArray;
		    } else if (tuningAchievedString.equals(getResources().getString(R.string.openDForTuningArray))) {
	    	tuningAchievedId = R.string.openDForTuningArray;
	    }  else if (tuningAchievedString.equals(getResources().getString(R.string.openGForTuningArray))) {
		    	tuningAchievedId = R.string.openGForTuningArray;
	    } else {
	    	Log.e(TAG,"resIdFromTuningString : WTF IS THIS VALUE? NO CONCORDA AMB RES "+tuningAchievedString);
	    	tuningAchievedId = 0;
	    }
		
		return tuningAchievedId;
	}
	
	/**
	 * Same lookup for the two guitar types, nylon and steel string, with 0 for unknown text.
	 */
	private int resIdFromInstrumentTypeString(String instrumentTypeAchievedString) {
		int instrumentTypeAchievedId = R.string.nylonStringForGuitarArray;
				
		if (instrumentTypeAchievedString.equals(getResources().getString(R.string.nylonStringForGuitarArray))) {
			instrumentTypeAchievedId = R.string.nylonStringForGuitarArray;
	    } else if (instrumentTypeAchievedString.equals(getResources().getString(R.string.steelStringForGuitarArray))) {
	    	instrumentTypeAchievedId = R.string.steelStringForGuitarArray;
		
	    } else {
	    	Log.e(TAG,"resIdFromInstrumentTypeString : WTF IS THIS VALUE? NO CONCORDA AMB RES "+instrumentTypeAchievedString);
	    	instrumentTypeAchievedId = 0;
	    }
		
		return instrumentTypeAchievedId;
	}
	
	/**
	 * Same lookup for the two modes; the mode listener logs the 0 returned for unknown text.
	 */
	private int resIdFromModeString(String modeTypeAchievedString) {
		int modeAchievedId = R.string.tuneByEarTrainerForModeArray;
				
		if (modeTypeAchievedString.equals(getResources().getString(R.string.tuneByEarTrainerForModeArray))) {
			modeAchievedId = R.string.tuneByEarTrainerForModeArray;
	    } else if (modeTypeAchievedString.equals(getResources().getString(R.string.tunedGuitarForModeArray))) {
	    	modeAchievedId = R.string.tunedGuitarForModeArray;
		
	    } else {
	    	Log.e(TAG,"resIdFromModeString : WTF IS THIS VALUE? NO CONCORDA AMB RES "+modeTypeAchievedString);
	    	modeAchievedId = 0;
	    }
		
		return modeAchievedId;
	}
}
