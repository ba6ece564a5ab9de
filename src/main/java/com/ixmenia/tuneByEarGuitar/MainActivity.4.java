package com.ixmenia.tuneByEarGuitar;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.android.vending.billing.IInAppBillingService;
import com.google.firebase.crash.FirebaseCrash;
import com.ixmenia.tuneByEarGuitar.midi.MidiInstrument;

import java.util.ArrayList;

import org.billthefarmer.mididriver.MidiDriver;

/**
 * Main tuning screen: six machine heads whose images turn on touch, per-string tuning status
 * texts, and a menu with a new game, help and remove-ads purchase.
 */
public class MainActivity extends AppCompatActivity implements View.OnTouchListener, AdapterView.OnItemSelectedListener, MidiDriver.OnMidiStartListener {

	/**
	 * These are static, so they survive recreation of the activity and are shared by every
	 * instance.
	 */
	private static boolean adsRemoved = false;
	private static int interstitialAdsCounter = 0;

	// In app purchase related code
	IInAppBillingService mService;
	boolean serviceIsConnected = false;
	ArrayList<String> ownedSkus = null;

	public static MidiInstrument midiInstrument;
	private static int consecutivePassAttempts = 0, failedAttempts = 0;
	String mode = null;
	//The string that is an exception with the half step error
	int blockedString;

	ImageView machineHead1;
	ImageView machineHead2;
	ImageView machineHead3;
	ImageView machineHead4;
	ImageView machineHead5;
	ImageView machineHead6;

	TextView menuButton;
	TextView status1, status2, status3, status4, status5, status6;

	/**
	 * 0 means no usable head, including a blocked one; 1 to 6 match machineHead1 to machineHead6.
	 */
	private short currentMachineHead = 0;
	private short currentDoubleClickMachineHead = 0;

	int mh1ImageCode, mh2ImageCode, mh3ImageCode, mh4ImageCode, mh5ImageCode, mh6ImageCode;

	/**
	 * Only the six machine-head ids change an image; any other id is ignored. Each head keeps its
	 * own image code.
	 */
	private void changeMachineHeadImage(int machineHeadPressed, int imagesOffset, boolean vibrateYorN) {
		switch (machineHeadPressed) {
			case R.id.machineHead1:
				mh1ImageCode = nextImageMH(mh1ImageCode, imagesOffset);
				setImageForMachineHead(machineHead1, mh1ImageCode);
				break;
			case R.id.machineHead2:
				mh2ImageCode = nextImageMH(mh2ImageCode, imagesOffset); 
				setImageForMachineHead(machineHead2, mh2ImageCode);
				break;
			case R.id.machineHead3:
				mh3ImageCode = nextImageMH(mh3ImageCode, imagesOffset); 
				setImageForMachineHead(machineHead3, mh3ImageCode);
				break;
			case R.id.machineHead4:
				mh4ImageCode = nextImageMH(mh4ImageCode, imagesOffset); 
				setImageForMachineHead(machineHead4, mh4ImageCode);
				break;
			case R.id.machineHead5:
				mh5ImageCode = nextImageMH(mh5ImageCode, imagesOffset); 
				setImageForMachineHead(machineHead5, mh5ImageCode);
				break;
			case R.id.machineHead6:
				mh6ImageCode = nextImageMH(mh6ImageCode, imagesOffset); 
				setImageForMachineHead(machineHead6, mh6ImageCode);
				break;
			default:
				break;
		}
	}

