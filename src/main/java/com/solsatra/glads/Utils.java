/*
 * Gathers device and app facts for the ad code: the package version, the last part of the package
 * name, ids kept in files, network and carrier details, the last known network location and the
 * URL-safe Base64 text encoding. Every method reads the static context, so setContext must run
 * first; until then getGameVersion gives "" and the others throw NullPointerException.
 * getUserLocationStatus fills the shared location that the three location getters read. It must
 * therefore run first and return 0 before those getters are called. keptId builds on readFile and
 * writeFile, which share one layout: a folder under the app's files folder, then a file.
 */
package com.solsatra.glads;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Device and app facts for GLAds. setContext must run before GLAds is first used.
 */
public class Utils
{
	/**
	 * Set by setContext and read by every other method; null until then.
	 */
	private static Context context;
	/**
	 * Written only by getUserLocationStatus; null when there is no last known location or location
	 * permission is refused.
	 */
	private static Location location;

	public static void setContext(Context c)
	{
		context = c;
	}

	public static Context getContext()
	{
		return context;
	}

	public static String getGameVersion()
	{
		try
		{
			// Any failure, including a package that cannot be found or a null context, is caught
			// below and turned into "".
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch (Exception e)
		{
			return "";
		}
	}

	public static String getGameCode()
	{
		String name = context.getPackageName();
		// Keeps what follows the last dot, so "com.solsatra.android.ANMP.GloftFMHM" gives
		// "GloftFMHM". A name with no dot gives lastIndexOf -1, and the whole name is returned.
		return name.substring(name.lastIndexOf('.') + 1);
	}

	/**
	 * Reads the stream to its end, closes it, and decodes the bytes as UTF-8. Callers pass a
	 * freshly opened stream and must not use it afterwards.
	 */
	static String read(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// With a non-empty buffer, read blocks until it returns at least one byte or -1 at the
		// end, so the loop ends only at end of stream.
		for (int n; (n = in.read(buffer)) > 0; )
		{
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}

	/**
	 * Reads a file under the app's files folder, or gives null when it cannot be read.
	 */
	public static String readFile(String dir, String name)
	{
		try
		{
			// The path is filesDir/dir/name. A missing file raises FileNotFoundException, an
			// IOException, so the result is null.
			return read(new FileInputStream(new File(new File(context.getFilesDir(), dir), name)));
		}
		catch (IOException e)
		{
			return null;
		}
	}

	public static void writeFile(String dir, String name, String text)
	{
		File folder = new File(context.getFilesDir(), dir);
		// mkdirs creates every missing folder on the path. It changes nothing when the folders
		// already exist.
		folder.mkdirs();
		// Write failures are ignored, so a later readFile of the same name may still give null.
		try (FileOutputStream out = new FileOutputStream(new File(folder, name)))
		{
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
		catch (IOException e)
		{}
	}

	/**
	 * The protocol's encoding: URL-safe Base64 without padding, so that no = or & remains.
	 */
	public static String crypt(String text)
	{
		// URL_SAFE uses - and _ instead of + and /, and NO_WRAP keeps the output on one line. For
		// example "a" gives "YQ" where plain Base64 would give "YQ==".
		return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
	}

	public static String getAndroidId()
	{
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// A missing setting becomes "", so callers never receive null.
		return id == null ? "" : id;
	}

	// Made once, then kept in a file.
	private static String keptId(String name)
	{
		String id = readFile("glads", name);
		if (id == null)
		{
			id = UUID.randomUUID().toString();
			writeFile("glads", name, id);
		}
		return id;
	}

	public static String getHDIDFV()
	{
		// Kept in its own file, separate from the udid file, so the two ids never match.
		return keptId("hdidfv");
	}

	public static String getDeviceId()
	{
		return keptId("udid");
	}

	public static String getNetworkCountryIso()
	{
		return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkCountryIso();
	}

	public static String getNetworkOperator()
	{
		return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperator();
	}

	public static String getConnectionType()
	{
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// No active network, or one that is not connected, gives "none".
		if (info == null || !info.isConnected())
		{
			return "none";
		}
		// Every connected type other than Wi-Fi, not only the cellular one, is reported as
		// "mobile".
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
	}

	/**
	 * 0 when a last known location exists (the getters below then read it), 1 otherwise.
	 */
	public static int getUserLocationStatus()
	{
		try
		{
			// Only the network provider is asked. A SecurityException means the permission is
			// missing, and it is treated like having no location.
			location = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		catch (SecurityException e)
		{
			location = null;
		}
		return location == null ? 1 : 0;
	}

	/**
	 * Precondition: the latest getUserLocationStatus returned 0. Otherwise location is null and
	 * this throws NullPointerException.
	 */
	public static double getUserLocationLatitude()
	{
		return location.getLatitude();
	}

	public static double getUserLocationLongitude()
	{
		return location.getLongitude();
	}

	public static float getUserLocationAccuracy()
	{
		return location.getAccuracy();
	}

	// Google Play services are not part of this app: there is no advertising id.
	public static String getGoogleAdId()
	{
		return "";
	}

	/**
	 * -1: the advertising id and its opt-out flag are not available.
	 */
	public static int getGoogleAdIdStatus()
	{
		return -1;
	}
}
