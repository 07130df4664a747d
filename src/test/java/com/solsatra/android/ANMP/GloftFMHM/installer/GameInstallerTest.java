/*
 * Drives GameInstaller through its screens on a Robolectric phone backed by a local DataServer.
 * After every step the test compares the text Phone.screen gives, "state: main text [button
 * labels]". serve prepares the phone and the server, run launches a fresh activity and waits for a
 * given currentState, and press clicks a button on that activity and waits again. Each test checks
 * one branch: the network type, the server's file list, the stored data, storage space or the
 * account. They change that input between runs to move the installer to the next screen.
 */
package com.solsatra.android.ANMP.GloftFMHM.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.accounts.AccountManager;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import com.solsatra.android.ANMP.GloftFMHM.R;
import com.solsatra.stubs.DataServer;

@RunWith(RobolectricTestRunner.class)
public class GameInstallerTest
{
	static final int YES = R.id.data_downloader_yes, NO = R.id.data_downloader_no, CANCEL = R.id.data_downloader_cancel;
	Context c;
	HttpServer server;
	GameInstaller gi;

	/**
	 * The server always binds the one port taken from data_server_url. It has to be released here
	 * so that the next test, or the next serve call, can bind it again.
	 */
	@After
	public void stop()
	{
		if (server != null)
			server.stop(0);
	}

	// The server serves stubs/data (""), a files.txt of its own, or is down (null).
	void serve(String network, String list) throws Exception
	{
		c = Phone.setUp(network);
		// Drops the server from an earlier serve call in the same test before a new one starts on
		// the same port.
		stop();
		File folder = new File("stubs/data");
		// A non-empty list is written to a new temporary folder as files.txt. The server then
		// serves only that list, and none of the data files it names.
		if (list != null && !list.isEmpty())
			Files.write(new File(folder = Files.createTempDirectory("data").toFile(), "files.txt").toPath(), list.getBytes());
		// A null list leaves no server running, so the installer's connection attempt fails.
		server = list == null ? null : DataServer.start(Phone.port(c), folder);
	}

	String run(int state) throws Exception
	{
		// Each call launches a new activity. That lets a test relaunch after it has changed the
		// server, the network or the stored files.
		gi = Phone.launch(c);
		return Phone.until(gi, state);
	}

	String press(int id, int state) throws Exception
	{
		// Acts on the activity from the last run call, so run must come first.
		gi.findViewById(id).performClick();
		return Phone.until(gi, state);
	}

	String text(int id, Object... values)
	{
		return c.getString(id, values);
	}

	File data(String name)
	{
		return new File(c.getExternalFilesDir(null), name);
	}

	@Test
	public void firstInstallOnWifiDownloadsExtractsVerifiesAndKeepsTheList() throws Exception
	{
		serve("wifi", "");
		assertEquals("10: " + text(R.string.DOWNLOAD_FILES_QUESTION, "1") + " [Yes] [No]", run(10));
		assertEquals("21: " + text(R.string.DOWNLOAD_SUCCESSFULLY) + " [OK]", press(YES, 21));
		assertEquals(6, data("sounds/click.txt").length());
		assertEquals(new File("stubs/data/files.txt").length(), data("files.txt").length());
		// YES on the final screen closes the installer; the state is already 21, so until returns
		// at once.
		press(YES, 21);
		assertTrue(gi.isFinishing());
		assertEquals(text(R.string.DOWNLOAD_SUCCESSFULLY), ((TextView)ShadowToast.getLatestToast().getView().findViewById(R.id.data_downloader_toast_message)).getText().toString());
	}

	@Test
	public void decliningEndsAt4() throws Exception
	{
		serve("wifi", "");
		run(10);
		assertEquals("4: " + text(R.string.DOWNLOAD_ANYTIME_MESSAGE) + " [OK]", press(NO, 4));
		Phone.setNetwork(c, "mobile");
		run(9);
		// Setting networkType to 1 by hand is what leads the NO answer to the minimal message.
		gi.networkType = 1;
		assertEquals("4: " + text(R.string.DOWNLOAD_ANYTIME_MESSAGE_MINIMAL) + " [OK]", press(NO, 4));
	}

	@Test
	public void cancellingTheDownloadAsksThenStopsAt4() throws Exception
	{
		serve("wifi", "version 1\nslow.bin 2\n");
		CountDownLatch rest = new CountDownLatch(1);
		// The handler announces two bytes, sends one, then waits up to 5 s on the latch. This
		// keeps the download in progress, at state 5, while the test presses cancel.
		server.createContext("/slow.bin", e ->
		{
			e.sendResponseHeaders(200, 2);
			e.getResponseBody().write(1);
			e.getResponseBody().flush();
			try
			{
				rest.await(5, TimeUnit.SECONDS);
				e.getResponseBody().write(2);
			}
			catch (Exception x)
			{
			}
			e.close();
		});
		run(10);
		press(YES, 5);
		assertEquals("7: " + text(R.string.DOWNLOAD_FILE_CANCEL_QUESTION) + " [Yes] [No]", press(CANCEL, 7));
		// NO on the cancel question returns to the running download.
		press(NO, 5);
		press(CANCEL, 7);
		assertEquals("4: " + text(R.string.DOWNLOAD_ANYTIME_MESSAGE) + " [OK]", press(YES, 4));
		// Releases the handler so its thread ends. The sleep gives the installer's background work
		// time to log its timing event.
		rest.countDown();
		Thread.sleep(300);
		assertTrue(ShadowLog.getLogsForTag("GoogleAnalyticsTracker").stream().anyMatch(l -> l.msg.startsWith("timing Installer")));
		// A cancelled install leaves no saved list, so the next start does not treat the data as
		// installed.
		assertFalse(data("files.txt").exists());
	}

