package com.ixmenia.tuneByEarGuitar;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import com.android.vending.billing.IInAppBillingService;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.ixmenia.tuneByEarGuitar.midi.MidiInstrument;

import java.util.ArrayList;

import org.billthefarmer.mididriver.MidiDriver;

public class MainActivity extends AppCompatActivity implements View.OnTouchListener, AdapterView.OnItemSelectedListener, MidiDriver.OnMidiStartListener {

    private MidiDriver midiDriver;

    public static MidiInstrument midiInstrument;

    // In-app billing service
    IInAppBillingService mService;

    // Reference to the user records in Firebase
    private DatabaseReference mUserRecordsRef = mRootRef.child("userRecords");

    // Best times in difficulty levels
    private long bestVeryEasyTime, bestEasyTime, bestMediumTime, bestHardTime, bestExtremeTime, bestChuckTime, bestMasterTime, bestAsianTime, bestGodTime;

    // Current difficulty
    String difficulty;

    ArrayList<String> ownedSkus = null;


    private boolean onTune = false;

    // Current number of strings
    int numOfStrings;

    // UI elements
    ImageButton muteButton;
    private String[] currentChords;
    TextView chordChoiceButton;
    TextView resultTextView;

    private boolean chordModeEnabled = false;
    private boolean chordsAvailable = false;

    private static String accountID;

