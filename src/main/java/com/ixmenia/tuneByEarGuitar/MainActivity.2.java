package com.ixmenia.tuneByEarGuitar;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v7.a.e;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import com.google.firebase.crash.FirebaseCrash;
import com.ixmenia.tuneByEarGuitar.midi.MidiInstrument;
import java.util.Random;

import org.billthefarmer.mididriver.MidiDriver;

public class MainActivity extends e implements View.OnTouchListener,
		AdapterView.OnItemSelectedListener, MidiDriver.OnMidiStartListener {

	/**
	 * Static, so the value outlives this activity instance and is shared by every instance in the
	 * process.
	 */
	private static boolean adsRemoved = false;
	/**
	 * Stays true until a stored purchase value is found in the preferences.
	 */
	boolean mustCheckAdsRemoved = true;

	String mode, instrument,instrType, userMaxDifficultyPassed, userChordChoice;
	boolean userChordMode;

	int blockedString;
	int numOfStrings;

	TextView status1, status2, status3, status4, status5, status6;


	/**
	 * Codes range from 0 to 99 for a random head, with 100 reserved for the blocked reference
	 * string.
	 */
	int mh1ImageCode,mh2ImageCode,mh3ImageCode,mh4ImageCode,mh5ImageCode,mh6ImageCode;

	private long bestVeryEasyTime;
	private long bestEasyTime;
	private long bestMediumTime;
	private long bestHardTime;
	private long bestExtremeTime;
	private long bestChuckTime;
	private long bestMasterTime;
	private long bestAsianTime;
	private long bestGodTime;

	private MidiDriver midiDriver;
	private int[] config;
	public static MidiInstrument midiInstrument;

	ImageView F0S1, F0S2, F0S3, F0S4, F0S5, F0S6, F1S1, F1S2, F1S3, F1S4,
	F1S5, F1S6, F2S1, F2S2, F2S3, F2S4, F2S5, F2S6, F3S1, F3S2, F3S3,
	F3S4, F3S5, F3S6, F4S1, F4S2, F4S3, F4S4, F4S5, F4S6, F5S1, F5S2,
	F5S3, F5S4, F5S5, F5S6, F6S1, F6S2, F6S3, F6S4, F6S5, F6S6;

	ImageView machineHead1,machineHead2,machineHead3,machineHead4,machineHead5,machineHead6;

	/**
	 * Every head except the blocked one gets a random code from 0 to 99. The blocked head gets
	 * 100, a value the random draw can never produce. If blockedString is outside 1 to 6, all
	 * heads are randomized and no status is marked.
	 */
	private void setInitImagesForMachineHeads()
	{
		// The blocked (reference) string gets the fixed code 100, the others a random position
		if ( blockedString!=1 )
			mh1ImageCode = getRandomNumBetween(0, 99);
		else
			mh1ImageCode = 100;
		if ( blockedString!=2 )
		mh2ImageCode = getRandomNumBetween(0, 99);
		else
			mh2ImageCode = 100;
		if ( blockedString!=3 )
		mh3ImageCode = getRandomNumBetween(0, 99);
		else
			mh3ImageCode = 100;
		if ( blockedString!=4 )
		mh4ImageCode = getRandomNumBetween(0, 99);
		else
			mh4ImageCode = 100;
		// Heads 5 and 6 are only drawn when the instrument has that many strings. Otherwise they
		// keep their earlier code, which then also appears in the log below.
		if ( blockedString!=5 )
		{
			if(numOfStrings>4)
		mh5ImageCode = getRandomNumBetween(0, 99);
		}
		else
			mh5ImageCode = 100;
		if ( blockedString!=6 )
		{
			if(numOfStrings>5)
		mh6ImageCode = getRandomNumBetween(0, 99);
		}
		else
			mh6ImageCode = 100;

		setImageForMachineHead(machineHead1,mh1ImageCode);
		setImageForMachineHead(machineHead2,mh2ImageCode);
		setImageForMachineHead(machineHead3,mh3ImageCode);
		setImageForMachineHead(machineHead4,mh4ImageCode);
		// Only heads that exist for the current string count get an image, matching the guards
		// above.
		if(numOfStrings>4)
			setImageForMachineHead(machineHead5,mh5ImageCode);
		if(numOfStrings>5)
			setImageForMachineHead(machineHead6,mh6ImageCode);

		Log.i("MainActivityUpdated","Init machine heads random is " +
				mh1ImageCode+","+mh2ImageCode+","+mh3ImageCode+","+mh4ImageCode+","+mh5ImageCode+","+mh6ImageCode);

		// In the tuned-guitar mode no string is marked as reference, and the MIDI instrument is
		// not told which string is blocked.
		if(!mode.equals(getResources().getString(R.string.tunedGuitarForModeArray)))
		{
			switch(blockedString)
			{
				case 1:
					status1.setText(R.string.refStatusText);
					status1.setTextColor(Color.GREEN);
					midiInstrument.setBlockedString(1);
					break;
				case 2:
					status2.setText(R.string.refStatusText);
					status2.setTextColor(Color.GREEN);
					midiInstrument.setBlockedString(2);
					break;
				case 3:
					status3.setText(R.string.refStatusText);
					status3.setTextColor(Color.GREEN);
					midiInstrument.setBlockedString(3);
					break;
				case 4:
					status4.setText(R.string.refStatusText);
					status4.setTextColor(Color.GREEN);
					midiInstrument.setBlockedString(4);
					break;
				case 5:
					status5.setText(R.string.refStatusText);
					status5.setTextColor(Color.GREEN);
					midiInstrument.setBlockedString(5);
					break;
				case 6:
					status6.setText(R.string.refStatusText);
					status6.setTextColor(Color.GREEN);
					midiInstrument.setBlockedString(6);
					break;
			}
		}
	}

	/**
	 * Only nylon and steel types change the images. Any other type is logged and the fret images
	 * stay as they were.
	 */
	private void setImagesForNotePlayed() {


		switch (resIdFromInstrumentTypeString(instrType)) {
			case R.string.nylonStringForGuitarArray:
				setImageForAllNotesPlayed(R.drawable.ear_nylon);
				break;
			case R.string.steelStringForGuitarArray:
				setImageForAllNotesPlayed(R.drawable.ear_steel);
				break;
			default:
				Log.e("MainActivityUpdated", "UNKNOWN instrumentGUI name : " + instrType + " we will return Nylon Guitar");
				break;
		}
	}

	/**
	 * Strings 1 to 4 are always updated. Strings 5 and 6 only change when numOfStrings is above 4
	 * or above 5, so views for absent strings keep their old images.
	 */
	private void setImageForAllNotesPlayed(final int resId)
	{
		F0S1.setImageResource(resId);
		F1S1.setImageResource(resId);
		F2S1.setImageResource(resId);
		F3S1.setImageResource(resId);
		F4S1.setImageResource(resId);
		F5S1.setImageResource(resId);
		F6S1.setImageResource(resId);
		F0S2.setImageResource(resId);
		F1S2.setImageResource(resId);
		F2S2.setImageResource(resId);
		F3S2.setImageResource(resId);
		F4S2.setImageResource(resId);
		F5S2.setImageResource(resId);
		F6S2.setImageResource(resId);
		F0S3.setImageResource(resId);
		F1S3.setImageResource(resId);
		F2S3.setImageResource(resId);
		F3S3.setImageResource(resId);
		F4S3.setImageResource(resId);
		F5S3.setImageResource(resId);
		F6S3.setImageResource(resId);
		F0S4.setImageResource(resId);
		F1S4.setImageResource(resId);
		F2S4.setImageResource(resId);
		F3S4.setImageResource(resId);
		F4S4.setImageResource(resId);
		F5S4.setImageResource(resId);
		F6S4.setImageResource(resId);

		if(numOfStrings>4)
		{
			F0S5.setImageResource(resId);
			F1S5.setImageResource(resId);
			F2S5.setImageResource(resId);
			F3S5.setImageResource(resId);
			F4S5.setImageResource(resId);
			F5S5.setImageResource(resId);
			F6S5.setImageResource(resId);
		}
		if(numOfStrings>5)
		{
			F0S6.setImageResource(resId);
			F1S6.setImageResource(resId);
			F2S6.setImageResource(resId);
			F3S6.setImageResource(resId);
			F4S6.setImageResource(resId);
			F5S6.setImageResource(resId);
			F6S6.setImageResource(resId);
		}

	}

	/**
	 * Each image stands for two adjacent codes, so code n shows image n / 2. For example, 57 shows
	 * nylon28 or steel28. Code 100 marks the reference string and reuses the last image, the same
	 * one 98 and 99 show. Any code outside 0 to 100 is logged and shown as red_dot.
	 */
	private void setImageForMachineHead(ImageView img,final int imageNumber)
	{
		switch (resIdFromInstrumentTypeString(instrType)) {
			case R.string.nylonStringForGuitarArray:

				switch(imageNumber)
				{
					case 0:
					case 1:
					img.setImageResource(R.drawable.nylon0);
						break;
					case 2:
					case 3:
					img.setImageResource(R.drawable.nylon1);
						break;
					case 4:
					case 5:
					img.setImageResource(R.drawable.nylon2);
						break;
					case 6:
					case 7:
					img.setImageResource(R.drawable.nylon3);
						break;
					case 8:
					case 9:
					img.setImageResource(R.drawable.nylon4);
						break;
					case 10:
					case 11:
					img.setImageResource(R.drawable.nylon5);
						break;
					case 12:
					case 13:
					img.setImageResource(R.drawable.nylon6);
						break;
					case 14:
					case 15:
					img.setImageResource(R.drawable.nylon7);
						break;
					case 16:
					case 17:
					img.setImageResource(R.drawable.nylon8);
						break;
					case 18:
					case 19:
					img.setImageResource(R.drawable.nylon9);
						break;
					case 20:
					case 21:
					img.setImageResource(R.drawable.nylon10);
						break;
					case 22:
					case 23:
					img.setImageResource(R.drawable.nylon11);
						break;
					case 24:
					case 25:
					img.setImageResource(R.drawable.nylon12);
						break;
					case 26:
					case 27:
					img.setImageResource(R.drawable.nylon13);
						break;
					case 28:
					case 29:
					img.setImageResource(R.drawable.nylon14);
						break;
					case 30:
					case 31:
					img.setImageResource(R.drawable.nylon15);
						break;
					case 32:
					case 33:
					img.setImageResource(R.drawable.nylon16);
						break;
					case 34:
					case 35:
					img.setImageResource(R.drawable.nylon17);
						break;
					case 36:
					case 37:
					img.setImageResource(R.drawable.nylon18);
						break;
					case 38:
					case 39:
					img.setImageResource(R.drawable.nylon19);
						break;
					case 40:
					case 41:
					img.setImageResource(R.drawable.nylon20);
						break;
					case 42:
					case 43:
					img.setImageResource(R.drawable.nylon21);
						break;
					case 44:
					case 45:
					img.setImageResource(R.drawable.nylon22);
						break;
					case 46:
					case 47:
					img.setImageResource(R.drawable.nylon23);
						break;
					case 48:
					case 49:
					img.setImageResource(R.drawable.nylon24);
						break;
					case 50:
					case 51:
					img.setImageResource(R.drawable.nylon25);
						break;
					case 52:
					case 53:
					img.setImageResource(R.drawable.nylon26);
						break;
					case 54:
					case 55:
					img.setImageResource(R.drawable.nylon27);
						break;
					case 56:
					case 57:
					img.setImageResource(R.drawable.nylon28);
						break;
					case 58:
					case 59:
					img.setImageResource(R.drawable.nylon29);
						break;
					case 60:
					case 61:
					img.setImageResource(R.drawable.nylon30);
						break;
					case 62:
					case 63:
					img.setImageResource(R.drawable.nylon31);
						break;
					case 64:
					case 65:
					img.setImageResource(R.drawable.nylon32);
						break;
					case 66:
					case 67:
					img.setImageResource(R.drawable.nylon33);
						break;
					case 68:
					case 69:
					img.setImageResource(R.drawable.nylon34);
						break;
					case 70:
					case 71:
					img.setImageResource(R.drawable.nylon35);
						break;
					case 72:
					case 73:
					img.setImageResource(R.drawable.nylon36);
						break;
					case 74:
					case 75:
					img.setImageResource(R.drawable.nylon37);
						break;
					case 76:
					case 77:
					img.setImageResource(R.drawable.nylon38);
						break;
					case 78:
					case 79:
					img.setImageResource(R.drawable.nylon39);
						break;
					case 80:
					case 81:
					img.setImageResource(R.drawable.nylon40);
						break;
					case 82:
					case 83:
					img.setImageResource(R.drawable.nylon41);
						break;
					case 84:
					case 85:
					img.setImageResource(R.drawable.nylon42);
						break;
					case 86:
					case 87:
					img.setImageResource(R.drawable.nylon43);
						break;
					case 88:
					case 89:
					img.setImageResource(R.drawable.nylon44);
						break;
					case 90:
					case 91:
					img.setImageResource(R.drawable.nylon45);
						break;
					case 92:
					case 93:
					img.setImageResource(R.drawable.nylon46);
						break;
					case 94:
					case 95:
					img.setImageResource(R.drawable.nylon47);
						break;
					case 96:
					case 97:
					img.setImageResource(R.drawable.nylon48);
						break;
					case 98:
					case 99:
					img.setImageResource(R.drawable.nylon49);
						break;
					// The reference code 100 shares its image with 98 and 99, so a blocked head
					// looks like one at the top of the random range.
					case 100:
						img.setImageResource(R.drawable.nylon49);
						break;
					default:
						Log.e("MainActivityUpdated","ERROR! Image passed is number"+imageNumber);
						img.setImageResource(R.drawable.red_dot);
						break;
				}
				Log.v("MainActivityUpdated","Changed image for image"+imageNumber);
				break;
			case R.string.steelStringForGuitarArray:
				switch(imageNumber)
				{
					case 0:
					case 1:
						img.setImageResource(R.drawable.steel0);
						break;
					case 2:
					case 3:
						img.setImageResource(R.drawable.steel1);
						break;
					case 4:
					case 5:
						img.setImageResource(R.drawable.steel2);
						break;
					case 6:
					case 7:
						img.setImageResource(R.drawable.steel3);
						break;
					case 8:
					case 9:
						img.setImageResource(R.drawable.steel4);
						break;
					case 10:
					case 11:
						img.setImageResource(R.drawable.steel5);
						break;
					case 12:
					case 13:
						img.setImageResource(R.drawable.steel6);
						break;
					case 14:
					case 15:
						img.setImageResource(R.drawable.steel7);
						break;
					case 16:
					case 17:
						img.setImageResource(R.drawable.steel8);
						break;
					case 18:
					case 19:
						img.setImageResource(R.drawable.steel9);
						break;
					case 20:
					case 21:
						img.setImageResource(R.drawable.steel10);
						break;
					case 22:
					case 23:
						img.setImageResource(R.drawable.steel11);
						break;
					case 24:
					case 25:
						img.setImageResource(R.drawable.steel12);
						break;
					case 26:
					case 27:
						img.setImageResource(R.drawable.steel13);
						break;
					case 28:
					case 29:
						img.setImageResource(R.drawable.steel14);
						break;
					case 30:
					case 31:
						img.setImageResource(R.drawable.steel15);
						break;
					case 32:
					case 33:
						img.setImageResource(R.drawable.steel16);
						break;
					case 34:
					case 35:
						img.setImageResource(R.drawable.steel17);
						break;
					case 36:
					case 37:
						img.setImageResource(R.drawable.steel18);
						break;
					case 38:
					case 39:
						img.setImageResource(R.drawable.steel19);
						break;
					case 40:
					case 41:
						img.setImageResource(R.drawable.steel20);
						break;
					case 42:
					case 43:
						img.setImageResource(R.drawable.steel21);
						break;
					case 44:
					case 45:
						img.setImageResource(R.drawable.steel22);
						break;
					case 46:
					case 47:
						img.setImageResource(R.drawable.steel23);
						break;
					case 48:
					case 49:
						img.setImageResource(R.drawable.steel24);
						break;
					case 50:
					case 51:
						img.setImageResource(R.drawable.steel25);
						break;
					case 52:
					case 53:
						img.setImageResource(R.drawable.steel26);
						break;
					case 54:
					case 55:
						img.setImageResource(R.drawable.steel27);
						break;
					case 56:
					case 57:
						img.setImageResource(R.drawable.steel28);
						break;
					case 58:
					case 59:
						img.setImageResource(R.drawable.steel29);
						break;
					case 60:
					case 61:
						img.setImageResource(R.drawable.steel30);
						break;
					case 62:
					case 63:
						img.setImageResource(R.drawable.steel31);
						break;
					case 64:
					case 65:
						img.setImageResource(R.drawable.steel32);
						break;
					case 66:
					case 67:
						img.setImageResource(R.drawable.steel33);
						break;
					case 68:
					case 69:
						img.setImageResource(R.drawable.steel34);
						break;
					case 70:
					case 71:
						img.setImageResource(R.drawable.steel35);
						break;
					case 72:
					case 73:
						img.setImageResource(R.drawable.steel36);
						break;
					case 74:
					case 75:
						img.setImageResource(R.drawable.steel37);
						break;
					case 76:
					case 77:
						img.setImageResource(R.drawable.steel38);
						break;
					case 78:
					case 79:
						img.setImageResource(R.drawable.steel39);
						break;
					case 80:
					case 81:
						img.setImageResource(R.drawable.steel40);
						break;
					case 82:
					case 83:
						img.setImageResource(R.drawable.steel41);
						break;
					case 84:
					case 85:
						img.setImageResource(R.drawable.steel42);
						break;
					case 86:
					case 87:
						img.setImageResource(R.drawable.steel43);
						break;
					case 88:
					case 89:
						img.setImageResource(R.drawable.steel44);
						break;
					case 90:
					case 91:
						img.setImageResource(R.drawable.steel45);
						break;
					case 92:
					case 93:
						img.setImageResource(R.drawable.steel46);
						break;
					case 94:
					case 95:
						img.setImageResource(R.drawable.steel47);
						break;
					case 96:
					case 97:
						img.setImageResource(R.drawable.steel48);
						break;
					case 98:
					case 99:
						img.setImageResource(R.drawable.steel49);
						break;
					case 100:
						img.setImageResource(R.drawable.steel49);
						break;
					default:
						Log.e("MainActivityUpdated","ERROR! Image passed is number"+imageNumber);
						img.setImageResource(R.drawable.red_dot);
						break;
				}
				break;
			// An instrument type with no case here logs the error and leaves the image unchanged.
			default:
				Log.e("MainActivityUpdated", "WTF! We got no case for setting machineHead for this instrument " + instrument);
				FirebaseCrash.log("WTF! We got no case for setting machineHead for this instrument "+instrument);
				break;
		}
	}

	/**
	 * Returns a value from min to max, both ends included, so (0, 99) calls nextInt(100) and
	 * yields 0 to 99. Equal bounds are rejected as well, so a single-value range cannot be asked
	 * for.
	 */
	private static int getRandomNumBetween(int min, int max) {
		if (min >= max) {
			throw new IllegalArgumentException("max " + max
					+ " must be greater than min " + min);
		}

		Random r = new Random();
		// The +1 makes max reachable, since nextInt excludes its bound. For a span too wide for an
		// int, max - min + 1 wraps negative and nextInt throws.
		return r.nextInt((max - min) + 1) + min;
	}


    
    @Override
	protected void onResume() {
		super.onResume();
		midiDriver.a();
		// Indexes 0 to 3 of the returned array are read below as voices, channels, sample rate and
		// mix buffer size.
		config = midiDriver.config();

        // Print out the details
        Log.d(this.getClass().getName(), "maxVoices: " + config[0]);
        Log.d(this.getClass().getName(), "numChannels: " + config[1]);
        Log.d(this.getClass().getName(), "sampleRate: " + config[2]);
        Log.d(this.getClass().getName(), "mixBufferSize: " + config[3]);
				// The instrument is chosen from instrType before the preferences are reloaded, so
				// it uses whatever instrType already holds.
				selectInstrumentsTogether(getMidiInstrument(instrType));

				reloadSharedPreferences_2();

		updateStatusTextView();
    }

	private void reloadSharedPreferences_2() {
        SharedPreferences sp = getSharedPreferences("TuneByEarSharedPrefsFile",
                MODE_PRIVATE);
        userChordMode = sp.getBoolean("userInitChordMode", false);
        userChordChoice = sp.getString("userInitChordMode", "");
        userMaxDifficultyPassed = sp.getString("userMaxDifficultyPassed",
                getResources().getString(R.string.hardForDifficultyArray));

				// A missing record defaults to 999999999, so the first real time stored for a
				// difficulty is always smaller.
				bestVeryEasyTime = sp.getLong("userInitRecordForVeryEasy",999999999);
				bestEasyTime = sp.getLong("userInitRecordForEasy",999999999);
				bestMediumTime = sp.getLong("userInitRecordForMedium",999999999);
				bestHardTime = sp.getLong("userInitRecordForHard",999999999);
				bestExtremeTime = sp.getLong("userInitRecordForExtreme",999999999);
				bestChuckTime = sp.getLong("userInitRecordForChuck",999999999);
				bestMasterTime = sp.getLong("userInitRecordForMaster",999999999);
				bestGodTime = sp.getLong("userInitRecordForGod",999999999);
				bestAsianTime = sp.getLong("userInitRecordForAsian",999999999);

				// This runs after the defaults above are assigned, so anything it sets overrides
				// the preference values.
				loadBestTimesFromDatabase();

				// The purchase flag is kept as a string, so null means it was never recorded and
				// has to be checked again.
				String removeAdsValueFromPrevious = sp.getString("adsRemovedPurchase",null);
				if(removeAdsValueFromPrevious==null)
				{
					mustCheckAdsRemoved= true;
					Log.i("MainActivityUpdated","inapp removeAds had no previous value");
				}
				else
				{
					mustCheckAdsRemoved=false;
					// Only the exact string "true" counts as removed. Any other stored value sets
					// adsRemoved to false.
					if(removeAdsValueFromPrevious.equals("true"))
					{
						adsRemoved=true;
						Log.i("MainActivityUpdated","inapp removeAds previous value is true");
					}
					else
					{
						adsRemoved = false;
						Log.i("MainActivityUpdated","inapp removeAds previous value is false");
					}
				}



        Log.i("MainActivityUpdated", "Reloaded Shared Preferences. MaxDifficulty is "+userMaxDifficultyPassed);
	}

}