	/**
	 * Steps a machine-head image code cyclically through [0, 100). The input code must already be
	 * in that range; otherwise a single correction may leave it outside.
	 */
	private int nextImageMH(int imageMH, int offset) {
		Log.i("MainActivityUpdated", "nextImageMH : Offset was " + offset
				+ " and image was " + imageMH);

		// Reducing the offset modulo 100 first keeps the sum within (-100, 200) for any input code
		// in [0, 100), so one subtraction or one addition below is enough to wrap it. Java's %
		// keeps the sign, so -230 becomes -30. For example, image 95 with offset 230 gives 95 + 30
		// = 125, which wraps to 25. Image 5 with offset -30 gives -25, which wraps to 75.
		offset %= 100;

		imageMH += offset;

		Log.i("MainActivityUpdated","Image is " + imageMH);

		// Wrap the image code into the range [0, 100)
		if(imageMH >= 100){
			imageMH -= 100;
			Log.i("MainActivityUpdated", "imageMH>=numberOfImageCodes so now is " + imageMH);
		}

		if(imageMH < 0){
			imageMH += 100;
			Log.i("MainActivityUpdated", "imageMH<0 so now is " + imageMH);
		}
		Log.i("MainActivityUpdated", "nextImageMH : Offset now " + offset
				+ " and image IS  " + imageMH);
		return imageMH;
	}

	/*
	 * Pitch Bend related methods
	 */
	public void updateChannelBNoteBend(int channel, int bend) {
		// Channels 1 to 6 correspond to the six strings and are all handled alike. Any other
		// channel is only logged.
		switch(channel) {
			case 1: updateBendOnChannel(bend, channel); break;
			case 2: updateBendOnChannel(bend, channel); break;
			case 3: updateBendOnChannel(bend, channel); break;
			case 4: updateBendOnChannel(bend, channel); break;
			case 5: updateBendOnChannel(bend, channel); break;
			case 6: updateBendOnChannel(bend, channel); break;
			default: Log.e		("MainActivityUpdated", "WTF updateChannelBNoteBend BEND");
		}
	}

    /** Statuses blocking methods */

	/**	If all the statuses are ok, return true.
	 * 	If any is not ok because it's out of tune return false (red)
	 */

	private boolean getStatusOk() {
		// In the tuned-guitar mode every status counts as ok regardless of colour. mode must be
		// set before this is called, or equals throws.
		if(mode.equals(getResources()
				.getString(R.string.tunedGuitarForModeArray))) return true;

		// The status text colours are the only tuning record checked here. Strings are tested from
		// 1 to 6, and the first one that is not exactly GREEN returns false.
		if(status1.getCurrentTextColor() != Color.GREEN) {
			Log.w("MainActivityUpdated", "status1 out of tune");
			return false;
		}
		else if(status2.getCurrentTextColor() != Color.GREEN) {
			Log.w("MainActivityUpdated", "status2 out of tune");
			return false;
		}
		else if(status3.getCurrentTextColor() != Color.GREEN) {
			Log.w("MainActivityUpdated", "status3 out of tune");
			return false;
		}
		else if(status4.getCurrentTextColor() != Color.GREEN) {
			Log.w("MainActivityUpdated", "status4 out of tune");
			return false;
		}
		else if(status5.getCurrentTextColor() != Color.GREEN) {
			Log.w("MainActivityUpdated", "status5 out of tune");
			return false;
		}
		else if(status6.getCurrentTextColor() != Color.GREEN) {
			Log.w("MainActivityUpdated", "status6 out of tune");
			return false;
		}
		return true;
	}