    // Best times are updated from Firebase when each value arrives
    private void loadBestTimesFromDatabase() {

        if (accountID == null) {
            // SOME WRONG HAPPENED
            Log.w("FirebaseDbTag", "NULL accountID : loadBestTimesFromDatabase NO ha recuperat info ");
        } else {

            String userRecordsID_cleaned = cleanFromInvalidChars(accountID);

            if ((userRecordsID_cleaned.length() == 0) || (userRecordsID_cleaned == null)) {
                // NOTHING TODO IF EMPTY OR NULL

            } else {
                // Reading extremeDifficulty
                mUserRecordsRef.child(userRecordsID_cleaned).child("extremeDifficulty")
                        .a(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {

                                if (dataSnapshot == null || dataSnapshot.getValue(Long.class) == null) {
                                    Log.w("FirebaseDbTag", "loadBestTimesFromDatabase : dataSnapshot null for extremeDifficulty");
                                } else {


                                    // Fetch best Extreme from database and update it if lower than current
                                    long bestExtremeFromDB = dataSnapshot.getValue(Long.class);
                                    if (bestExtremeFromDB < bestExtremeTime) {
                                        Log.w("FirebaseDbTag", "loadBestTimesFromDatabase : bestExtreme db " + bestExtremeFromDB + " minor than bestExtremeTime " + bestExtremeTime + ", so replace");
                                        bestExtremeTime = bestExtremeFromDB;
                                    } else {
                                        Log.w("FirebaseDbTag", "loadBestTimesFromDatabase : bestExtreme db " + bestExtremeFromDB + " major than bestExtremeTime " + bestExtremeTime + ", so NO CHANGE");
                                    }

                                }
                            }
                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                Log.w("MainActivityUpdated", "loadBestTimesFromDatabase : getExtreme best time ", databaseError.toException());
                            }
                        });


                mUserRecordsRef.child(userRecordsID_cleaned).child("chuckNorrisDifficulty")
                        .a(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot == null || dataSnapshot.getValue(Long.class) == null) {
                                    Log.w("FirebaseDbTag", "loadBestTimesFromDatabase : dataSnapshot null for chuckDifficulty");
                                } else {

                                    // Fetch best chuckNorris from database and update it if lower than current
                                    long bestchuckNorrisFromDB = dataSnapshot.getValue(Long.class);
                                    if (bestchuckNorrisFromDB < bestChuckTime) {
                                        Log.w("FirebaseDbTag", "loadBestTimesFromDatabase : bestchuckNorris db " + bestchuckNorrisFromDB + " minor than bestchuckNorrisTime " + bestChuckTime + ", so replace");
                                        bestChuckTime = bestchuckNorrisFromDB;
                                    } else {
                                        Log.w("FirebaseDbTag", "loadBestTimesFromDatabase : bestchuckNorris db " + bestchuckNorrisFromDB + " major than bestchuckNorrisTime " + bestChuckTime + ", so NO CHANGE");
                                    }

                                }
                            }
                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                Log.w("MainActivityUpdated", "loadBestTimesFromDatabase : getchuckNorris best time ", databaseError.toException());
                            }
                        });

                mUserRecordsRef.child(userRecordsID_cleaned).child("masterDifficulty")
                        .a(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot == null || dataSnapshot.getValue(Long.class) == null) {
                                    Log.w("FirebaseDbTag", "loadBestTimesFromDatabase : dataSnapshot null for masterDifficulty");
                                } else {

                                    // Fetch best Master from database and update it if lower than current
                                    long bestMasterFromDB = dataSnapshot.getValue(Long.class);
                                    if (bestMasterFromDB < bestMasterTime) {
                                        Log.w("FirebaseDbTag", "loadBestTimesFromDatabase : bestMaster db " + bestMasterFromDB + " minor than bestMasterTime " + bestMasterTime + ", so replace");
                                        bestMasterTime = bestMasterFromDB;
                                    } else {
                                        Log.w("FirebaseDbTag", "loadBestTimesFromDatabase : bestMaster db " + bestMasterFromDB + " major than bestMasterTime " + bestMasterTime + ", so NO CHANGE");
                                    }

                                }
                            }
                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                Log.w("MainActivityUpdated", "loadBestTimesFromDatabase : getMaster best time ", databaseError.toException());
                            }
                        });


                mUserRecordsRef.child(userRecordsID_cleaned).child("godDifficulty")
                        .a(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot == null || dataSnapshot.getValue(Long.class) == null) {
                                    Log.w("FirebaseDbTag", "loadBestTimesFromDatabase : dataSnapshot null for godDifficulty");
                                } else {

                                    // Fetch best God from database and update it if lower than current
                                    long bestGodFromDB = dataSnapshot.getValue(Long.class);
                                    if (bestGodFromDB < bestGodTime) {
                                        bestGodTime = bestGodFromDB;
                                        Log.w("FirebaseDbTag", "loadBestTimesFromDatabase : bestGod db " + bestGodFromDB + " minor than bestGodTime " + bestGodTime + ", so replace");
                                    } else {
                                        Log.w("FirebaseDbTag", "loadBestTimesFromDatabase : bestGod db " + bestGodFromDB + " major than bestGodTime " + bestGodTime + ", so NO CHANGE");
                                    }

                                }
                            }
                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                Log.w("MainActivityUpdated", "loadBestTimesFromDatabase : getGod best time ", databaseError.toException());
                            }
                        });

                mUserRecordsRef.child(userRecordsID_cleaned).child("asianDifficulty")
                        .a(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot == null || dataSnapshot.getValue(Long.class) == null) {
                                    Log.w("FirebaseDbTag", "loadBestTimesFromDatabase : dataSnapshot null for asianDifficulty");
                                } else {

                                    // Fetch best Asian from database and update it if lower than current
                                    long bestAsianFromDB = dataSnapshot.getValue(Long.class);
                                    if (bestAsianFromDB < bestAsianTime) {
                                        bestAsianTime = bestAsianFromDB;
                                        Log.w("FirebaseDbTag", "loadBestTimesFromDatabase : bestAsian db " + bestAsianFromDB + " minor than bestAsianTime " + bestAsianTime + ", so replace");
                                    } else {
                                        Log.w("FirebaseDbTag", "loadBestTimesFromDatabase : bestAsian db " + bestAsianFromDB + " major than bestAsianTime " + bestAsianTime + ", so NO CHANGE");
                                    }

                                }
                            }
                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                Log.w("MainActivityUpdated", "loadBestTimesFromDatabase : getAsian best time ", databaseError.toException());
                            }
                        });

            }
        }

    }


    private static String cleanFromInvalidChars(String userRecordsID_untaken) {
        String userRecordsID_cleaned;

        // Substitute the chars not allowed in Firebase keys
        userRecordsID_cleaned = userRecordsID_untaken.replace(".", ",");
        userRecordsID_cleaned = userRecordsID_cleaned.replace("#", ",");
        userRecordsID_cleaned = userRecordsID_cleaned.replace("$", ",");
        userRecordsID_cleaned = userRecordsID_cleaned.replace("[", ",");
        userRecordsID_cleaned = userRecordsID_cleaned.replace("]", ",");
        return userRecordsID_cleaned;
    }

    private static boolean adsRemoved = false;

    // Takes care of current in-app billing purchases of the user and updates adsRemoved correspondingly
    private void checkIfRemovedAdsPurchased() {
        adsRemoved = false;
        Bundle ownedItems;

        Log.i("MainActivityUpdated", "inapp : INSIDE checkIfRemovedAdsPurchased");

        try {
            ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);

            int response = ownedItems.getInt("RESPONSE_CODE");
            if (response == 0) {
                // 0 means billing response OK

                ownedSkus =
                        ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String>  purchaseDataList =
                        ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String>  signatureList =
                        ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");


                adsRemoved = false;
                Log.i("MainActivityUpdated", "inapp : Posem adsRemoved per defecte a false. checkIfRemovedAdsPurchased");
                // Iterate through the data obtained
                if (purchaseDataList != null) {

                    for (int i = 0; i < purchaseDataList.size(); ++i) {
                        String purchaseData = purchaseDataList.get(i);
                        String signature = signatureList.get(i);
                        String sku = ownedSkus.get(i);

                        if (sku.equals(getResources().getString(R.string.removeAdsSku))){
                            adsRemoved = true;
                        }
                        Log.i("MainActivityUpdated", "inapp purchase : user purchaseData " + purchaseData + " signature " + signature + ". SKU es " + sku);
                    }
                }

                if(!adsRemoved){
                    Log.i("MainActivityUpdated", "inapp : Sembla que no s'ha adquirit mai el adsRemoved. checkIfRemovedAdsPurchased");
                }
            }

            saveAdsRemovedSharedPreferences();
            writeRemovedAdsOnDatabase();

        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }


    private boolean saveAdsRemovedSharedPreferences() {
        SharedPreferences sharedPref = getSharedPreferences("TuneByEarSharedPrefsFile", 0);
        SharedPreferences.Editor editor = sharedPref.edit();
        if (adsRemoved) {
            editor.putString("adsRemovedPurchase", "true");
        }else {
            editor.putString("adsRemovedPurchase", "false");
        }
        return editor.commit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        midiDriver.b();
    }

    @Override
    public void onMidiStart() {
        Log.d(this.getClass().getName(), "onMidiStart()");
    }


    private void addListenerOnMuteButtonClicked() {
        muteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Log.i("MainActivityUpdated", "Mutegem");
                turnAllOff();
                // Stop animations
                clearAllAnimations();
                // Set all alphas to 0f
                setAllAlphaTo0f();

            }

        });
    }

    ImageView F0S1;
    ImageView F1S1;
    ImageView F2S1;
    ImageView F3S1;
    ImageView F4S1;
    ImageView F5S1;
    ImageView F6S1;
    ImageView F0S2;
    ImageView F1S2;
    ImageView F2S2;
    ImageView F3S2;
    ImageView F4S2;
    ImageView F5S2;
    ImageView F6S2;
    ImageView F0S3;
    ImageView F1S3;
    ImageView F2S3;
    ImageView F3S3;
    ImageView F4S3;
    ImageView F5S3;
    ImageView F6S3;
    ImageView F0S4;
    ImageView F1S4;
    ImageView F2S4;
    ImageView F3S4;
    ImageView F4S4;
    ImageView F5S4;
    ImageView F6S4;
    ImageView F0S5;
    ImageView F1S5;
    ImageView F2S5;
    ImageView F3S5;
    ImageView F4S5;
    ImageView F5S5;
    ImageView F6S5;
    ImageView F0S6;
    ImageView F1S6;
    ImageView F2S6;
    ImageView F3S6;
    ImageView F4S6;
    ImageView F5S6;
    ImageView F6S6;

    AlphaAnimation alphaAnimation1, alphaAnimation2, alphaAnimation3, alphaAnimation4, alphaAnimation5,alphaAnimation6;


    private void setAnimationsForEachString() {
        alphaAnimation1 = new AlphaAnimation(1f, 0f);
        alphaAnimation1.setDuration(3000);
        alphaAnimation1.setStartOffset(0);
        alphaAnimation1.setFillAfter(true);

        alphaAnimation2 = new AlphaAnimation(1f, 0f);
        alphaAnimation2.setDuration(3000);
        alphaAnimation2.setStartOffset(0);
        alphaAnimation2.setFillAfter(true);

        alphaAnimation3 = new AlphaAnimation(1f, 0f);
        alphaAnimation3.setDuration(3000);
        alphaAnimation3.setStartOffset(0);
        alphaAnimation3.setFillAfter(true);

        alphaAnimation4 = new AlphaAnimation(1f, 0f);
        alphaAnimation4.setDuration(3000);
        alphaAnimation4.setStartOffset(0);
        alphaAnimation4.setFillAfter(true);

        alphaAnimation5 = new AlphaAnimation(1f, 0f);
        alphaAnimation5.setDuration(3000);
        alphaAnimation5.setStartOffset(0);
        alphaAnimation5.setFillAfter(true);

        alphaAnimation6 = new AlphaAnimation(1f, 0f);
        alphaAnimation6.setDuration(3000);
        alphaAnimation6.setStartOffset(0);
        alphaAnimation6.setFillAfter(true);
    }


    private void clearAllAnimations() {
        F0S1.clearAnimation();
        F1S1.clearAnimation();
        F2S1.clearAnimation();
        F3S1.clearAnimation();
        F4S1.clearAnimation();
        F5S1.clearAnimation();
        F6S1.clearAnimation();
        F0S2.clearAnimation();
        F1S2.clearAnimation();
        F2S2.clearAnimation();
        F3S2.clearAnimation();
        F4S2.clearAnimation();
        F5S2.clearAnimation();
        F6S2.clearAnimation();
        F0S3.clearAnimation();
        F1S3.clearAnimation();
        F2S3.clearAnimation();
        F3S3.clearAnimation();
        F4S3.clearAnimation();
        F5S3.clearAnimation();
        F6S3.clearAnimation();
        F0S4.clearAnimation();
        F1S4.clearAnimation();
        F2S4.clearAnimation();
        F3S4.clearAnimation();
        F4S4.clearAnimation();
        F5S4.clearAnimation();
        F6S4.clearAnimation();

        if (numOfStrings>4) {
            F0S5.clearAnimation();
            F1S5.clearAnimation();
            F2S5.clearAnimation();
            F3S5.clearAnimation();
            F4S5.clearAnimation();
            F5S5.clearAnimation();
            F6S5.clearAnimation();
        }

        if (numOfStrings>5) {
            F0S6.clearAnimation();
            F1S6.clearAnimation();
            F2S6.clearAnimation();
            F3S6.clearAnimation();
            F4S6.clearAnimation();
            F5S6.clearAnimation();
            F6S6.clearAnimation();
        }
    }


    private void clearAllAnimations(int stringNum) {
        switch (stringNum) {
            case 1:
                F0S1.clearAnimation();
                F1S1.clearAnimation();
                F2S1.clearAnimation();
                F3S1.clearAnimation();
                F4S1.clearAnimation();
                F5S1.clearAnimation();
                F6S1.clearAnimation();
                break;
            case 2:
                F0S2.clearAnimation();
                F1S2.clearAnimation();
                F2S2.clearAnimation();
                F3S2.clearAnimation();
                F4S2.clearAnimation();
                F5S2.clearAnimation();
                F6S2.clearAnimation();
                break;
            case 3:
                F0S3.clearAnimation();
                F1S3.clearAnimation();
                F2S3.clearAnimation();
                F3S3.clearAnimation();
                F4S3.clearAnimation();
                F5S3.clearAnimation();
                F6S3.clearAnimation();
                break;
            case 4:
                F0S4.clearAnimation();
                F1S4.clearAnimation();
                F2S4.clearAnimation();
                F3S4.clearAnimation();
                F4S4.clearAnimation();
                F5S4.clearAnimation();
                F6S4.clearAnimation();
                break;
            case 5:
                F0S5.clearAnimation();
                F1S5.clearAnimation();
                F2S5.clearAnimation();
                F3S5.clearAnimation();
                F4S5.clearAnimation();
                F5S5.clearAnimation();
                F6S5.clearAnimation();
                break;
            case 6:
                F0S6.clearAnimation();
                F1S6.clearAnimation();
                F2S6.clearAnimation();
                F3S6.clearAnimation();
                F4S6.clearAnimation();
                F5S6.clearAnimation();
                F6S6.clearAnimation();
                break;
        }
    }


    private void setAlphaToZero(int stringNum) {
        switch (stringNum) {
            case 1:
                F0S1.setAlpha(0f);
                F1S1.setAlpha(0f);
                F2S1.setAlpha(0f);
                F3S1.setAlpha(0f);
                F4S1.setAlpha(0f);
                F5S1.setAlpha(0f);
                F6S1.setAlpha(0f);

                break;
            case 2:
                F0S2.setAlpha(0f);
                F1S2.setAlpha(0f);
                F2S2.setAlpha(0f);
                F3S2.setAlpha(0f);
                F4S2.setAlpha(0f);
                F5S2.setAlpha(0f);
                F6S2.setAlpha(0f);

                break;
            case 3:
                F0S3.setAlpha(0f);
                F1S3.setAlpha(0f);
                F2S3.setAlpha(0f);
                F3S3.setAlpha(0f);
                F4S3.setAlpha(0f);
                F5S3.setAlpha(0f);
                F6S3.setAlpha(0f);

                break;
            case 4:
                F0S4.setAlpha(0f);
                F1S4.setAlpha(0f);
                F2S4.setAlpha(0f);
                F3S4.setAlpha(0f);
                F4S4.setAlpha(0f);
                F5S4.setAlpha(0f);
                F6S4.setAlpha(0f);

                break;
            case 5:
                F0S5.setAlpha(0f);
                F1S5.setAlpha(0f);
                F2S5.setAlpha(0f);
                F3S5.setAlpha(0f);
                F4S5.setAlpha(0f);
                F5S5.setAlpha(0f);
                F6S5.setAlpha(0f);

                break;
            case 6:
                F0S6.setAlpha(0f);
                F1S6.setAlpha(0f);
                F2S6.setAlpha(0f);
                F3S6.setAlpha(0f);
                F4S6.setAlpha(0f);
                F5S6.setAlpha(0f);
                F6S6.setAlpha(0f);

                break;
        }
    }


    private void resetBestTimes() {
        Log.i("MainActivityUpdated", "WARNING! Resetted all besttimes!!!!!!!!!!!!!");
        // Initialize all best times to the reset value
        bestVeryEasyTime = bestEasyTime = bestMediumTime = bestHardTime = bestExtremeTime = bestChuckTime = bestMasterTime = bestAsianTime = bestGodTime = 999999999;
    }

    private void addListenerOnChordChoiceButtonClicked() {

        chordChoiceButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (chordsAvailable) {

                    String currentChord = (String) chordChoiceButton.getText();

                    Log.i("MainActivityUpdated", "Mirem següent acord al " + currentChord);

                    // Calculate next position
                    int currentChordPos = 0;
                    for (int i = 0; i < currentChords.length; i++) {
                        if (currentChord.equals(currentChords[i])) {
                            currentChordPos = i;
                        }
                    }

                    currentChordPos++;

                    if (currentChordPos == currentChords.length) {
                        // Reset
                        currentChordPos = 0;
                    }

                    chordChoiceButton.setText(currentChords[currentChordPos]);

                    setChordOffsetForCurrentChord();

                    Log.i("MainActivityUpdated", "Hem posat següent acord " + currentChords[currentChordPos]);

                }
            }
        });




        chordChoiceButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                if (chordModeEnabled) {
                    chordModeEnabled = false;
                    chordChoiceButton.setTextColor(Color.RED);
                    Log.d("MainActivityUpdated","CHORD MODE OFF");
                } else {
                    chordModeEnabled = true;
                    chordChoiceButton.setTextColor(Color.GREEN);
                    setChordOffsetForCurrentChord();
                    Log.d("MainActivityUpdated","CHORD MODE ON");
                }

                return true;
            }
        });
    }

    public void dragToNoteBend(int stringNum, int bendValueDiff) {

        midiInstrument.sumToBNoteBend(stringNum, bendValueDiff);

        updateChannelBNoteBend(stringNum, midiInstrument.getCurrentBNoteString(stringNum).getBendValue());

        // Update the STATUS_OK for string
        updateStatusForString(stringNum);

        // Update onTune boolean for Very Easy difficulty
        int difficultyResId = resIdFromDifficultyString(difficulty);

        switch (difficultyResId) {
            case R.string.veryEasyForDifficultyArray:
                onTune = getStatusOk();

                if (onTune) {
                    resultTextView.setText(R.string.onTuneMessage);
                } else {
                    resultTextView.setText(R.string.notOnTuneMessage);
                }

                break;
        }
    }
}
