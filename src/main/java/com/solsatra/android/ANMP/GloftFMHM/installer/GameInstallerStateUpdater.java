/*
 * Applies one installer UI state to the GameInstaller screen. It switches the content view to the
 * given layout, records the state change, and sets up the yes, no and cancel buttons, the main and
 * progress texts and the progress bar for that state code. Most texts are localized strings chosen
 * by networkType, wifiState or requestType. Each button it shows is added to the installer's
 * button list, and after the switch the layout is refreshed and every listed button gets the
 * installer's shared click listener. An exception during setup reports failure code 21 to the
 * installer and skips the listener step.
 */
package com.solsatra.android.ANMP.GloftFMHM.installer;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solsatra.android.ANMP.GloftFMHM.R;
import com.solsatra.android.ANMP.GloftFMHM.installer.utils.Tracker;

/**
 * Holds the target layout and state captured at construction, and run acts on them later.
 */
class GameInstallerStateUpdater implements Runnable
{
	/**
	 * Layout resource that setContentView applies at the start of run.
	 */
	final int layoutId;
	/**
	 * State code that selects the switch branch; a code with no case still changes the layout and
	 * the recorded state.
	 */
	final int state;
	/**
	 * Context passed to the installer's two-argument getString, which most texts use.
	 */
	final Context context;
	final GameInstaller installer;
	
	/**
	 * Only stores its arguments; all view work happens in run.
	 */
	GameInstallerStateUpdater(GameInstaller gi, int layout, int newState, Context ctx)
	{
		this.installer = gi;
		this.layoutId = layout;
		this.state = newState;
		this.context = ctx;
	}

