/*
 * Runs the data setup as a chain of numbered screen states. onCreate starts check on a worker
 * thread, which leads on to fetch, plan, download, extract and verify; each step calls setState to
 * post its screen to the UI thread. Button presses come back through onButtonClicked, which picks
 * the next step from currentState and starts it with go. The worker and the UI thread share
 * progress, paused and stopped: tick and hold are where a running step shows its progress and
 * waits on, or ends for, an open cancel question. The server's files.txt is saved only after a
 * full verify passes, and a later check takes that saved copy as the sign of installed data.
 */
package com.solsatra.android.ANMP.GloftFMHM.installer;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import com.solsatra.android.ANMP.GloftFMHM.R;
import com.solsatra.android.ANMP.GloftFMHM.installer.utils.DownloadComponent;

/**
 * The launcher: checks the game's data, then asks, downloads, extracts and verifies it. Each screen
 * is a state that GameInstallerStateUpdater draws; network, disk and server work runs on a worker
 * thread.
 */
public class GameInstaller extends Activity
{
	/**
	 * Static copy of the planned download size in bytes, set by plan together with
	 * totalDownloadSize.
	 */
	static long m_iRealRequiredSize;
	// How long state 20 waits for a Wi-Fi connection, in ms.
	static long wifiWait = 10000;
	/**
	 * Rebuilt by download on each run, with one entry per file it starts; it starts empty, so it
	 * is never null.
	 */
	List<DownloadComponent> downloadComponents = new ArrayList<>();
	// bytes of the download; requiredSpace and availableSpace in MB
	long totalDownloadSize, requiredSpace, availableSpace, totalFilesToVerify;
	/**
	 * requestType is 29 during an update check and 41 once verify has run. wifiState 1 means a
	 * Wi-Fi connection was found, which makes plan ask at 10 before downloading. previousState is
	 * where a declined cancel question returns.
	 */
	int currentLayoutId, currentState, previousState, networkType, wifiState, requestType, messageResId;
	/**
	 * updateInfo is the list just read from the server; saved is the list written after the last
	 * complete install.
	 */
	UpdateInfo updateInfo, saved;
	final InstallerButtonClickListener buttonClickListener = new InstallerButtonClickListener(this);
	// cleared by worker threads while the UI thread walks it
	final List<Button> buttons = new CopyOnWriteArrayList<>();
	/**
	 * Path to size of each file still to fetch, kept in files.txt order, which download and
	 * extraction follow.
	 */
	Map<String, Long> toDownload;
	/**
	 * The app's external files folder; every listed path is taken relative to it.
	 */
	File dir;
	/**
	 * The bar value in the unit of the running step: KB for download and extract, a count of files
	 * for verify.
	 */
	volatile long progress;
	// paused while a cancel question (7, 28) is open; stopped once the player confirmed it
	volatile boolean paused, stopped;
	// a Wi-Fi activation retried from 3, which times out to 23
	boolean retry;

	/**
	 * Reads networkType from resources (1 makes a declined mobile-data prompt exit), shows state
	 * 0, then runs check off the UI thread because it reads files and may use the network.
	 */
	@Override
	protected void onCreate(Bundle state)
	{
		super.onCreate(state);
		this.networkType = getResources().getInteger(R.integer.networkType);
		this.dir = getExternalFilesDir(null);
		setState(0);
		go(this::check);
	}

	/**
	 * Callable from any thread: it drops the old screen's buttons and posts the new screen. States
	 * 5, 22 and 27 (download, verify, unzip) use the progress layout.
	 */
	void setState(int state)
	{
		this.buttons.clear();
		int layout = state == 5 || state == 22 || state == 27 ? R.layout.gi_layout_installer_progress : R.layout.gi_layout_installer;
		runOnUiThread(new GameInstallerStateUpdater(this, layout, state, this));
	}

	void go(Runnable work)
	{
		new Thread(work).start();
	}