	private void updateStatusForString(int statusOpaque) {
        // 100 is the fallback when the string has no expected note, and the default branch forces
        // 0. The bend is divided into 8192, the MIDI pitch-bend centre, so a centred bend gives
        // 1.0 and 4096 gives 2.0. A bend of 0 gives Infinity in double arithmetic rather than
        // throwing.
        double ratio = 100;
		switch(statusOpaque) {
			case 1:
                if(MainActivity.midiInstrument.getExpBNoteString1() != null)
                    ratio = (8192.0/MainActivity.midiInstrument.getCurrentBNoteString1().getBendValue());
                break;
			case 2:
                if(MainActivity.midiInstrument.getExpBNoteString2() != null)
                    ratio = (8192.0/MainActivity.midiInstrument.getCurrentBNoteString2().getBendValue());
                break;
			case 3:
                if(MainActivity.midiInstrument.getExpBNoteString3() != null)
                    ratio = (8192.0/MainActivity.midiInstrument.getCurrentBNoteString3().getBendValue());
                break;
			case 4:
                if(MainActivity.midiInstrument.getExpBNoteString4() != null)
                    ratio = (8192.0/MainActivity.midiInstrument.getCurrentBNoteString4().getBendValue());
                break;
			case 5:
                if(MainActivity.midiInstrument.getExpBNoteString5() != null)
                    ratio = (8192.0/MainActivity.midiInstrument.getCurrentBNoteString5().getBendValue());
                break;
			case 6:
                if(MainActivity.midiInstrument.getExpBNoteString6() != null)
                    ratio = (8192.0/MainActivity.midiInstrument.getCurrentBNoteString6().getBendValue());
                break;
			default: Log.e("MainActivityUpdated", "WTF UPDATESTATUSFORSTRING " + statusOpaque); ratio = 0; break;
		}
		// The colour is computed before the text because the text depends on it. getStatusOk later
		// reads this text colour back, so whatever colour is set here decides whether the string
		// counts as in tune.
		int color = ratioToColor(ratio);
		String formatAsText = ratioToText(color, ratio);
		switch(statusOpaque) {
			case 1: status1.setTextColor(color); status1.setText(formatAsText);
				break;
			case 2: status2.setTextColor(color); status2.setText(formatAsText);break;
			case 3: status3.setTextColor(color); status3.setText(formatAsText);break;
			case 4: status4.setTextColor(color); status4.setText(formatAsText);break;
			case 5: status5.setTextColor(color); status5.setText(formatAsText);break;
			case 6: status6.setTextColor(color); status6.setText(formatAsText);break;
			default:Log.e("MainActivityUpdated", "WTF UPDATESTATUSFORSTRING statusopaque " + statusOpaque);break;
		}
	}

	/**	Except for the case where a MH is blocked */

	private void setViewUsedAndDisableOthers(View MHPressed) {
		switch(MHPressed.getId()) {
			case R.id.machineHead1: currentMachineHead = 1; break;
			case R.id.machineHead2: currentMachineHead = 2; break;
			case R.id.machineHead3: currentMachineHead = 3; break;
			case R.id.machineHead4: currentMachineHead = 4; break;
			case R.id.machineHead5: currentMachineHead = 5; break;
			case R.id.machineHead6: currentMachineHead = 6; break;
			default: break;
		} 
		// The pressed head is copied before the blocked check, so double-click tracking still sees
		// a blocked head while currentMachineHead drops to 0. An unknown view id leaves the
		// previous value in both fields.
		currentDoubleClickMachineHead = currentMachineHead;
		if(blockedString == currentMachineHead)
			currentMachineHead = 0;
	}

	private void watchYoutubeVideo() {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://www.youtube.com"));
		startActivity(intent);
	}