	public void run()
	{
		try
		{
			// The layout id is stored and the view is replaced first, so every findViewById below
			// searches the new layout's views.
			this.installer.currentLayoutId = this.layoutId;
			this.installer.setContentView(this.layoutId);
			// This comparison must come before currentState is overwritten, because after the
			// assignment the two always match. Applying the same state twice leaves previousState
			// untouched and changed false, which guards the one-time actions in states 4 and 15.
			boolean changed = this.state != this.installer.currentState;
			if (changed)
			{
				this.installer.previousState = this.installer.currentState;
				this.installer.currentState = this.state;
			}
			// The typeface is loaded from the app's assets on every run and applied to each button
			// and text touched below.
			Typeface roman = Typeface.createFromAsset(this.installer.getAssets(), "fonts/PoetsenOne-Regular.ttf");
			switch (this.state)
			{
			// State 0 hides all three buttons and shows only the checking text, so no button joins
			// the list.
			case 0:
				this.installer.setButtonVisible(R.id.data_downloader_cancel, false);
				this.installer.setButtonVisible(R.id.data_downloader_yes, false);
				this.installer.setButtonVisible(R.id.data_downloader_no, false);
				TextView mainText = (TextView)this.installer.findViewById(R.id.data_downloader_main_text);
				mainText.setTypeface(roman);
				mainText.setText(this.installer.getString(R.string.CHECKING_REQUIRED_FILES, this.context));
				break;

			case 1:
				// State 1 asks about downloading over the carrier; yes and no are listed and
				// cancel is hidden.
				Button button = (Button)this.installer.findViewById(R.id.data_downloader_yes);
				button.setTypeface(roman);
				// Buttons added through getButtons are the ones that get the click listener after
				// the switch; a button left out gets no listener from this run.
				this.installer.getButtons().add(button);
				Button noButton = (Button)this.installer.findViewById(R.id.data_downloader_no);
				noButton.setTypeface(roman);
				this.installer.getButtons().add(noButton);
				this.installer.setButtonVisible(R.id.data_downloader_cancel, false);
				// networkType 2 selects its own question string; any other value shows the general
				// question, then a new line and the extra carrier text.
				if (this.installer.networkType == 2)
				{
					mainText = (TextView)this.installer.findViewById(R.id.data_downloader_main_text);
					mainText.setTypeface(roman);
					mainText.setText(this.installer.getString(R.string.DOWNLOAD_FILES_THROUGH_CARRIER_QUESTION_3G_ORANGE_IL, this.context));
				}
				else
				{
					mainText = (TextView)this.installer.findViewById(R.id.data_downloader_main_text);
					mainText.setTypeface(roman);
					mainText.setText(this.installer.getString(R.string.DOWNLOAD_FILES_THROUGH_CARRIER_QUESTION, this.context) + "\n" + this.installer.getString(R.string.DOWNLOAD_FILES_THROUGH_CARRIER_EXTRA, this.context));
				 }
				break;

			// State 10 asks whether to download and shows the size figure computed below.
			case 10:
				Button yesButton = (Button)this.installer.findViewById(R.id.data_downloader_yes);
				yesButton.setTypeface(roman);
				this.installer.getButtons().add(yesButton);
				noButton = (Button)this.installer.findViewById(R.id.data_downloader_no);
				noButton.setTypeface(roman);
				this.installer.getButtons().add(noButton);
				this.installer.setButtonVisible(R.id.data_downloader_cancel, false);
				mainText = (TextView)this.installer.findViewById(R.id.data_downloader_main_text);
				mainText.setTypeface(roman);
				// required size in MB, rounded up
				int extraSize = (int) ((GameInstaller.m_iRealRequiredSize >> 20) + 1L);
				// The shift divides by 1,048,576 and then one is added, so 5,242,880 becomes 6 and
				// 1,000,000 becomes 1, and an exact multiple still gains one. The number is passed
				// as a plain string with no placeholder key.
				mainText.setText(this.installer.getFormattedString(R.string.DOWNLOAD_FILES_QUESTION, null, extraSize + ""));
				break;

			// State 2 first sets the update-confirmation text. It replaces that text only when
			// updateInfo exists and is marked mandatory, so a null updateInfo keeps the
			// confirmation text.
			case 2:
				yesButton = (Button)this.installer.findViewById(R.id.data_downloader_yes);
				yesButton.setTypeface(roman);
				this.installer.getButtons().add(yesButton);
				noButton = (Button)this.installer.findViewById(R.id.data_downloader_no);
				noButton.setTypeface(roman);
				this.installer.getButtons().add(noButton);
				this.installer.setButtonVisible(R.id.data_downloader_cancel, false);
				mainText = (TextView)this.installer.findViewById(R.id.data_downloader_main_text);
				mainText.setTypeface(roman);
				mainText.setText(this.installer.getString(R.string.STATE_CONFIRM_UPDATE, this.context));
				if (this.installer.updateInfo != null)
				{
					if (this.installer.updateInfo.mandatory)
						mainText.setText(this.installer.getString(R.string.STATE_MANDATORY_UPDATE, this.context));
				}
				break;

			// State 3 shows all three buttons, labelled retry, carrier and cancel. Each button is
			// added to the list and then looked up again by id, which returns the same view, so
			// the listed button and the relabelled button are one object.
			case 3:
				this.installer.getButtons().add((Button)this.installer.findViewById(R.id.data_downloader_yes));
				button = (Button) this.installer.findViewById(R.id.data_downloader_yes);
				button.setTypeface(roman);
				button.setText(this.installer.getString(R.string.RETRY_WIFI, this.context));
				this.installer.getButtons().add((Button)this.installer.findViewById(R.id.data_downloader_no));
				noButton = (Button) this.installer.findViewById(R.id.data_downloader_no);
				noButton.setTypeface(roman);
				noButton.setText(this.installer.getString(R.string.CARRIER, this.context));
				this.installer.getButtons().add((Button)this.installer.findViewById(R.id.data_downloader_cancel));
				Button cancelButton = (Button) this.installer.findViewById(R.id.data_downloader_cancel);
				cancelButton.setTypeface(roman);
				cancelButton.setText(this.installer.getString(R.string.CANCEL, this.context));
				// For networkType 2, both the no-button label and the message switch to their
				// variant strings.
				if (this.installer.networkType == 2)
				{
					noButton = (Button)this.installer.findViewById(R.id.data_downloader_no);
					noButton.setTypeface(roman);
					noButton.setText(this.installer.getString(R.string.USE_3G_ORANGE_IL, this.context));
					mainText = (TextView)this.installer.findViewById(R.id.data_downloader_main_text);
					mainText.setTypeface(roman);
					mainText.setText(this.installer.getString(R.string.ERROR_NO_WIFI_DETECTED_3G_ORANGE_IL, this.context));
				}
				else
				{
					mainText = (TextView)this.installer.findViewById(R.id.data_downloader_main_text);
					mainText.setTypeface(roman);
					mainText.setText(this.installer.getString(R.string.ERROR_NO_WIFI_DETECTED, this.context));
				}
				break;

			// State 4 keeps only the OK button and hides the progress_bar view; the linear bar is
			// not touched.
			case 4:
				this.installer.getButtons().add((Button)this.installer.findViewById(R.id.data_downloader_yes));
				button = (Button)this.installer.findViewById(R.id.data_downloader_yes);
				button.setTypeface(roman);
				button.setText(this.installer.getString(R.string.OK, this.context));
				this.installer.setButtonVisible(R.id.data_downloader_no, false);
				this.installer.setButtonVisible(R.id.data_downloader_cancel, false);
				this.installer.findViewById(R.id.data_downloader_progress_bar).setVisibility(View.INVISIBLE);
				// The minimal message wins when networkType is 1 or the previous state was 28,
				// even if networkType is 2.
				if (this.installer.networkType == 1 || this.installer.previousState == 28)
				{
					mainText = (TextView)this.installer.findViewById(R.id.data_downloader_main_text);
					mainText.setTypeface(roman);
					mainText.setText(this.installer.getString(R.string.DOWNLOAD_ANYTIME_MESSAGE_MINIMAL, this.context));
				}
				else if (this.installer.networkType == 2)
				{
					mainText = (TextView)this.installer.findViewById(R.id.data_downloader_main_text);
					mainText.setTypeface(roman);
					mainText.setText(this.installer.getString(R.string.DOWNLOAD_ANYTIME_MESSAGE_3G_ORANGE_IL, this.context));
				}
				else
				{
					mainText = (TextView)this.installer.findViewById(R.id.data_downloader_main_text);
					mainText.setTypeface(roman);
					mainText.setText(this.installer.getString(R.string.DOWNLOAD_ANYTIME_MESSAGE, this.context));
				}
				// onDownloadEnd fires only on entry into state 4, not when the same state is
				// applied again.
				if (changed)
					this.installer.onDownloadEnd();
				break;

			// State 5 is the download-progress screen: only cancel is listed, and yes and no are
			// hidden.
			case 5:
				cancelButton = (Button)this.installer.findViewById(R.id.data_downloader_cancel);
				cancelButton.setTypeface(roman);
				this.installer.getButtons().add(cancelButton);
				this.installer.setButtonVisible(R.id.data_downloader_yes, false);
				this.installer.setButtonVisible(R.id.data_downloader_no, false);
				((ProgressBar)this.installer.findViewById(R.id.data_downloader_linear_progress_bar)).setMax((int)(this.installer.totalDownloadSize / 1024L + 1L));
				// The linear bar's maximum, set just before this, is the download size in KiB plus
				// one. For example, 10,240 gives 10 + 1 = 11, and a size below 1,024 still gives a
				// maximum of 1 rather than 0.
				mainText = (TextView)this.installer.findViewById(R.id.data_downloader_main_text);
				mainText.setTypeface(roman);
				mainText.setText(this.installer.getString(R.string.DONT_TURN_OFF_YOUR_PHONE, this.context));
				// mainText is reused here for the progress text view, which is hidden; the
				// branches that follow write either into it or into the main text.
				mainText = (TextView)this.installer.findViewById(R.id.data_downloader_progress_text);
				mainText.setTypeface(roman);
				mainText.setVisibility(View.INVISIBLE);
				// networkType 1 sets the hidden progress text. Otherwise wifiState 1 replaces the
				// main text with a formatted string carrying the required size in MB, computed as
				// in state 10, and any other case leaves the do-not-turn-off text in place.
				if (this.installer.networkType == 1)
				{
					mainText.setText(this.installer.getString(R.string.DONT_TURN_OFF_YOUR_PHONE_WIFI, this.context));
				}
				else if (this.installer.wifiState == 1)
				{
					TextView sizeText = (TextView) this.installer.findViewById(R.id.data_downloader_main_text);
					sizeText.setTypeface(roman);
					int requiredMegabytes = (int) ((GameInstaller.m_iRealRequiredSize >> 20) + 1L);
					sizeText.setText(this.installer.getFormattedString(R.string.DONT_TURN_OFF_YOUR_PHONE_WIFI, null, requiredMegabytes + ""));
				}
				else
				{
					mainText = (TextView)this.installer.findViewById(R.id.data_downloader_main_text);
					mainText.setTypeface(roman);
				}
				break;

			// States 7 and 28 show the same cancel-download question with yes and no.
			case 7:
			case 28:
				yesButton = (Button)this.installer.findViewById(R.id.data_downloader_yes);
				yesButton.setTypeface(roman);
				this.installer.getButtons().add(yesButton);
				noButton = (Button)this.installer.findViewById(R.id.data_downloader_no);
				noButton.setTypeface(roman);
				this.installer.getButtons().add(noButton);
				this.installer.setButtonVisible(R.id.data_downloader_cancel, false);
				mainText = (TextView)this.installer.findViewById(R.id.data_downloader_main_text);
				mainText.setTypeface(roman);
				mainText.setText(this.installer.getString(R.string.DOWNLOAD_FILE_CANCEL_QUESTION, this.context));
				break;

			// State 8 shows the download-failed text with yes and no.
			case 8:
				yesButton = (Button) this.installer.findViewById(R.id.data_downloader_yes);
				yesButton.setTypeface(roman);
				this.installer.getButtons().add(yesButton);
				noButton = (Button)this.installer.findViewById(R.id.data_downloader_no);
				noButton.setTypeface(roman);
				this.installer.getButtons().add(noButton);
				this.installer.setButtonVisible(R.id.data_downloader_cancel, false);
				mainText = (TextView)this.installer.findViewById(R.id.data_downloader_main_text);
				mainText.setTypeface(roman);
				mainText.setText(this.installer.getString(R.string.DOWNLOAD_FAIL, this.context));
				break;

			// State 9 sets the no-wifi question first. networkType 1, 0 and 2 then each relabel
			// buttons, and 1 and 2 also replace the text; any other networkType keeps the default
			// labels and the question.
			case 9:
				yesButton = (Button) this.installer.findViewById(R.id.data_downloader_yes);
				yesButton.setTypeface(roman);
				this.installer.getButtons().add(yesButton);
				noButton = (Button)this.installer.findViewById(R.id.data_downloader_no);
				noButton.setTypeface(roman);
				this.installer.getButtons().add(noButton);
				this.installer.setButtonVisible(R.id.data_downloader_cancel, false);
				mainText = (TextView)this.installer.findViewById(R.id.data_downloader_main_text);
				mainText.setTypeface(roman);
				mainText.setText(this.installer.getString(R.string.DOWNLOAD_FILES_NO_WIFI_QUESTION, this.context));
				// Hides the progress_bar view through the installer helper before the per-network
				// branches run.
				this.installer.setProgressBarVisible(R.id.data_downloader_progress_bar, false);
				if (this.installer.networkType == 1)
				{
					noButton = (Button)this.installer.findViewById(R.id.data_downloader_no);
					noButton.setTypeface(roman);
					noButton.setText(this.installer.getString(R.string.LATER, this.context));
					mainText = (TextView)this.installer.findViewById(R.id.data_downloader_main_text);
					mainText.setTypeface(roman);
					mainText.setText(this.installer.getString(R.string.ERROR_NO_WIFI_DETECTED_MINIMAL, this.context));
				}
				else if (this.installer.networkType == 0)
				{
					noButton = (Button)this.installer.findViewById(R.id.data_downloader_no);
					noButton.setTypeface(roman);
					noButton.setText(this.installer.getString(R.string.USE_3G, this.context));
					yesButton = (Button)this.installer.findViewById(R.id.data_downloader_yes);
					yesButton.setTypeface(roman);
					yesButton.setText(this.installer.getString(R.string.USE_WIFI, this.context));
				}
				else if (this.installer.networkType == 2)
				{
					noButton = (Button)this.installer.findViewById(R.id.data_downloader_no);
					noButton.setTypeface(roman);
					noButton.setText(this.installer.getString(R.string.USE_3G_ORANGE_IL, this.context));
					mainText = (TextView)this.installer.findViewById(R.id.data_downloader_main_text);
					mainText.setTypeface(roman);
					mainText.setText(this.installer.getString(R.string.DOWNLOAD_FILES_NO_WIFI_QUESTION_3G_ORANGE_IL, this.context));
					yesButton = (Button)this.installer.findViewById(R.id.data_downloader_yes);
					yesButton.setTypeface(roman);
					yesButton.setText(this.installer.getString(R.string.USE_WIFI, this.context));
				}
				break;

			// State 13 shows the message whose resource id the installer holds in messageResId,
			// passing the {GAME_NAME} token and the app name to getFormattedString.
			case 13:
				this.installer.getButtons().add((Button)this.installer.findViewById(R.id.data_downloader_yes));
				button = (Button)this.installer.findViewById(R.id.data_downloader_yes);
				button.setTypeface(roman);
				button.setText(this.installer.getString(R.string.OK, this.context));
				this.installer.setButtonVisible(R.id.data_downloader_cancel, false);
				this.installer.setButtonVisible(R.id.data_downloader_no, false);
				mainText = (TextView)this.installer.findViewById(R.id.data_downloader_main_text);
				mainText.setTypeface(roman);
				mainText.setText(this.installer.getFormattedString(this.installer.messageResId, "{GAME_NAME}", this.installer.getString(R.string.app_name)));
				break;

			case 15:
				// The unsupported-device tracker is called only on entry into state 15, so
				// applying the state again does not record it twice.
				if (changed)
					Tracker.UnsupportedDeviceTracker();
				this.installer.getButtons().add((Button)this.installer.findViewById(R.id.data_downloader_yes));
				button = (Button) this.installer.findViewById(R.id.data_downloader_yes);
				button.setTypeface(roman);
				button.setText(this.installer.getString(R.string.OK, this.context));
				this.installer.setButtonVisible(R.id.data_downloader_no, false);
				this.installer.setButtonVisible(R.id.data_downloader_cancel, false);
				mainText = (TextView)this.installer.findViewById(R.id.data_downloader_main_text);
				mainText.setTypeface(roman);
				// Uses the single-argument getString, unlike the context-taking overload used in
				// the other states.
				mainText.setText(this.installer.getString(R.string.MKP_DEVICE_NOT_SUPPORTED_CODE_DOWNLOAD));
				break;

			// State 16 shows the no-carrier-data text; state 17 below differs only in showing the
			// connection-failed text.
			case 16:
				yesButton = (Button) this.installer.findViewById(R.id.data_downloader_yes);
				yesButton.setTypeface(roman);
				this.installer.getButtons().add(yesButton);
				noButton = (Button) this.installer.findViewById(R.id.data_downloader_no);
				noButton.setTypeface(roman);
				this.installer.getButtons().add(noButton);
				this.installer.setButtonVisible(R.id.data_downloader_cancel, false);
				mainText = (TextView)this.installer.findViewById(R.id.data_downloader_main_text);
				mainText.setTypeface(roman);
				mainText.setText(this.installer.getString(R.string.ERROR_NO_CARRIER_DATA_DETECTED, this.context));
				break;

			case 17:
				yesButton = (Button)this.installer.findViewById(R.id.data_downloader_yes);
				yesButton.setTypeface(roman);
				this.installer.getButtons().add(yesButton);
				noButton = (Button)this.installer.findViewById(R.id.data_downloader_no);
				noButton.setTypeface(roman);
				this.installer.getButtons().add(noButton);
				this.installer.setButtonVisible(R.id.data_downloader_cancel, false);
				mainText = (TextView)this.installer.findViewById(R.id.data_downloader_main_text);
				mainText.setTypeface(roman);
				mainText.setText(this.installer.getString(R.string.STATE_CONNECT_FAIL, this.context));
				break;

			// State 18 reports missing storage or missing space, with a lone OK button.
			case 18:
				this.installer.getButtons().add((Button)this.installer.findViewById(R.id.data_downloader_yes));
				button = (Button)this.installer.findViewById(R.id.data_downloader_yes);
				button.setTypeface(roman);
				button.setText(this.installer.getString(R.string.OK, this.context));
				this.installer.setButtonVisible(R.id.data_downloader_cancel, false);
				this.installer.setButtonVisible(R.id.data_downloader_no, false);
				long totalSize = this.installer.requiredSpace;
				long freeSize = this.installer.availableSpace;
				// Units follow requiredSpace and availableSpace as the installer stores them;
				// nothing is converted here.
				long missingSpace = 0;
				// When isStorageMissing(0) is true, the whole requirement is shown; otherwise the
				// shortfall is shown, for example 500 required with 200 available gives 300. The
				// same check, made again, picks the no-storage message over the not-enough-space
				// one.
				if (this.installer.isStorageMissing(0))
					missingSpace = totalSize;
				else
					missingSpace = totalSize - freeSize;
				int mainMessageID = R.string.NO_ENOUGH_SPACE_AVAILABLE;
				if (this.installer.isStorageMissing(0))
					mainMessageID = R.string.NO_EXTERNAL_STORAGE_FOUND;
				mainText = (TextView)this.installer.findViewById(R.id.data_downloader_main_text);
				mainText.setTypeface(roman);
				mainText.setText(this.installer.getFormattedString(mainMessageID, null, missingSpace + ""));
				break;

			// State 19 hides every button while the request is sent and adds none to the list.
			case 19:
				this.installer.setButtonVisible(R.id.data_downloader_cancel, false);
				this.installer.setButtonVisible(R.id.data_downloader_yes, false);
				this.installer.setButtonVisible(R.id.data_downloader_no, false);
				mainText = (TextView)this.installer.findViewById(R.id.data_downloader_main_text);
				mainText.setTypeface(roman);
				mainText.setText(this.installer.getString(R.string.STATE_SEND_REQUEST, this.context));
				break;

			// State 20 keeps only cancel while waiting for wifi activation.
			case 20:
				cancelButton = (Button) this.installer.findViewById(R.id.data_downloader_cancel);
				cancelButton.setTypeface(roman);
				this.installer.getButtons().add(cancelButton);
				this.installer.setButtonVisible(R.id.data_downloader_yes, false);
				this.installer.setButtonVisible(R.id.data_downloader_no, false);
				mainText = (TextView)this.installer.findViewById(R.id.data_downloader_main_text);
				mainText.setTypeface(roman);
				mainText.setText(this.installer.getString(R.string.WAIT_WHILE_ACTIVATING_WIFI, this.context));
				break;

			// State 21 ends with an OK button; requestType 29 shows the no-new-version text and
			// any other request type shows the success text.
			case 21:
				this.installer.getButtons().add((Button)this.installer.findViewById(R.id.data_downloader_yes));
				button = (Button)this.installer.findViewById(R.id.data_downloader_yes);
				button.setTypeface(roman);
				button.setText(this.installer.getString(R.string.OK, this.context));
				this.installer.setButtonVisible(R.id.data_downloader_cancel, false);
				this.installer.setButtonVisible(R.id.data_downloader_no, false);
				this.installer.setProgressBarVisible(R.id.data_downloader_progress_bar, false);
				if (this.installer.requestType == 29)
				{
					mainText = (TextView)this.installer.findViewById(R.id.data_downloader_main_text);
					mainText.setTypeface(roman);
					mainText.setText(this.installer.getString(R.string.STATE_NO_NEW_VERSION, this.context));
				}
				else
				{
					mainText = (TextView)this.installer.findViewById(R.id.data_downloader_main_text);
					mainText.setTypeface(roman);
					mainText.setText(this.installer.getString(R.string.DOWNLOAD_SUCCESSFULLY, this.context));
				}
				break;

			// State 22 shows the verifying text with no buttons. The linear bar's maximum is set
			// only for requestType 41, to the file count plus one, so 20 files give 21; for other
			// request types the maximum is left unchanged.
			case 22:
				if (this.installer.requestType == 41)
					((ProgressBar)this.installer.findViewById(R.id.data_downloader_linear_progress_bar)).setMax((int)(this.installer.totalFilesToVerify + 1L));
				this.installer.setButtonVisible(R.id.data_downloader_cancel, false);
				this.installer.setButtonVisible(R.id.data_downloader_yes, false);
				this.installer.setButtonVisible(R.id.data_downloader_no, false);
				mainText = (TextView)this.installer.findViewById(R.id.data_downloader_main_text);
				mainText.setTypeface(roman);
				mainText.setText(this.installer.getString(R.string.VERIFYING, this.context));
				break;

			// State 23 offers OK and cancel, hides the third button, and picks the no-wifi text
			// variant by networkType.
			case 23:
				this.installer.getButtons().add((Button)this.installer.findViewById(R.id.data_downloader_yes));
				button = (Button)this.installer.findViewById(R.id.data_downloader_yes);
				button.setTypeface(roman);
				button.setText(this.installer.getString(R.string.OK, this.context));
				
				this.installer.getButtons().add((Button)this.installer.findViewById(R.id.data_downloader_no));
				noButton = (Button)this.installer.findViewById(R.id.data_downloader_no);
				noButton.setTypeface(roman);
				noButton.setText(this.installer.getString(R.string.CANCEL, this.context));
				
				this.installer.setButtonVisible(R.id.data_downloader_cancel, false);
				if (this.installer.networkType == 2)
				{
					mainText = (TextView)this.installer.findViewById(R.id.data_downloader_main_text);
					mainText.setTypeface(roman);
					mainText.setText(this.installer.getString(R.string.ERROR_NO_WIFI_DETECTED_3G_ORANGE_IL, this.context));
				}
				else
				{
					mainText = (TextView)this.installer.findViewById(R.id.data_downloader_main_text);
					mainText.setTypeface(roman);
					mainText.setText(this.installer.getString(R.string.ERROR_NO_WIFI_DETECTED_2, this.context));
				}
				break;

			// State 27 repeats the state 5 progress layout but with the extracting text. The bar
			// maximum uses the same KiB-plus-one size, and the text is set straight from the
			// resource id rather than through installer.getString.
			case 27:
				cancelButton = (Button)this.installer.findViewById(R.id.data_downloader_cancel);
				cancelButton.setTypeface(roman);
				this.installer.getButtons().add(cancelButton);
				this.installer.setButtonVisible(R.id.data_downloader_yes, false);
				this.installer.setButtonVisible(R.id.data_downloader_no, false);
				((ProgressBar)this.installer.findViewById(R.id.data_downloader_linear_progress_bar)).setMax((int)(this.installer.totalDownloadSize / 1024L + 1L));
				mainText = (TextView)this.installer.findViewById(R.id.data_downloader_main_text);
				mainText.setTypeface(roman);
				mainText.setText(R.string.EXTRACTING);
				mainText = (TextView)this.installer.findViewById(R.id.data_downloader_progress_text);
				mainText.setTypeface(roman);
				mainText.setVisibility(View.INVISIBLE);
				break;

			// State 29 shows the no-account message with a lone OK button.
			case 29:
				this.installer.getButtons().add((Button)this.installer.findViewById(R.id.data_downloader_yes));
				button = (Button)this.installer.findViewById(R.id.data_downloader_yes);
				button.setTypeface(roman);
				button.setText(this.installer.getString(R.string.OK, this.context));
				this.installer.setButtonVisible(R.id.data_downloader_no, false);
				this.installer.setButtonVisible(R.id.data_downloader_cancel, false);
				mainText = (TextView)this.installer.findViewById(R.id.data_downloader_main_text);
				mainText.setTypeface(roman);
				mainText.setText(this.installer.getString(R.string.NO_GP_ACCOUNT_DETECTED, this.context));
				break;

			// For unlisted states, only the layout change, the recorded state and the typeface
			// load take effect; the refresh and listener steps below still run.
			default:
				break;
			}
		}
		catch (Exception e)
		{
			// Any exception in the branches, such as a null view from findViewById or a failed
			// font load, reports failure code 21 and returns before refreshLayout and listener
			// setup.
			this.installer.handleUpdateFailure(21);
			return;
		}
		try
		{
			// Runs after every branch that completes; listeners go to every button now in the
			// list, and any exception here is discarded silently.
			this.installer.refreshLayout();
			for (Button button : this.installer.getButtons())
				button.setOnClickListener(this.installer.buttonClickListener);
		}
		catch (Exception e)
		{
		}
	}
}
