package com.ixmenia.tuneByEarGuitar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.database.DatabaseReference;
import com.ixmenia.tuneByEarGuitar.midi.MidiInstrument;
import java.util.Arrays;
import java.util.HashMap;

import org.billthefarmer.mididriver.MidiDriver;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements
        View.OnTouchListener, MidiDriver.OnMidiStartListener, AdapterView.OnItemSelectedListener {

    private static String accountID;
	private static int sensitivity;
	private static int sensePos;
    private static int senseNeg;
    private static final int ORANGE_COLOR_INT = Color.rgb(255, 165, 0);
    private static final int YELLOW_GREEN_COLOR_INT = Color.rgb(173, 255, 47);
    private static final int BROWN_COLOR_INT = Color.rgb(180, 35, 35);

    private static boolean adsRemoved = false;

    public static MidiInstrument midiInstrument;

    // Chord offsets by chord name
    private static HashMap<String, int[]> guitarChordSystemMap = null;

    public static int[] currentChordOffset;


    //Main Views declared
    TextView chordChoiceButton;
    ImageButton playChordButton;
    TextView resultTextView;
    //status views
    TextView status1,status2,status3,status4,status5,status6;

    double bendTrigger;
    int bendUpdateRatioLongAxis;
    int blockedString;
    String difficulty;
    int ht;
    double imageTrigger;
    int imageUpdateRatioLongAxis;
    String instrument;
    int longAxis;
    String mode;
    int shortAxis;
    String userMaxDifficultyPassed;
    int wt;
    private DatabaseReference mUserRecordsRef = mRootRef.child("userRecords");
    private DatabaseReference mUserInAppPurchaseRef = mRootRef.child("inAppPurchase");
    private long bestVeryEasyTime;
    private long bestEasyTime;
    private long bestMediumTime;
    private long bestHardTime;
    private long bestExtremeTime;
    private long bestChuckTime;
    private long bestMasterTime;
    private long bestAsianTime;
    private long bestGodTime;
    int numOfStrings;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("MainActivityUpdated", "inAppPurchase : INSIDE onActivityResult. Sembla que google ens ha tornat una resposta. requestCode " + requestCode + " resultCode " + resultCode );
        if (requestCode == 1001){
            if (data == null) {
                Log.e("MainActivityUpdated", "inAppPurchase : ERROR! Intent data is null ");
                FirebaseCrash.log("inAppPurchase : ERROR! Intent data is null for requestCode " + requestCode +  " and result " + resultCode);
                Toast.makeText(MainActivity.this, getString(R.string.removeAdsCancelled), Toast.LENGTH_LONG).show();
            } else {

                int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

                if (resultCode == RESULT_OK) {
                    try {
                        JSONObject jo = new JSONObject(purchaseData);
                        String sku = jo.getString("productId");
                        Toast.makeText(MainActivity.this, getString(R.string.removeAdsSuccess), Toast.LENGTH_LONG).show();
                        Log.i("MainActivityUpdated","inAppPurchase : purchased correctly item " + sku);
                        String removeAdsSku = getResources().getString(R.string.removeAdsSku);
                        if (sku.equals(removeAdsSku)) {
                            adsRemoved = true;
                            saveAdsRemovedSharedPreferences();
                            writeRemovedAdsOnDatabase();
                        }
                    }
                    catch (JSONException e) {
                        Toast.makeText(MainActivity.this, getString(R.string.removeAdsFailed), Toast.LENGTH_LONG).show();
                        Log.e("MainActivityUpdated", "inAppPurchase : EXCEPTION JSON on purchaseData correctly item ");
                        e.printStackTrace();
                        FirebaseCrash.log("JSONException : Failed to parse purchase data. ");
                    }
                }
                else{
                    Log.e("MainActivityUpdated", "inAppPurchase : ERROR! Result code is NOT RESULT_OK ");
                    FirebaseCrash.log("inAppPurchase : ERROR! Result code is NOT_RESULT_OK for sku ");
                }
            }
        }
    }

    private static float getRealMm(int px, DisplayMetrics dm){
        float realMmLenght;
        float dpi = dm.densityDpi;
        float inch = px / dpi;
        realMmLenght = (float) inch * 25.4F ;
        Log.i("MainActivityUpdated", "MILIMETERS : dpi is " + dpi + " pixels is " + px + ". Size in inches is " + inch + ". Size in mm is " + realMmLenght);
        return realMmLenght;
    }
    private static float getPixelFromMm(float mm, DisplayMetrics dm){
        int pixelFromMmLenght;
        float dpi = dm.densityDpi;
        float inch =  mm / 25.4F;
        float pxFloatValue = inch * dpi;
        pixelFromMmLenght = (int)pxFloatValue;
        Log.i("MainActivityUpdated", "PIXELS MILIMETERS : dpi is " + dpi + " mm is " + mm + " inches is " + inch + ". Size in pixels is " + pixelFromMmLenght + " from float value " + pxFloatValue);
        return pixelFromMmLenght;
    }

    private void setSensitivity(int sense) {
        if (sense < 0){
            sense = 2;}
		switch (sense > 2 ? 0 : sense){
            case 0:
				sensitivity = 0;
				sensePos = 5;
                senseNeg = -10;
				bendUpdateRatioLongAxis = 24;
				imageUpdateRatioLongAxis = 12;
                break;
            case 1:
				sensitivity = 1;
				sensePos = 20;
                senseNeg = -20;
				bendUpdateRatioLongAxis = 100;
				imageUpdateRatioLongAxis = 50;
                break;
			case 2:
				sensitivity = 2;
				sensePos = 40;
                senseNeg = -40;
				bendUpdateRatioLongAxis = 150;
				imageUpdateRatioLongAxis = 75;
				break;
            default:
                Log.w("MainActivityUpdated", "SENSITIVITY VALUE NOT RECOGNISED, we set as 1.");
                sensitivity = 1;
                sensePos = 20;
                senseNeg = -20;
                bendUpdateRatioLongAxis = 50;
                imageUpdateRatioLongAxis = 50;
                break;
        }
		Log.d("MainActivityUpdated", "Sensitivity = " + sensitivity + " . " + "sensePos" + sensePos+ " . " + "senseNeg" + senseNeg
                + " . " + "bendUpdateRatioLongAxis" + bendUpdateRatioLongAxis + " . " + "imageUpdateRatioLongAxis" +imageUpdateRatioLongAxis
        );


        //MILIMETER CALCULATION PATCH
        longAxis = Math.max(ht,wt);
        shortAxis = Math.min(ht,wt);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        bendTrigger = longAxis/bendUpdateRatioLongAxis;
        imageTrigger = longAxis/imageUpdateRatioLongAxis;
        Log.i("MainActivityUpdated", "MILIMETERS ratioScreen:  BendTrigger would be: " + bendTrigger + ". ImageTrigger would be: " + imageTrigger);
        switch (sensitivity){
            case 0: bendTrigger = getPixelFromMm(0.782083f,dm);
                imageTrigger = bendTrigger;
                break;
            case 1: bendTrigger = getPixelFromMm(0.782083f,dm);
                imageTrigger = bendTrigger;
                break;
            case 2: bendTrigger = getPixelFromMm(0.782083f, dm);
                imageTrigger = bendTrigger;
                break;
        }
        float screenLengthRealMm = getRealMm(longAxis,dm);
        float bendTriggerLenghtMm = getRealMm((int) bendTrigger,dm);
        float imageTriggerLenghtMm = getRealMm((int) imageTrigger,dm);
        Log.i("MainActivityUpdated", "MILIMETERS : bendRatio is " + bendUpdateRatioLongAxis + " imageRatio is " + imageUpdateRatioLongAxis + ".  Bend trigger is   : " + bendTrigger + ". Image trigger in mm: " + imageTrigger );
        Log.i("MainActivityUpdated", "MILIMETERS : longAxis is " + longAxis + " shortAxis is " + shortAxis
                + ". Screen in mm: " + screenLengthRealMm + ". Bend trigger in mm: " + bendTriggerLenghtMm + ". Image trigger in mm: " + imageTriggerLenghtMm);
        Log.i("MainActivityUpdated", "BendTrigger is " + bendTrigger + " & imageTrigger is " + imageTrigger + " amb una variacio de " + senseToString());

    }
    private String senseToString(){
        String sensitivityNickName;
        if (sensePos == 5) {
            sensitivityNickName = "quarterCent";
        }
        else if (sensePos == 20) {
            sensitivityNickName = "halfCent";
        }
        else if (sensePos == 40) {
            sensitivityNickName = "oneCent";
        } else {
            sensitivityNickName = "what is this sense?";
        }
        return sensitivityNickName;
    }
    private void addListenerOnPlayChordButtonClicked() {
        playChordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View getPlayView) {
                Log.i("MainActivityUpdated","PLAY CHORD " + chordChoiceButton.getText());
                turnAllOff();
                playGraduallySweepChordOnUiThread();

            }
        });
    }

    private void setChordOffsetForCurrentChord() {

        currentChordOffset = guitarChordSystemMap.get(chordChoiceButton.getText());
        if (currentChordOffset != null) {
            Log.i("MainActivityUpdated", "Establim chordOffset " + Arrays.toString(currentChordOffset) + "AMB LENGTH " + currentChordOffset.length);
        } else {
            Log.e("MainActivityUpdated", "NO HEM POGUT establir chordOffset " + Arrays.toString(currentChordOffset) + " per instrument " + instrument);
        }

    }

    private void newDetune() {
        if (mode.equals(getResources().getString(R.string.tunedGuitarForModeArray))){
            Log.w("MainActivityUpdated", "Tuned Guitar mode on, sudem de fer coses per newDetune");
        }
        else {
            Log.w("MainActivityUpdated", "We started to create new detune");
            resultTextView.setText(R.string.doubleQuestion);
            resultTextView.setTextColor(Color.GRAY);
            int stringsToDetune = getMaxStringsToDetuneForDifficulty();
            midiInstrument.updateStringsToDetune(stringsToDetune);
            blockedString = getRandomNumBetween(1, midiInstrument.getNumOfStrings());
            System.out.println("blockedString : ara bloquejarem la corda " + blockedString + " a newDetune");
            switch (blockedString) {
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

            getOutOfTune();
            setStatusVisibilityForDifficulty();
            updateStatus();

            makeRefStatusVisible();
            setInitImagesForMachineHeads();

        }

    }

    private boolean saveNewRecordOnSharedPreferences(long newUserRecord) {
        SharedPreferences myPref = getSharedPreferences("TuneByEarSharedPrefsFile", MODE_PRIVATE);
        SharedPreferences.Editor editor = myPref.edit();
        switch ( resIdFromDifficultyString(difficulty) ) {
            case R.string.veryEasyForDifficultyArray:
                bestVeryEasyTime = newUserRecord;
                editor.putLong("userInitRecordForVeryEasy", newUserRecord);
                break;
            case R.string.easyForDifficultyArray:
                bestEasyTime = newUserRecord;
                editor.putLong("userInitRecordForEasy", newUserRecord);
                break;
            case R.string.mediumForDifficultyArray:
                bestMediumTime = newUserRecord;
                editor.putLong("userInitRecordForMedium", newUserRecord);
                break;
            case R.string.hardForDifficultyArray:
                bestHardTime = newUserRecord;
                editor.putLong("userInitRecordForHard", newUserRecord);
                break;
            case R.string.extremeForDifficultyArray:
                bestExtremeTime = newUserRecord;
                editor.putLong("userInitRecordForExtreme", newUserRecord);
                break;
            case R.string.chuckNorrisForDifficultyArray:
                bestChuckTime = newUserRecord;
                editor.putLong("userInitRecordForChuck", newUserRecord);
                break;
            case R.string.masterChallengeForDifficultyArray:
                bestMasterTime = newUserRecord;
                editor.putLong("userInitRecordForMaster", newUserRecord);
                break;
            case R.string.godChallengeForDifficultyArray:
                bestGodTime = newUserRecord;
                editor.putLong("userInitRecordForGod", newUserRecord);
                break;
            case R.string.asianChallengeForDifficultyArray:
                bestAsianTime = newUserRecord;
                editor.putLong("userInitRecordForAsian", newUserRecord);
                break;
            default: Log.e("MainActivityUpdated", "saveNewRecordOnSharedPreferences : Difficulty not found " + difficulty);
                FirebaseCrash.log("saveNewRecordOnSharedPreferences : The user found a way to trick me on calculating time");
                break;
        }
        return editor.commit();
    }

    private void saveOrUpdateRecordForUser(long initRecord) {
        if (accountID == null ){
            Log.w("FirebaseDbTag", "NULL accountID : saveUpdateRecorForUser NO ha guardat dificultat " + difficulty + " time of " + (initRecord));
        }
        else {
            String user = cleanFromInvalidChars(accountID);
            if (user.length() == 0 || user == null) {
                return;
            }
            switch ( resIdFromDifficultyString(difficulty) ) {
                case R.string.extremeForDifficultyArray:
                    mUserRecordsRef.child(user).child("extremeDifficulty").setValue(Long.valueOf(initRecord));
                    Log.i("FirebaseDbTag", "saveUpdateRecorForUser ha guardat " + accountID + " extr" + initRecord);
                    break;
                case R.string.chuckNorrisForDifficultyArray:
                    mUserRecordsRef.child(user).child("chuckNorrisDifficulty").setValue(Long.valueOf(initRecord));
                    Log.i("FirebaseDbTag", "saveUpdateRecorForUser ha guardat " + accountID + " chuck" + initRecord);
                    break;
                case R.string.masterChallengeForDifficultyArray:
                    mUserRecordsRef.child(user).child("masterDifficulty").setValue(Long.valueOf(initRecord));
                    Log.i("FirebaseDbTag", "saveUpdateRecorForUser ha guardat " + accountID + " master" + initRecord);
                    break;
                case R.string.godChallengeForDifficultyArray:
                    mUserRecordsRef.child(user).child("godDifficulty").setValue(Long.valueOf(initRecord));
                    Log.i("FirebaseDbTag", "saveUpdateRecorForUser ha guardat " + accountID + " god" + initRecord);
                    break;
                case R.string.asianChallengeForDifficultyArray:
                    mUserRecordsRef.child(user).child("asianDifficulty").setValue(Long.valueOf(initRecord));
                    Log.i("FirebaseDbTag", "saveUpdateRecorForUser ha guardat " + accountID + " asian" + initRecord);
                    break;

                default:
                    Log.e("FirebaseDbTag", "error! not case for this switch " + difficulty + "saveUpdateRecorForUser ha guardat " + accountID + " asian" + initRecord);
                    break;
            }
            Log.w("MainActivityUpdated", "saveUpdateRecorForUser ha guardat " + accountID
                            + " extr" + bestExtremeTime
                            + " ch" + bestChuckTime
                            + " mast" + bestMasterTime
                            + " god" + bestGodTime
                            + " asian" + bestAsianTime
            );
        }
    }

    private void writeRemovedAdsOnDatabase(){
        if (accountID == null ){
            Log.w("FirebaseDbTag", "NULL accountID : writeRemovedAdsOnDatabase NO ha guardat removedAds");
        }
        else {
            String user = cleanFromInvalidChars(accountID);
            if (user.length() == 0 || user == null) {
                return;
            } else {
                if (adsRemoved) {
                    mUserInAppPurchaseRef.child(user).child("removeAdsSku").setValue(Boolean.valueOf(true));
                    Log.i("FirebaseDbTag", "writeRemovedAdsOnDatabase ha guardat " + accountID + " removedAds true");
                }
            }
        }
    }

    private boolean saveDifficultyPassedOnSharedPreferences(String difficultyPassed) {
        userMaxDifficultyPassed = difficultyPassed;
        SharedPreferences myPref = getSharedPreferences("TuneByEarSharedPrefsFile", MODE_PRIVATE);
        SharedPreferences.Editor editor = myPref.edit();
        editor.putString("userMaxDifficultyPassed",userMaxDifficultyPassed);
        return editor.commit();
    }
    private int worstColor(){
        int OP = 1;
        int exitStatus1 = status1.getCurrentTextColor() != Color.GREEN ? OP : 0;
        int exitStatus2 = status2.getCurrentTextColor() != Color.GREEN ? OP : 0;
        int exitStatus3 = status3.getCurrentTextColor() != Color.GREEN ? OP : 0;
        int exitStatus4 = status4.getCurrentTextColor() != Color.GREEN ? OP : 0;
        int exitStatus5 = numOfStrings > 4 && status5.getCurrentTextColor() != Color.GREEN ? OP : 0;
        int exitStatus6 = numOfStrings > 5 && status6.getCurrentTextColor() != Color.GREEN ? OP : 0;

        // Colors are prioritised: any brown or red string gives red, then orange, then yellow,
        // checking from string 1 upwards.

        if((exitStatus1 != 0 && status1.getCurrentTextColor() == BROWN_COLOR_INT)) {
            return Color.RED;
            }
        else if((exitStatus2 != 0 && status2.getCurrentTextColor() == BROWN_COLOR_INT)){return Color.RED;}
        else if((exitStatus3 != 0 && status3.getCurrentTextColor() == BROWN_COLOR_INT)){return Color.RED;}
        else if((exitStatus4 != 0 && status4.getCurrentTextColor() == BROWN_COLOR_INT)){return Color.RED;}
        else if((numOfStrings > 4 && exitStatus5 != 0 && status5.getCurrentTextColor() == BROWN_COLOR_INT)){return Color.RED;}
        else if((numOfStrings > 5 && exitStatus6 != 0 && status6.getCurrentTextColor() == BROWN_COLOR_INT)){return Color.RED;}
        else if((exitStatus1 != 0 && status1.getCurrentTextColor() == Color.RED)) {
                return Color.RED;
        }
        else if((exitStatus2 != 0 && status2.getCurrentTextColor() == Color.RED)){return Color.RED;}
        else if((exitStatus3 != 0 && status3.getCurrentTextColor() == Color.RED)){return Color.RED;}
        else if((exitStatus4 != 0 && status4.getCurrentTextColor() == Color.RED)){return Color.RED;}
        else if((numOfStrings > 4 && exitStatus5 != 0 && status5.getCurrentTextColor() == Color.RED)){return Color.RED;}
        else if((numOfStrings > 5 && exitStatus6 != 0 && status6.getCurrentTextColor() == Color.RED)){return Color.RED;}
        else if((exitStatus1 != 0 && status1.getCurrentTextColor() == ORANGE_COLOR_INT)) {
                return ORANGE_COLOR_INT;
        }
        else if((exitStatus2 != 0 && status2.getCurrentTextColor() == ORANGE_COLOR_INT)){return ORANGE_COLOR_INT;}
        else if((exitStatus3 != 0 && status3.getCurrentTextColor() == ORANGE_COLOR_INT)){return ORANGE_COLOR_INT;}
        else if((exitStatus4 != 0 && status4.getCurrentTextColor() == ORANGE_COLOR_INT)){return ORANGE_COLOR_INT;}
        else if((numOfStrings > 4 && exitStatus5 != 0 && status5.getCurrentTextColor() == ORANGE_COLOR_INT)){return ORANGE_COLOR_INT;}
        else if((numOfStrings > 5 && exitStatus6 != 0 && status6.getCurrentTextColor() == ORANGE_COLOR_INT)){return ORANGE_COLOR_INT;}
        else if((exitStatus1 != 0 && status1.getCurrentTextColor() == Color.YELLOW)) {
            return Color.YELLOW;
        }
        else if((exitStatus2 != 0 && status2.getCurrentTextColor() == Color.YELLOW)){return Color.YELLOW;}
        else if((exitStatus3 != 0 && status3.getCurrentTextColor() == Color.YELLOW)){return Color.YELLOW;}
        else if((exitStatus4 != 0 && status4.getCurrentTextColor() == Color.YELLOW)){return Color.YELLOW;}
        else if((numOfStrings > 4 && exitStatus5 != 0 && status5.getCurrentTextColor() == Color.YELLOW)){return Color.YELLOW;}
        else if((numOfStrings > 5 && exitStatus6 != 0 && status6.getCurrentTextColor() == Color.YELLOW)){return Color.YELLOW;}
        else {
            return YELLOW_GREEN_COLOR_INT; // No worse color found, so a nicer color than just green.
        }
    }
}
