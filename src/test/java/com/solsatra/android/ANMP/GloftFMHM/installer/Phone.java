/*
 * Prepares the Robolectric phone that both the installer tests and InstallerStart run on, then
 * launches and inspects the installer. setUp must run before launch. It registers the storage, the
 * account and the network, and the installer reads all three when it starts. screen, visible and
 * until read the installer's views and its currentState field. until is how callers wait for
 * asynchronous work on the main looper.
 */
package com.solsatra.android.ANMP.GloftFMHM.installer;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import com.solsatra.android.ANMP.GloftFMHM.R;

// The phone that InstallerStart and the tests run the installer on: what Robolectric's defaults lack.
class Phone
{
	/**
	 * The order matters: InstallerStart indexes this array by the position of yes, no and cancel.
	 */
	static final int[] BUTTONS = {R.id.data_downloader_yes, R.id.data_downloader_no, R.id.data_downloader_cancel};
	static final Account ACCOUNT = new Account("player@example.com", "com.google");

	// Mounted storage with 1 GiB free, a Google account, and the network: wifi, mobile or none.
	static Context setUp(String network)
	{
		Context c = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 1 << 18 is 262144 blocks for the total, free and available counts alike.
		// GameInstallerTest later replaces them with a much smaller count.
		ShadowStatFs.registerStats(c.getExternalFilesDir(null), 1 << 18, 1 << 18, 1 << 18);
		shadowOf(AccountManager.get(c)).addAccount(ACCOUNT);
		setNetwork(c, network);
		return c;
	}

	static void setNetwork(Context c, String network)
	{
		// Any value other than "wifi" gives the mobile type. "none" instead clears the active
		// network below, so the type is not used then.
		int type = network.equals("wifi") ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE;
		shadowOf((ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network.equals("none") ? null
			: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	static int port(Context c)
	{
		// The installer and DataServer meet on the port from the same data_server_url string.
		return Uri.parse(c.getString(R.string.data_server_url)).getPort();
	}

	// Starts the activity that the launcher intent names, as the home screen does.
	static GameInstaller launch(Context c) throws Exception
	{
		Intent i = c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
		// Loads the class the launcher intent names and runs create, start, postCreate and resume,
		// as a real start would. The cast fails if that activity is not a GameInstaller.
		return (GameInstaller)Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).create().start().postCreate(null).resume().get();
	}

	// state: main text [visible buttons' labels]
	static String screen(GameInstaller gi)
	{
		// For example "10: <question> [Yes] [No]", listing only the buttons that are visible.
		StringBuilder s = new StringBuilder(gi.currentState + ": " + ((TextView)gi.findViewById(R.id.data_downloader_main_text)).getText());
		for (int id : BUTTONS)
			if (visible(gi, id))
				s.append(" [").append(((TextView)gi.findViewById(id)).getText()).append(']');
		return s.toString();
	}

	static boolean visible(GameInstaller gi, int id)
	{
		return gi.findViewById(id).getVisibility() == View.VISIBLE;
	}

	// Runs the main looper until the installer shows the state (10 s at most).
	static String until(GameInstaller gi, int state) throws InterruptedException
	{
		// idle runs every main-looper task that is ready. After 10 s the loop gives up and returns
		// whatever screen is shown, so a failed assertion shows the actual state.
		for (long end = System.currentTimeMillis() + 10000; gi.currentState != state && System.currentTimeMillis() < end; Thread.sleep(10))
			shadowOf(Looper.getMainLooper()).idle();
		return screen(gi);
	}
}