	private void addListenerOnMenuButtonClicked() {
		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("MainActivityUpdated","MOSTREM OPTIONS MENU");
				final Dialog dialog = new Dialog(MainActivity.this);

				//Remove the title bar
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(true);
				// setContentView comes after requestWindowFeature because window features cannot
				// be requested once content is set.
				dialog.setContentView(R.layout.menu_dialog_no_settings);

				Button newGameButton = (Button)dialog.findViewById(R.id.onMenuDialogNewGameButton);
				newGameButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View clickedView) {
						dialog.dismiss();
						// Both counters are cleared before newDetune so the new round starts from
						// zero.
						consecutivePassAttempts = 0; failedAttempts = 0;
						newDetune();
					}
				});

				Button settingsButton = (Button)dialog.findViewById(R.id.onMenuDialogSettingsButton);
				settingsButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View clickedView) {
						dialog.dismiss();
						// Settings closes this activity rather than opening a screen from here.
						finish();
					}
				});

				Button helpButton = (Button)dialog.findViewById(R.id.onMenuDialogHelpButton);
				helpButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();

						final Dialog helpDialog = new Dialog(MainActivity.this);
						// The title bar must be removed before setContentView, the same as for the
						// menu dialog.
						helpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						helpDialog.setCancelable(true);
						helpDialog.setCanceledOnTouchOutside(true);
						helpDialog.setContentView(R.layout.help_dialog);

						TextView lb1 = (TextView) helpDialog.findViewById(R.id.helpTextLB1View);
						// Each help line is a bold label followed by its text. The string
						// resources are inserted as they are, so any markup in them is rendered.
						lb1.setText(Html.fromHtml("<b> "
								+ getString(R.string.helpTextLB1) + " </b> "
								+ getString(R.string.helpTextLT1)));

						TextView lb2 = (TextView) helpDialog.findViewById(R.id.helpTextLB2View);
						lb2.setText(Html.fromHtml("<b> "
								+ getString(R.string.helpTextLB2) + " </b> "
								+ getString(R.string.helpTextLT2)));

						TextView lb3 = (TextView) helpDialog.findViewById(R.id.helpTextLB3View);
						lb3.setText(Html.fromHtml("<b> "
								+ getString(R.string.helpTextLB3) + " </b> "
								+ getString(R.string.helpTextLT3)));

						TextView lb4 = (TextView) helpDialog.findViewById(R.id.helpTextLB4View);
						lb4.setText(Html.fromHtml("<b> "
								+ getString(R.string.helpTextLB4) + " </b> "
								+ getString(R.string.helpTextLT4)));

						TextView lb5 = (TextView) helpDialog.findViewById(R.id.helpTextLB5View);
						lb5.setText(Html.fromHtml("<b> "
								+ getString(R.string.helpTextLB5) + " </b> "
								+ getString(R.string.helpTextLT5)));

						TextView lb6 = (TextView) helpDialog.findViewById(R.id.helpTextLB6View);
						lb6.setText(Html.fromHtml("<b> "
								+ getString(R.string.helpTextLB6) + " </b> "
								+ getString(R.string.helpTextLT6)));

						TextView lb7 = (TextView) helpDialog.findViewById(R.id.helpTextLB7View);
						lb7.setText(Html.fromHtml("<b> "
								+ getString(R.string.helpTextLB7) + " </b> "
								+ getString(R.string.helpTextLT7)));

						TextView lb8 = (TextView) helpDialog.findViewById(R.id.helpTextLB8View);
						lb8.setText(Html.fromHtml("<b> "
								+ getString(R.string.helpTextLB8) + " </b> "
								+ getString(R.string.helpTextLT8)));

						TextView lb9 = (TextView) helpDialog.findViewById(R.id.helpTextLB9View);
						lb9.setText(Html.fromHtml("<b> "
								+ getString(R.string.helpTextLB9) + " </b> "
								+ getString(R.string.helpTextLT9)));

						// Specific items
						TextView textView1 = (TextView) helpDialog
								.findViewById(R.id.helpTextModesView);
						textView1.setText(Html.fromHtml("<b> "
								+ getString(R.string.helpTextModesView)
								+ " </b> "
								+ getString(R.string.helpTextModesExpView)));

						TextView textView2 = (TextView) helpDialog
								.findViewById(R.id.helpTextDifficultyView);
						textView2.setText(Html.fromHtml("<b> "
								+ getString(R.string.helpTextDifficultyView)
								+ " </b> "
								+ getString(R.string.helpTextDifficultyExpView)));

						TextView textView3 = (TextView) helpDialog
								.findViewById(R.id.helpTextFAQ1);
						textView3.setText(Html.fromHtml("<b> "
								+ getString(R.string.helpTextFAQ1)
								+ " </b> "
								+ getString(R.string.helpTextFAQExpl1)));

						TextView textView4 = (TextView) helpDialog
								.findViewById(R.id.helpTextFAQ2);
						textView4.setText(Html.fromHtml("<b> "
								+ getString(R.string.helpTextFAQ2)
								+ " </b> "
								+ getString(R.string.helpTextFAQExpl2)));

						TextView textView5 = (TextView) helpDialog
								.findViewById(R.id.helpTextFAQ3);
						textView5.setText(Html.fromHtml("<b> "
								+ getString(R.string.helpTextFAQ3)
								+ " </b> "
								+ getString(R.string.helpTextFAQExpl3)));

						TextView textView6 = (TextView) helpDialog
								.findViewById(R.id.helpTextFAQ4);
						textView6.setText(Html.fromHtml("<b> " + getString(R.string.helpTextFAQ4) + " </b> " + getString(R.string.helpTextFAQExpl4)));

						// Closing the help dialog runs the same interstitial check as closing the
						// menu.
						helpDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface arg0) {
								if(checkAndDisplayAds())
									Log.i("MainActivityUpdated", "INTERSTITIAL: yes, ad this time. interstitialAdsCounter is " +
											interstitialAdsCounter + ".addListenerOnMenuButtonClicked");
								else
									Log.i("MainActivityUpdated", "INTERSTITIAL: no ad this time. interstitialAdsCounter is " +
											interstitialAdsCounter + ".addListenerOnMenuButtonClicked");

							}
						});
						helpDialog.show();
					}
				});


				//CODE FOR REMOVE_ADS IN_APP_PURCHASE CAPABILITIES
				final Button dialogRemoveAdsButton = (Button)dialog.findViewById(R.id.onMenuDialogRemoveAdsButton);
				final TextView emptySpace2View = (TextView) dialog.findViewById(R.id.emptySpace2);
				Log.i("MainActivityUpdated",
						"inapp : adsRemoved is " + adsRemoved + " and serviceIsConnected is " + serviceIsConnected);
				Log.i("MainActivityUpdated","inapp : adsRemoved is  " + adsRemoved + " and serviceIsConnected is " + serviceIsConnected);
				// The button is shown only while ads are still on and the billing service is
				// bound. The spacer is hidden with it so the layout does not keep an empty gap.
				if(adsRemoved || !serviceIsConnected) {
					dialogRemoveAdsButton.setVisibility(View.GONE);
					emptySpace2View.setVisibility(View.GONE);
				}else {
					final String sku = getResources().getString(R.string.removeAdsSku);
					dialogRemoveAdsButton.setVisibility(View.VISIBLE);
					emptySpace2View.setVisibility(View.VISIBLE);
					dialogRemoveAdsButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Bundle buyIntentBundle = null;
							try {
								// ownedSkus stays null until owned purchases are known. If the
								// remove-ads SKU is already among them, ads are marked removed and
								// the dialog closes without requesting a buy intent.
								if (ownedSkus != null) {
									for (int i = 0; i < ownedSkus.size(); i++) {
										if (ownedSkus.get(i).equals(sku)) {
											adsRemoved = true;
											Log.i("MainActivityUpdated",
													"inapp purchase : EL USUARI VA COMPRAR sku "
															+ sku);
											Toast.makeText(MainActivity.this,
													getString(R.string.alreadyPurchasedAds),
													Toast.LENGTH_LONG).show();
											FirebaseCrash.log("dialogRemoveAdsButton! Looks like user already purchased removed ads, then why removeAds is visible yet?");
											dialog.dismiss();
											return;
										} else {
											Log.i("MainActivityUpdated","inapp purchase : EL USUARI TAMBÉ VA COMPRAR sku "
															+ sku);
											FirebaseCrash.log("dialogRemoveAdsButton : WTF! usuari tambe te aquest purchased"
															+ " aquest sku diferent a removeAds, sku "
															+ sku);
										}
									}

								} else {
									Log.i("MainActivityUpdated","intent in app purchase. O no tenia conexio o no ha comprat res.");}

								Log.i("MainActivityUpdated", "inapp : We gonna try to getBuyIntent");
								// Play Billing API version 3 with the "inapp" item type. The last
								// argument is the developer payload passed through with the
								// purchase.
								buyIntentBundle = mService.getBuyIntent(3, getPackageName(), sku, "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");

								// Response code 0 means success and carries a BUY_INTENT. Every
								// other code is reported to the user or recorded in the crash log.
								int buyIntentResponseCode = buyIntentBundle.getInt("RESPONSE_CODE");
								if(buyIntentResponseCode == 0) {
									PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
									// The purchase result is delivered to onActivityResult with
									// request code 1001.
									startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), Integer.valueOf(0),  Integer.valueOf(0), Integer.valueOf(0));
									Log.i("MainActivityUpdated", "inapp : Finished buyIntentBundle getParcelable ok");

								}else {
									switch (buyIntentResponseCode) {
										case 1:
											Toast.makeText(MainActivity.this,
													getResources()
															.getString(R.string.buyIntentResponseError1),
													Toast.LENGTH_LONG).show();
											FirebaseCrash.log(getResources()
													.getString(R.string.buyIntentResponseError1));
											break;
										case 2:
											Toast.makeText(MainActivity.this,
													getResources()
															.getString(R.string.buyIntentResponseError2),
													Toast.LENGTH_LONG).show();
											FirebaseCrash.log(getResources()
													.getString(R.string.buyIntentResponseError2));
											break;
										case 3:
											Toast.makeText(MainActivity.this,
													getResources()
															.getString(R.string.buyIntentResponseError3),
													Toast.LENGTH_LONG).show();
											FirebaseCrash.log(getResources()
													.getString(R.string.buyIntentResponseError3));
											break;
										case 4:
											Toast.makeText(	MainActivity.this,
													getResources()
															.getString(R.string.buyIntentResponseErrorDefault),
													Toast.LENGTH_LONG).show();
											FirebaseCrash.log(getResources()
													.getString(R.string.buyIntentResponseError4));
											break;
										case 5:
											Toast.makeText(	MainActivity.this,
													getResources()
															.getString(R.string.buyIntentResponseErrorDefault),
													Toast.LENGTH_LONG).show();
											FirebaseCrash.log(getResources()
													.getString(R.string.buyIntentResponseError5));
											break;
										case 6:
											Toast.makeText(	MainActivity.this,
													getResources()
															.getString(R.string.buyIntentResponseErrorDefault),
													Toast.LENGTH_LONG).show();
											FirebaseCrash.log(getResources()
													.getString(R.string.buyIntentResponseError6));
											break;
										case 7:
											//BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED
											adsRemoved = true;
											saveAdsRemovedSharedPreferences();
											FirebaseCrash.log("inapp : buyIntentResponseCode was 7 (BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED), marquem com a comprat");
											writeRemovedAdsOnDatabase();
											break;
										case 8:
											Toast.makeText(MainActivity.this, getResources()
															.getString(R.string.buyIntentResponseErrorDefault),
													Toast.LENGTH_LONG).show();
											FirebaseCrash.log(getResources()
													.getString(R.string.buyIntentResponseError8));
											break;
										default:
											Toast.makeText(	MainActivity.this,
													"Ooops... Something bad occurred trying "
															+ "to remove ads. Please, try again.",
													Toast.LENGTH_LONG).show();
											FirebaseCrash.log("inapp : buyIntentResponseCode error was code num "
															+ buyIntentResponseCode);
											break;
									}
								}
							} catch (RemoteException e) {
								e.printStackTrace();
								Log.e("MainActivityUpdated","inapp : RemoteException trying to buy removeAds");
								FirebaseCrash.log("inapp : RemoteException trying to buy removeAds");
							} catch (IntentSender.SendIntentException e) {
								e.printStackTrace();
								Log.e("MainActivityUpdated",	"inapp : IntentSender.SendIntentException trying to buy removeAds");
								FirebaseCrash.log("inapp : IntentSender.SendIntentException trying to buy removeAds");
							}
						}});}

				// Every way of closing this menu runs the interstitial check, including the
				// dismiss calls made by the new-game, settings and help buttons. Opening help
				// therefore runs the check once for the menu and once more when help closes.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface arg0) {
						if(checkAndDisplayAds())
							Log.i("MainActivityUpdated", "INTERSTITIAL: yes, ad this time. interstitialAdsCounter is "+
									interstitialAdsCounter + ".addListenerOnMenuButtonClicked");
						else
							Log.i("MainActivityUpdated", "INTERSTITIAL: no ad this time. interstitialAdsCounter is "+
									interstitialAdsCounter + ".addListenerOnMenuButtonClicked");
					}
				});

				dialog.show();
			}
		});
	}

}