	@Test
	public void mobileDataAsksThenDownloadsThroughTheCarrier() throws Exception
	{
		serve("mobile", "");
		assertEquals("9: " + text(R.string.DOWNLOAD_FILES_NO_WIFI_QUESTION) + " [Use Wi-Fi] [Use 3G]", run(9));
		// On screen 9, the NO button is the carrier choice ([Use 3G]).
		assertTrue(press(NO, 1).startsWith("1: " + text(R.string.DOWNLOAD_FILES_THROUGH_CARRIER_QUESTION)));
		assertEquals("21: " + text(R.string.DOWNLOAD_SUCCESSFULLY) + " [OK]", press(YES, 21));
	}

	@Test
	public void wifiActivationTimesOutTo3ThenTo23ThenConnects() throws Exception
	{
		// Shortened so that the wait for Wi-Fi times out after 300 ms.
		GameInstaller.wifiWait = 300;
		serve("mobile", "");
		run(9);
		assertEquals("3: " + text(R.string.ERROR_NO_WIFI_DETECTED) + " [Retry Wi-Fi] [Use carrier] [Cancel]", press(YES, 3));
		// Retrying Wi-Fi switched the radio on, even though no connection followed.
		assertTrue(((WifiManager)c.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled());
		assertEquals("23: " + text(R.string.ERROR_NO_WIFI_DETECTED_2) + " [OK] [Cancel]", press(YES, 23));
		Phone.setNetwork(c, "wifi");
		assertTrue(press(YES, 10).startsWith("10: "));
	}

	@Test
	public void noNetworkAt16ChecksAgain() throws Exception
	{
		serve("none", "");
		assertEquals("16: " + text(R.string.ERROR_NO_CARRIER_DATA_DETECTED) + " [Yes] [No]", run(16));
		Phone.setNetwork(c, "wifi");
		assertTrue(press(YES, 10).startsWith("10: "));
	}

	@Test
	public void serverDownAt17Retries() throws Exception
	{
		serve("wifi", null);
		assertEquals("17: " + text(R.string.STATE_CONNECT_FAIL) + " [Yes] [No]", run(17));
		// The server comes up on the same port only after the failure screen, so the YES retry
		// reaches it.
		server = DataServer.start(Phone.port(c), new File("stubs/data"));
		assertTrue(press(YES, 10).startsWith("10: "));
	}

	@Test
	public void unsupportedDeviceAt15IsTrackedAndTooOldAppAt13() throws Exception
	{
		// The list marks this device's own model as unsupported.
		serve("wifi", "version 1\nunsupported " + Build.MODEL + "\n");
		assertEquals("15: " + text(R.string.MKP_DEVICE_NOT_SUPPORTED_CODE_DOWNLOAD) + " [OK]", run(15));
		assertTrue(ShadowLog.getLogsForTag("GoogleAnalyticsTracker").stream().anyMatch(l -> l.msg.contains("Unsupported Device / " + Build.MODEL)));
		serve("wifi", "version 1\nminversion 2\n");
		assertEquals("13: " + text(R.string.UPDATE_APP_REQUIRED).replace("{GAME_NAME}", text(R.string.app_name)) + " [OK]", run(13));
	}

	@Test
	public void savedDataIsVerifiedThenCheckedForUpdates() throws Exception
	{
		serve("wifi", "version 2\nmandatory\nx 3\n");
		// The stored list names x with 3 bytes and the stored x has 3 bytes, so the saved data
		// passes the check. The server's mandatory version 2 then leads to screen 2.
		Files.write(data("x").toPath(), "abc".getBytes());
		Files.write(data("files.txt").toPath(), "version 1\nx 3\n".getBytes());
		assertEquals("2: " + text(R.string.STATE_MANDATORY_UPDATE) + " [Yes] [No]", run(2));
		// The same version on both sides leads to the no-new-version screen.
		serve("wifi", "version 1\nx 3\n");
		assertEquals("21: " + text(R.string.STATE_NO_NEW_VERSION) + " [OK]", run(21));
		// The stored list now claims 4 bytes against a 3-byte file. The check fails and the
		// installer falls back to asking for a fresh download.
		Files.write(data("files.txt").toPath(), "version 1\nx 4\n".getBytes());
		assertTrue(run(10).startsWith("10: "));
	}

	@Test
	public void noSpaceOrNoStorageAt18() throws Exception
	{
		serve("wifi", "version 1\nbig.bin 5000000\n");
		// Only 256 free blocks, far fewer than the 1 << 18 that Phone.setUp registers, are too
		// little for the 5000000-byte file.
		ShadowStatFs.registerStats(c.getExternalFilesDir(null), 256, 256, 256);
		assertEquals("18: " + text(R.string.NO_ENOUGH_SPACE_AVAILABLE, "4") + " [OK]", run(18));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertEquals("18: " + text(R.string.NO_EXTERNAL_STORAGE_FOUND, "0") + " [OK]", run(18));
	}

	@Test
	public void noGoogleAccountAt29() throws Exception
	{
		serve("wifi", "");
		// Removes the account that Phone.setUp added, leaving the phone with none.
		AccountManager.get(c).removeAccountExplicitly(Phone.ACCOUNT);
		assertEquals("29: " + text(R.string.NO_GP_ACCOUNT_DETECTED) + " [OK]", run(29));
	}

	@Test
	public void failedDownloadAt8() throws Exception
	{
		// The served folder holds only the list, so missing.bin cannot be fetched.
		serve("wifi", "version 1\nmissing.bin 5\n");
		run(10);
		assertEquals("8: " + text(R.string.DOWNLOAD_FAIL) + " [Yes] [No]", press(YES, 8));
		// YES on the failure screen retries and returns to the download question.
		assertTrue(press(YES, 10).startsWith("10: "));
	}
}