	// A saved files.txt whose files are all there leads to the update check, anything else to a
	// first install.
	void check()
	{
		File list = new File(this.dir, "files.txt");
		try
		{
			// A missing or unreadable file, or a parse error, leaves saved null, which leads to
			// firstInstall.
			if (list.exists())
				this.saved = new UpdateInfo(read(new FileInputStream(list)));
		}
		catch (Exception e)
		{
		}
		if (this.saved != null && verify(this.saved.files))
		{
			// Set after verify, which had just written 41. With 29, fetch compares versions
			// instead of planning a download, and state 21 then finishes without the success
			// toast.
			this.requestType = 29;
			fetch();
		}
		else
			firstInstall();
	}

	void firstInstall()
	{
		int net = network();
		// The checks run in this order: no Google account gives 29, unmounted storage 18, no
		// connection 16 and a non-Wi-Fi connection 9. Only Wi-Fi goes straight on to fetch.
		if (AccountManager.get(this).getAccountsByType("com.google").length == 0)
			setState(29);
		else if (isStorageMissing(0))
			setState(18);
		else if (net < 0)
			setState(16);
		else if (net != ConnectivityManager.TYPE_WIFI)
			setState(9);
		else
		{
			this.wifiState = 1;
			fetch();
		}
	}

	// The type of the connected network, or -1 without one.
	int network()
	{
		NetworkInfo info = ((ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected() ? info.getType() : -1;
	}

	void wifi()
	{
		setState(20);
		((WifiManager)getApplicationContext().getSystemService(WIFI_SERVICE)).setWifiEnabled(true);
		// With the default 10000 ms this is 100 polls, 100 ms apart. Time spent in hold or
		// network() is not counted, and hold() returning true means the player confirmed a cancel.
		for (long t = 0; t < wifiWait; t += 100)
		{
			if (hold())
				return;
			if (network() == ConnectivityManager.TYPE_WIFI)
			{
				this.wifiState = 1;
				fetch();
				return;
			}
			sleep(100);
		}
		// On a time-out, a first attempt (from 9) goes to 3, and a retry from 3 or 23 goes to 23.
		setState(this.retry ? 23 : 3);
	}

	void fetch()
	{
		setState(19);
		int versionCode;
		try
		{
			this.updateInfo = new UpdateInfo(read(new URL(getString(R.string.data_server_url) + "files.txt").openStream()));
			versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		}
		catch (Exception e)
		{
			// Any failure to read the server list or the app's versionCode shows 17.
			setState(17);
			return;
		}
		// The checks run in this order: a device model on an unsupported line gives 15, and a
		// minversion above versionCode gives 13 with the update message. After that, an update
		// check shows 2 when the server version is newer (5 against a saved 4) and 21 otherwise,
		// and a first install goes to plan.
		if (this.updateInfo.unsupported.contains(Build.MODEL))
			setState(15);
		else if (this.updateInfo.minVersion > versionCode)
		{
			this.messageResId = R.string.UPDATE_APP_REQUIRED;
			setState(13);
		}
		else if (this.requestType != 29)
			plan();
		else
			setState(this.updateInfo.version > this.saved.version ? 2 : 21);
	}

	// The download is every listed file that is missing or of another size.
	void plan()
	{
		this.toDownload = new LinkedHashMap<>();
		long size = 0;
		for (Map.Entry<String, Long> f : this.updateInfo.files.entrySet())
			if (new File(this.dir, f.getKey()).length() != f.getValue())
			{
				this.toDownload.put(f.getKey(), f.getValue());
				size += f.getValue();
			}
		m_iRealRequiredSize = this.totalDownloadSize = size;
		// Rounds up to whole MB and adds 1 even on an exact multiple: 3145728 bytes gives 3 + 1 =
		// 4, and 0 bytes gives 1.
		this.requiredSpace = (size >> 20) + 1;
		// Rounded down to whole MB.
		this.availableSpace = new StatFs(this.dir.getPath()).getAvailableBytes() >> 20;
		// Too little room gives 18, and a Wi-Fi install asks at 10; every other case downloads at
		// once.
		if (this.requiredSpace > this.availableSpace)
			setState(18);
		else if (this.wifiState == 1)
			setState(10);
		else
			download();
	}

	void download()
	{
		this.downloadComponents = new ArrayList<>();
		this.progress = 0;
		setState(5);
		try
		{
			long done = 0;
			for (Map.Entry<String, Long> f : this.toDownload.entrySet())
			{
				DownloadComponent dc = new DownloadComponent(getString(R.string.data_server_url) + f.getKey(), new File(this.dir, f.getKey()), f.getValue());
				this.downloadComponents.add(dc);
				// The lambda needs a value that does not change, so done is copied here. Adding
				// the bytes of earlier files makes the bar cover the whole download: 512 KB into
				// the file after a 2 MB one gives (2097152 + 524288) >> 10 = 2560.
				long base = done;
				// False means the player confirmed a cancel; the step ends with no new state,
				// because the cancel handling already showed 4.
				if (!dc.download(() -> tick((base + dc.count) >> 10)))
					return;
				done += f.getValue();
			}
			onDownloadEnd();
			// Zips are unpacked only after every file has downloaded, in list order; a cancel
			// during unpacking also ends with no new state.
			for (String name : this.toDownload.keySet())
				if (name.endsWith(".zip") && !extract(new File(this.dir, name)))
					return;
			// Checks every listed file, not only the ones just fetched; any size mismatch shows 8.
			if (!verify(this.updateInfo.files))
			{
				setState(8);
				return;
			}
			// Written only after verify passed, so a later check sees the data as installed only
			// after a complete run.
			try (OutputStream out = new FileOutputStream(new File(this.dir, "files.txt")))
			{
				out.write(this.updateInfo.text.getBytes("UTF-8"));
			}
			setState(21);
		}
		catch (Exception e)
		{
			// After a confirmed cancel, the 4 already shown stays. Any other failure, such as the
			// size mismatch DownloadComponent throws, shows 8.
			if (!this.stopped)
				setState(8);
		}
	}

	// Unpacks the zip into the data folder; false once the player stopped.
	boolean extract(File zip) throws Exception
	{
		this.progress = 0;
		setState(27);
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip)))
		{
			byte[] buf = new byte[65536];
			for (ZipEntry e; (e = in.getNextEntry()) != null; )
			{
				if (e.isDirectory())
					continue;
				File f = new File(this.dir, e.getName());
				// Entry names become paths under dir, and missing parent folders are created.
				f.getParentFile().mkdirs();
				try (OutputStream out = new FileOutputStream(f))
				{
					for (int n; (n = in.read(buf)) > 0; )
						out.write(buf, 0, n);
				}
				// Progress grows by each entry's compressed size in KB and is checked only after
				// the whole entry is written, so a cancel takes effect between entries.
				if (!tick(this.progress + (e.getCompressedSize() >> 10)))
					return false;
			}
		}
		return true;
	}

	/**
	 * Shows 22 with one tick per file and keeps the file count in totalFilesToVerify. It returns
	 * false at the first file whose length differs from its listed size.
	 */
	boolean verify(Map<String, Long> files)
	{
		this.requestType = 41;
		this.totalFilesToVerify = files.size();
		this.progress = 0;
		setState(22);
		for (Map.Entry<String, Long> f : files.entrySet())
		{
			if (new File(this.dir, f.getKey()).length() != f.getValue())
				return false;
			tick(this.progress + 1);
		}
		return true;
	}

	// Shows the progress and waits while a cancel question is open; false once the player stopped.
	boolean tick(long value)
	{
		// progress is volatile, so refreshLayout on the UI thread reads the latest value, even one
		// set after this post.
		this.progress = value;
		runOnUiThread(this::refreshLayout);
		return !hold();
	}

	/**
	 * Blocks the worker in 50 ms steps while a cancel question is open. It returns true once
	 * stopped, so a yes ends the step and a no (paused cleared) lets it go on.
	 */
	boolean hold()
	{
		while (this.paused && !this.stopped)
			sleep(50);
		return this.stopped;
	}

	/**
	 * Interruption is ignored; callers loop on their own flags or counters.
	 */
	static void sleep(long ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
		}
	}

	/**
	 * \A matches only at the start of input, so next() returns the whole stream as one token; an
	 * empty stream makes next() throw. The Scanner closes the stream.
	 */
	static String read(InputStream in)
	{
		try (Scanner s = new Scanner(in, "UTF-8"))
		{
			return s.useDelimiter("\\A").next();
		}
	}

	void onButtonClicked(int id)
	{
		// Any button during 5, 20 or 27 pauses the worker and asks whether to cancel: 7 for a
		// download, 28 otherwise.
		int s = this.currentState;
		boolean yes = id == R.id.data_downloader_yes, no = id == R.id.data_downloader_no;
		if (s == 5 || s == 20 || s == 27)
		{
			this.paused = true;
			setState(s == 5 ? 7 : 28);
		}
		else if (s == 7 || s == 28)
		{
			// stopped is set before paused is cleared. Otherwise hold, released by paused, could
			// read stopped while it was still false and carry on.
			this.stopped = yes;
			this.paused = false;
			setState(yes ? 4 : this.previousState);
		}
		else if (yes && (s == 1 || s == 8 || s == 17))
			go(this::fetch);
		else if (yes && s == 2)
			go(this::plan);
		else if (yes && s == 10)
			go(this::download);
		else if (yes && s == 16)
			go(this::firstInstall);
		else if (yes && (s == 3 || s == 9 || s == 23))
		{
			this.retry = s != 9;
			go(this::wifi);
		}
		else if (no && (s == 3 || s == 9))
			setState(s == 9 && this.networkType == 1 ? 4 : 1);
		else if (s == 1 || s == 3 || s == 8 || s == 10 || s == 23)
			setState(4);
		else
		{
			// Every other state finishes the activity. The success toast shows only at 21 after a
			// download, since an update check leaves requestType at 29.
			if (s == 21 && this.requestType != 29)
				runOnUiThread(new ToastMessageRunnable(this, getString(R.string.DOWNLOAD_SUCCESSFULLY), getString(R.string.app_name)));
			finish();
		}
	}

	void onDownloadEnd()
	{
		new DownloadCompletionThread(this).start();
	}

	void refreshLayout()
	{
		// The bar exists only in the progress layout; on other screens findViewById gives null and
		// nothing changes.
		ProgressBar bar = (ProgressBar)findViewById(R.id.data_downloader_linear_progress_bar);
		if (bar != null)
			bar.setProgress((int)this.progress);
	}

	void handleUpdateFailure(int code)
	{
		Log.e("GameInstaller", "screen update failed, code " + code);
		finish();
	}

	List<Button> getButtons()
	{
		return this.buttons;
	}

	void setButtonVisible(int id, boolean visible)
	{
		// The id must exist in the current layout, or findViewById returns null and this throws.
		findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	void setProgressBarVisible(int id, boolean visible)
	{
		setButtonVisible(id, visible);
	}

	boolean isStorageMissing(int storage)
	{
		return !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	String getString(int id, Context context)
	{
		return context.getString(id);
	}

	// Replaces token in the string, or with a null token fills its %s.
	String getFormattedString(int id, String token, String value)
	{
		String s = getString(id);
		return token == null ? String.format(s, value) : s.replace(token, value);
	}

	/**
	 * A parsed files.txt: version N, optional mandatory, minversion N and unsupported MODEL lines,
	 * then one "path size" line per file.
	 */
	static class UpdateInfo
	{
		final String text;
		int version, minVersion;
		boolean mandatory;
		final List<String> unsupported = new ArrayList<>();
		final Map<String, Long> files = new LinkedHashMap<>();

		/**
		 * Each line is trimmed, so \r\n line ends are accepted, and then split at its first space.
		 * Keyword lines are read by keyword, and any other line with two parts is a file:
		 * "data/a.zip 1024" maps data/a.zip to 1024. A path containing a space, or a value that is
		 * missing or not a number, throws.
		 */
		UpdateInfo(String text)
		{
			this.text = text;
			for (String line : text.split("\n"))
			{
				String[] w = line.trim().split(" ", 2);
				if (w[0].equals("mandatory"))
					this.mandatory = true;
				else if (w[0].equals("version"))
					this.version = Integer.parseInt(w[1]);
				else if (w[0].equals("minversion"))
					this.minVersion = Integer.parseInt(w[1]);
				else if (w[0].equals("unsupported"))
					this.unsupported.add(w[1]);
				else if (w.length == 2)
					this.files.put(w[0], Long.parseLong(w[1]));
			}
		}
	}
}
