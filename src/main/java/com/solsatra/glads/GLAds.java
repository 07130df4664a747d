/*
 * Static ad client for an Android game that shows banner and full-screen ads and sends device and
 * user data to an ad server. The host sets profile values, the parent view and the base URL
 * through public setters. buildQueryString merges those values with device facts into one
 * parameter string, which is encrypted with Utils.crypt and posted by postRequest. Show, hide and
 * cancel calls move two state ints, bannerState and fullScreenAdState, between 0, 1 and 2, start
 * background Task threads for network work, and post UI tasks to parentView. Several methods post
 * to parentView without a null check, so setParentView must run before them.
 */
package com.solsatra.glads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.solsatra.android.ANMP.GloftFMHM.GLUtils.TopLayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GLAds {
	/**
	 * Read from Utils once when the class loads; setGameVersion and setIgpCode replace them later.
	 */
	private static String gameVersion = Utils.getGameVersion();
	private static String gameCode = Utils.getGameCode();
	/**
	 * Index into languageCodes, also passed to the offline managers; setGameLanguage only stores a
	 * found index or 0, so it stays within languageCodes.
	 */
	private static int languageIndex = 0;
	private static String anonymousAccount = "";
	private static String facebookId = "";
	private static String gliveUsername = "";
	private static String facebookAccessToken = "";
	private static String gameCenterUid = "";
	private static String clientId = "";
	private static String dataCenter = "";
	/**
	 * Stays null until setGLAdsBaseURL; initGLAds does nothing while it is null, and
	 * getGLAdsBaseURL reports it as an empty string.
	 */
	static String glAdsBaseUrl = null;
	static ViewGroup parentView = null;
	/**
	 * State 2 is the only one in which showFullScreenAd starts a new ad, and cancelFullScreenAd
	 * always returns to it; a show sets 0 first, and leaving 1 for 2 unlocks the cache.
	 */
	static int fullScreenAdState = 2;
	/**
	 * Same values as fullScreenAdState: showBanner accepts only 2 and sets 0, hideBanner returns
	 * to 2, and a 1 to 2 change unlocks the banner cache.
	 */
	static int bannerState = 2;
	static FullScreenAdChangeCallback fullScreenAdChangeCallback = null;
	static BannerChangeStateCallback bannerChangeStateCallback = null;
	static CheckRewardCallback checkRewardCallback = null;
	/**
	 * Each upper-case token is swapped for a live value by buildQueryString; the keys before each
	 * '=' are sent unchanged.
	 */
	private static String deviceParamsTemplate = "game=FROM&os=android&device_country=COUNTRY&device_lang=DV_LG&game_lang=LANG&udid=UDIDPHONE&game_ver=VERSION&device_model=DEVICE_MDL&firmware=FIRMWARE_D&jb=JAILBRAKE&anonymous=ANONYMOUS_ACCOUNT&fbid=FACEBOOK_ID&facebook_access_token=FACEBOOK_ACCESS_TOKEN_GAME&gliveusername=GLIVE_USERNAME&gcid=GAMECENTER_UID&clientid=CLIENT_ID&data_center=DATA_CENTER_GAME&width=DVC_PIXEL_WIDTH&height=DVC_PIXEL_HEIGHT&google_adid=GOOGLE_AD_ID&google_optout=GOOGLE_OPT_OUT&hdidfv=D_HDIDFV&androidid=D_ANDROIDID&device_date=DEV_DATE&adult_content=USER_ADULT_CONTENT&user_age=CURRENT_USER_AGE&vast=1&mraid=1&nt=NETWORK_TYPE&igb=USE_IGB";
	/**
	 * The whole parameter string is encrypted into a single data value, with enc=1 sent beside it.
	 */
	private static String encryptedDataTemplate = "data=ENC_DATA&enc=1";
	static String initQuery = "?event=init";
	/**
	 * LOCATION is a placeholder token; the query is appended to glAdsBaseUrl to form the request
	 * URL.
	 */
	static String bannerQuery = "?ad=banner&location=LOCATION";
	static String fullScreenQuery = "?ad=fullscreen&location=LOCATION&notifyrd=1";
	private static String offlineBannerQuery = "?ad=banner&offline=1&timeoutvalue=1";
	private static String offlineFullScreenQuery = "?ad=fullscreen&offline=1&timeoutvalue=1";
	static String checkFullScreenQuery = "?ad=fullscreen&location=LOCATION&check=2";
	/**
	 * The defaults must be declared above bannerTimeout and interstitialTimeout: static fields
	 * initialise in text order, so moving them lower would make the loaders fall back to 0.
	 */
	private static int defaultBannerTimeout = 10;
	private static int defaultInterstitialTimeout = 8;
	private static int defaultTimeout = 15;
	/**
	 * Loaded from disk at class load, so a timeout saved by an earlier run takes effect before any
	 * request.
	 */
	static int bannerTimeout = loadBannerTimeout();
	static int interstitialTimeout = loadInterstitialTimeout();
	/**
	 * 0 means no age is known; setUserAge turns any age below 13 into 0.
	 */
	private static int userAge = 0;
	private static GLAdsGender gender = GLAdsGender.UNKNOWN;
	private static String userTags = "";
	private static String gdid = "";
	private static String ggi = "";
	/**
	 * Sent only while trackingEnabled is true; the default is an empty JSON array.
	 */
	private static String serverTrackingEvents = "[]";
	static boolean trackingEnabled = false;
	/**
	 * Checked once at class load; later changes on the device are not seen.
	 */
	private static boolean jailbroken = isDeviceJailbroken();
	/**
	 * setInstalledETSApps sets this to true on its first call, and every later call then returns
	 * without work.
	 */
	static AtomicBoolean installedEtsAppsSent = new AtomicBoolean(false);
	/**
	 * Position in this array is the language index; index 0 is the fallback for unknown codes.
	 */
	static String[] languageCodes = new String[] { "en", "fr", "de", "it", "es", "jp", "kr", "zh", "bz", "ru", "tr", "ar", "th", "id", "vi", "zt", "cz", "da", "nl", "et", "fi", "pl", "pt", "ro", "se" };
	static String[] okLabels = new String[] { "OK", "OK", "OK", "OK", "Acep.", "OK", "OK", "OK", "OK", "OK", "OK", "موافق", "ตกลง", "OK", "OK", "OK" };
	static String[] closeLabels = new String[] { "Close", "Fermer", "Schließen", "Chiudi", "Cerrar", "閉じる", "닫기", "关闭", "Fechar", "Закрыть", "Kapat", "إغلاق", "ปิด", "Tutup", "Đóng", "關閉" };
	static boolean resumeEnabled = false;
	/**
	 * Set by cancelOfflineDownloads and read after the offline POST returns, so a response that
	 * arrives after a cancel is dropped.
	 */
	private static boolean bannerDownloadCancelled = false;
	private static boolean fullScreenDownloadCancelled = false;
	private static JSONArray installedApps = new JSONArray();
	static boolean bannerHidden = false;
	static boolean fullScreenCancelled = false;
	static boolean bannerRequestCancelled = false;
	static boolean fullScreenRequestCancelled = false;
	/**
	 * Reported as the state of a banner not-displayed event in setBannerState; showBanner,
	 * hideBanner and showBannerContent update it.
	 */
	static int adDisplayState = AdDisplayState.IDLE;
	
	/**
	 * Returns the timeout stored in the banner.to file: a missing file gives the default 10, text
	 * such as "12" gives 12, and text that will not parse also gives 10.
	 */
	private static int loadBannerTimeout()
	{
		int value = defaultBannerTimeout;
		String timeout = Utils.readFile("glads", "banner.to");
		if (timeout != null)
		{
			try
			{
				value = Integer.parseInt(timeout);
			}
			catch (Exception e)
			{
				value = defaultBannerTimeout;
			}
		}
		return value;
	}
	
	/**
	 * Same as loadBannerTimeout for the interstitial.to file, with a default of 8.
	 */
	private static int loadInterstitialTimeout()
	{
		int value = defaultInterstitialTimeout;
		String timeout = Utils.readFile("glads", "interstitial.to");
		if (timeout != null)
		{
			try
			{
				value = Integer.parseInt(timeout);
			}
			catch (Exception e)
			{
				value = defaultInterstitialTimeout;
			}
		}
		return value;
	}
	
	/**
	 * Updates the live value and writes it to disk so the next class load reads it back.
	 */
	private static void saveBannerTimeout(int timeout)
	{
		bannerTimeout = timeout;
		Utils.writeFile("glads", "banner.to", String.valueOf(timeout));
	}
	
	private static void saveInterstitialTimeout(int timeout)
	{
		interstitialTimeout = timeout;
		Utils.writeFile("glads", "interstitial.to", String.valueOf(timeout));
	}
	
	/**
	 * Blocks on a POST with no timeout set, then reads the optional "timeout" and the required
	 * "assets" list from the JSON reply. A missing "assets" key throws and is ignored, but a
	 * timeout read before it is already saved.
	 */
	static void fetchOfflineBanners()
	{
		// Cleared before the request, so only a cancel made while this request runs stops its
		// reply from being used.
		bannerDownloadCancelled = false;
		String requestUrl = glAdsBaseUrl + offlineBannerQuery;
		// A timeout of -1 skips both timeout settings in postRequest, so the client defaults
		// apply.
		String res = postRequest(requestUrl, getGameDeviceIdentifiers(), -1);
		
		// cancelOfflineDownloads may run while the POST is in flight, for example from resume or a
		// language change; its reply then belongs to stale settings and is dropped.
		if (bannerDownloadCancelled)
		{
			return;
		}
		
		if (res != null)
		{
			try
			{
				JSONObject content= new JSONObject(res);
				// -1 marks an absent key; any other value, 0 included, is saved as the new banner
				// timeout.
				int timeout = content.optInt("timeout", -1);
				if (timeout != -1)
				{
					saveBannerTimeout(timeout);
				}
				JSONArray ids = content.getJSONArray("assets");
				GLOfflineAdBannerManager.downloadBannersWithIdArray(ids, languageIndex);
			}
			catch (JSONException e)
			{}
		}
	}
	
	/**
	 * Full-screen counterpart of fetchOfflineBanners: same cancel check and reply format, but
	 * saves the interstitial timeout and hands the assets to the full-screen manager.
	 */
	static void fetchOfflineFullScreens()
	{
		fullScreenDownloadCancelled = false;
		String requestUrl = glAdsBaseUrl + offlineFullScreenQuery;
		String res = postRequest(requestUrl, getGameDeviceIdentifiers(), -1);
		
		if (fullScreenDownloadCancelled)
		{
			return;
		}
		
		if (res != null)
		{
			try
			{
				JSONObject content= new JSONObject(res);
				int timeout = content.optInt("timeout", -1);
				if (timeout != -1)
				{
					saveInterstitialTimeout(timeout);
				}
				JSONArray ids = content.getJSONArray("assets");
				GLOfflineAdFullScreenManager.downloadAdFullscreenWithIdArray(ids, languageIndex);
			}
			catch (JSONException e)
			{}
		}
	}
	
	/**
	 * Sets both flags so any in-flight fetch drops its reply, then asks both managers to stop
	 * their current downloads.
	 */
	private static void cancelOfflineDownloads()
	{
		bannerDownloadCancelled = true;
		fullScreenDownloadCancelled = true;
		GLOfflineAdBannerManager.cancelCurrentDownloads();
		GLOfflineAdFullScreenManager.cancelCurrentDownloads();
	}

	/**
	 * Builds the plain parameter string by replacing each template token in turn and then
	 * appending optional pairs. Values are inserted as they are, without URL encoding.
	 */
	private static String buildQueryString() {
		String data = deviceParamsTemplate;
		// tablet=1 is added only for tablets; otherwise the key is left out, while hd is always
		// sent as 1 or 0.
		if (isTablet()) {
			data += "&tablet=1";
		}
		if (isHdDisplay()) {
			data += "&hd=1";
		} else {
			data += "&hd=0";
		}
		data = data.replace("VERSION", gameVersion);
		data = data.replace("FROM", gameCode);
		String country = Locale.getDefault().getCountry();
		String language = Locale.getDefault().getLanguage();
		// The game language comes from languageIndex; DV_LG and COUNTRY come from the device's
		// default locale.
		data = data.replace("LANG", languageCodes[languageIndex]);
		data = data.replace("DV_LG", language);
		data = data.replace("COUNTRY", country);
		if (jailbroken) {
			data = data.replace("JAILBRAKE", "1");
		} else {
			data = data.replace("JAILBRAKE", "0");
		}
		data = data.replace("D_HDIDFV", Utils.getHDIDFV());
		data = data.replace("D_ANDROIDID", Utils.getAndroidId());
		// Screen size is added only once a parent view exists; without one, the width and height
		// tokens remain in the string as written.
		if (parentView != null) {
			WindowManager wm = (WindowManager) Utils.getContext()
					.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			data = data.replace("DVC_PIXEL_WIDTH",
					String.valueOf(display.getWidth()));
			data = data.replace("DVC_PIXEL_HEIGHT",
					String.valueOf(display.getHeight()));
		}
		data = data.replace("ANONYMOUS_ACCOUNT", anonymousAccount);
		data = data.replace("FACEBOOK_ID", facebookId);
		data = data.replace("FACEBOOK_ACCESS_TOKEN_GAME", facebookAccessToken);
		data = data.replace("GLIVE_USERNAME", gliveUsername);
		data = data.replace("GAMECENTER_UID", gameCenterUid);
		data = data.replace("CLIENT_ID", clientId);
		data = data.replace("DATA_CENTER_GAME", dataCenter);
		// Spaces are removed from the model name, so a manufacturer "Acme" and a model "X 1" give
		// "Acme_X1".
		String name = Build.MANUFACTURER + "_" + Build.MODEL;
		String strVersion = Build.VERSION.RELEASE;
		name = name.replaceAll(" ", "");
		data = data.replace("DEVICE_MDL", name);
		data = data.replace("FIRMWARE_D", strVersion);
		data = data.replace("UDIDPHONE", Utils.getDeviceId());
		data = data.replace("GOOGLE_AD_ID", Utils.getGoogleAdId());
		data = data.replace("GOOGLE_OPT_OUT",
				String.valueOf(Utils.getGoogleAdIdStatus()));
		data = data + "&op_country=" + Utils.getNetworkCountryIso();
		data = data + "&op_mccmnc=" + Utils.getNetworkOperator();
		// Device time is taken in the current time zone and formatted like 2024-05-01_13:45:09.
		Time time = new Time(Time.getCurrentTimezone());
		time.setToNow();
		data = data.replace("DEV_DATE", time.format("%Y-%m-%d_%H:%M:%S"));
		// Adult content is 1 whenever an age is stored, which setUserAge allows only for ages 13
		// and up.
		if (userAge != 0) {
			data = data.replace("USER_ADULT_CONTENT", "1");
		} else {
			data = data.replace("USER_ADULT_CONTENT", "0");
		}
		data = data.replace("CURRENT_USER_AGE", String.valueOf(userAge));
		data = data.replace("NETWORK_TYPE", Utils.getConnectionType());
		data = data.replace("USE_IGB", "0");
		// UNKNOWN matches no case, so no gender pair is sent.
		switch (gender) {
		case MALE:
			data += "&gender=male";
			break;
		case FEMALE:
			data += "&gender=female";
			break;
		}
		// GPS pairs are added only when Utils reports a location status of 0.
		if (Utils.getUserLocationStatus() == 0) {
			data += "&gps_lat=" + Utils.getUserLocationLatitude();
			data += "&gps_long=" + Utils.getUserLocationLongitude();
			data += "&gps_acc=" + Utils.getUserLocationAccuracy();
		}
		if (!TextUtils.isEmpty(userTags)) {
			data += "&tags=" + userTags;
		}
		if (!TextUtils.isEmpty(gdid)) {
			data += "&gdid=" + gdid;
		}
		if (!TextUtils.isEmpty(ggi)) {
			data += "&ggi=" + ggi;
		}
		// The events text is appended raw, in whatever form SetServerTracking stored it.
		if (trackingEnabled) {
			data += "&server_tracking_events=" + serverTrackingEvents;
		}
		return data;
	}

	/**
	 * Switches whether buildQueryString appends the server tracking events.
	 */
	public static void EnabledTracking(boolean value) {
		trackingEnabled = value;
	}

	/**
	 * Reports true when the build tags contain test-keys or the Superuser.apk file exists; any
	 * exception during the check gives false.
	 */
	private static boolean isDeviceJailbroken() {
		boolean jailbroken = false;
		try {
			String tags = Build.TAGS;
			if ((tags != null) && (tags.contains("test-keys")))
				jailbroken = true;
			else if (new File("/system/app/Superuser.apk").exists())
				jailbroken = true;
		} catch (Exception e) {
			jailbroken = false;
		}
		return jailbroken;
	}

	/**
	 * Input goes to the full-screen views only while fullScreenAdState is 1; in every other state
	 * it goes to the banners.
	 */
	public static void OnControllerEvent(int eventType, double value) {
		if (fullScreenAdState == 1) {
			GLAdFullScreen.OnControllerEvent(eventType, value);
			MRAIDFullScreen.OnControllerEvent(eventType, value);
		} else {
			GLAdBanner.OnControllerEvent(eventType, value);
			MRAIDBanner.OnControllerEvent(eventType, value);
		}
	}

	public static void SetBannerChangeStateCallback(BannerChangeStateCallback callback) {
		bannerChangeStateCallback = callback;
	}

	public static void SetCheckRewardCallback(CheckRewardCallback callback) {
		checkRewardCallback = callback;
	}

	public static void SetFullscreenAdChangeCallback(FullScreenAdChangeCallback callback) {
		fullScreenAdChangeCallback = callback;
	}

	public static void SetGDID(String gdid) {
		GLAds.gdid = gdid;
	}

	public static void SetGGI(String ggi) {
		GLAds.ggi = ggi;
	}

	public static void SetServerTracking(String events) {
		serverTrackingEvents = events;
	}

	public static void SetUserTags(String tags) {
		userTags = tags;
	}

	/**
	 * Clears the cancel flag set by requestBannerCancel before starting BannerLoadTask on a new
	 * thread.
	 */
	static void startBannerLoad(String placement, int attempt) {
		bannerRequestCancelled = false;
		(new Thread(new BannerLoadTask(attempt, placement))).start();
	}
	
	/**
	 * Like startBannerLoad for the full-screen ad, passing parse through to the task.
	 */
	static void startFullScreenLoad(String placement, int attempt, boolean parse) {
		fullScreenRequestCancelled = false;
		(new Thread(new FullScreenLoadTask(attempt, parse, placement))).start();
	}

	/**
	 * True only when an active network exists and is connected; a missing service or any exception
	 * gives false.
	 */
	static boolean isNetworkConnected() {
		boolean result = false;
		try {
			ConnectivityManager connMgr = (ConnectivityManager) Utils
					.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			if ((networkInfo != null) && (networkInfo.isConnected())) {
				result = true;
			}
		} catch (Exception e) {
			result = false;
		}

		return result;
	}
	
	/**
	 * Adds one extra pair to the device parameters before encryption, so a name "location" and a
	 * value "menu" make the plain text end with "&location=menu".
	 */
	static String buildEncryptedQuery(String name, String value)
    {
      String query = buildQueryString() + "&" + name + "=" + value;
      return encryptedDataTemplate.replace("ENC_DATA", Utils.crypt(query));
    }

	/**
	 * Posts data as form fields and returns the reply body, or null on any exception, such as a
	 * network error or a timeout. The timeout is given in seconds, and a negative value leaves the
	 * client defaults.
	 */
	static String postRequest(String url, String data, int timeout) {
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);
		if (timeout >= 0)
		{
			// One millisecond is added because this client treats 0 as no timeout; a timeout of 0
			// therefore becomes 1 ms, and 8 becomes 8001 ms.
			httpClient.getParams().setParameter("http.connection.timeout", new Integer(timeout * 1000 + 1));
			httpClient.getParams().setParameter("http.socket.timeout",
					new Integer(timeout * 1000 + 1));
		}
		try {
			
			List<NameValuePair> paramsList = new ArrayList<NameValuePair>(2);
			// Splitting on & and = gives one field per pair; a pair with no '=' is sent with an
			// empty value, and a pair with more than one '=' splits into three or more parts and
			// is skipped.
			String[] pairs = data.split("[&]");

			for (String pair : pairs) {
				String[] keyValue = pair.split("[=]");
				if (keyValue.length == 2) {
					paramsList
							.add(new BasicNameValuePair(keyValue[0], keyValue[1]));
				} else if (keyValue.length == 1) {
					paramsList.add(new BasicNameValuePair(keyValue[0], ""));
				}
			}
			httpPost.setEntity(new UrlEncodedFormEntity(paramsList));
			

			// Send the POST request
			HttpResponse response = httpClient.execute(httpPost);
			// get the response from the server
			InputStream is = response.getEntity().getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is));
			// The body is read in 4096-character chunks until the reader reports end of stream.
			StringBuffer sb = new StringBuffer("");
			char[] buffer = new char[4096];
			int charsRead;
			while ((charsRead = reader.read(buffer)) != -1) {
				// Only the first charsRead characters are valid. The rest of the buffer may hold
				// data from an earlier read.
				if (charsRead == 4096)
					sb.append(new String(buffer));
				else {

					sb.append(new String(buffer).substring(0, charsRead));
				}
			}
			reader.close();
			return sb.toString();
		} catch (Exception e) {
			return null;
		} finally {
			// Closes the connection, and with it the response stream, on every path.
			httpClient.getConnectionManager().shutdown();
		}

	}

	/**
	 * Formats the set as a JSON-style list by adding a comma after each id and cutting the last
	 * one, so {3, 7} gives "[3,7]" in the set's own iteration order.
	 */
	static String formatIdSet(Set<Integer> idSet) {
		// Without this early return, an empty set would give "[" and the trailing comma cut would
		// remove the bracket.
		if (idSet.size() == 0) return "[]";
		Iterator<Integer> it = idSet.iterator();
		String s = "[";
		while (it.hasNext()) {
			s += Integer.toString(it.next()) + ",";
		}
		return s.substring(0, s.length() - 1) + "]";
	}
	
	/**
	 * Appends each params[i]=values[i] pair before encryption; values must have at least as many
	 * entries as params, or the loop throws.
	 */
	static String buildEncryptedQueryFromArrays(String[] params, String[] values)
    {
	  String query = buildQueryString();
	  for (int i = 0; i < params.length; i++)
	  {
		  query += "&" + params[i] + "=" + values[i];
	  }
      String encData = Utils.crypt(query);
      return encryptedDataTemplate.replace("ENC_DATA", encData);
    }
	
	/**
	 * Estimates the screen diagonal in inches from pixels and dpi. For example, 1280x800 at 213
	 * dpi is about 6.01 by 3.76 inches, a diagonal of about 7.09, so a tablet.
	 */
	static boolean isTablet() {
		Display display = ((WindowManager) Utils.getContext().getSystemService(
				Context.WINDOW_SERVICE)).getDefaultDisplay();
		boolean is = false;
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		float xdpi = metrics.xdpi;
		float ydpi = metrics.ydpi;

		float width = display.getWidth();
		float height = display.getHeight();
		float widthInches = width / xdpi;
		float heightInches = height / ydpi;
		double diagonalInches = Math.sqrt(heightInches * heightInches + widthInches
				* widthInches);
		// Truncation means a 5.9-inch diagonal counts as 5 and is not a tablet.
		if ((int) diagonalInches >= 6) {
			is = true;
		}
		return is;
	}
	
    /**
     * HD depends on the shorter side only: 1920x1080 gives 1080, which is HD, while 1280x800 gives
     * exactly 800, which is not.
     */
    static boolean isHdDisplay()
    {
      Display display = ((WindowManager)Utils.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
      return Math.min(display.getWidth(), display.getHeight()) > 800;
    }
    
    public static void cancelFullScreenAd()
    {
      cancelFullScreenAd(false);
    }
    
    public static void cancelFullScreenAd(boolean clicked)
    {
      cancelFullScreenAd(clicked, true);
    }
    
    /**
     * Closes or aborts the full-screen ad and ends in state 2. The state is set last because
     * setFullScreenAdState compares against the old value to decide on the unlock, so moving it
     * earlier would skip that.
     */
    public static void cancelFullScreenAd(boolean clicked, boolean trackClose)
    {
      // The cancelled flag is set only while a show is in progress, so showFullScreenContent will
      // not display content that arrives later.
      if (fullScreenAdState != 2) {
        fullScreenCancelled = true;
      }
      requestFullScreenCancel();
      // The views are closed when one is on screen or a load is still in state 0.
      if ((isInFullScreenAd()) || (fullScreenAdState == 0))
      {
        GLAdFullScreen.closeFullScreenAd();
        MRAIDFullScreen.closeFullScreenAd();
        MRAIDBanner.closeExpandedBanner();
      }
      // The close task runs only when an ad was active and the caller wants the close tracked;
      // parentView must be set in that case.
      if ((fullScreenAdState != 2) && (trackClose))
      {
        parentView.post(new CloseFullScreenTask());
      }
      setFullScreenAdState(2, clicked);
    }
    
    /**
     * The check runs on its own thread through AdAvailabilityTask.
     */
    public static void checkAdAvailable(String location)
    {
      new AdAvailabilityTask(location).start();
    }
    
    /**
     * Both tasks run on the parent view's thread; the callback task is posted only when a callback
     * is registered, while the profile task is always posted.
     */
    public static void checkProfileForReward(String location, boolean value)
    {
      if (checkRewardCallback != null) {
        parentView.post(new RewardCheckTask(location));
      }
      parentView.post(new RewardProfileTask(location, value));
    }
    
    /**
     * Synchronized on the class, like requestFullScreenCancel.
     */
    static synchronized void requestBannerCancel()
    {
      bannerRequestCancelled = true;
    }
    
    /**
     * Prefers downloaded content for the current language and falls back to the embedded banner.
     * With neither, it records NO_CONTENT and returns to state 2. When the banner has been hidden,
     * nothing is shown and the state is left as it is.
     */
    static void showBannerContent(String location)
    {
      String content = GLOfflineAdBannerManager.getContentForBanner(languageIndex);
      if (content.length() < 1)
      {
        String embedded = GLOfflineAdBannerManager.getContentForEmbeddedBanner(languageIndex);
        if (embedded.length() < 1)
        {
          adDisplayState = AdDisplayState.NO_CONTENT;
          setBannerState(2);
        }
        else if (!bannerHidden)
        {
          GLAdBanner.show(embedded, location, "", "");
        }
      }
      else if (!bannerHidden)
      {
        GLAdBanner.show(content, location, "", "");
      }
    }
    
    static synchronized void requestFullScreenCancel()
    {
      fullScreenRequestCancelled = true;
    }
    
    /**
     * Same fallback order as showBannerContent for the full-screen ad. The landscape flag is true
     * when the display is wider than it is tall. With no content, the state returns to 2 and the
     * not-displayed task is posted.
     */
    static void showFullScreenContent(String location)
    {
      String content = GLOfflineAdFullScreenManager.getContentForFullScreenAd(languageIndex);
      if (content.length() < 1)
      {
        String embedded = GLOfflineAdFullScreenManager.getContentForEmbeddedFullScreenAd(languageIndex);
        if (embedded.length() < 1)
        {
          setFullScreenAdState(2, false);
          parentView.post(new FullScreenNotDisplayTask());
        }
        else if (!fullScreenCancelled)
        {
          Display display = ((WindowManager)Utils.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
          GLAdFullScreen.show(embedded, location, display.getWidth() > display.getHeight(), "", "");
        }
      }
      else if (!fullScreenCancelled)
      {
        Display display = ((WindowManager)Utils.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        GLAdFullScreen.show(content, location, display.getWidth() > display.getHeight(), "", "");
      }
    }
    
    /**
     * Strips the brackets and parses the comma-separated ids, so "[3, x, 7]" gives {3, 7} and one
     * error log for x. An empty list "[]" leaves one empty string, which fails to parse, logs once
     * and gives an empty set.
     */
    static Set<Integer> parseIdSet(String ids) {
		Set<Integer> idSet = new HashSet<Integer>();
		ids = ids.replace("[", "");
		ids = ids.replace("]", "");
		ids = ids.trim();
		String[] stringIds = ids.split(",");
		for (String current : stringIds) {
			current = current.trim();
			try {
				idSet.add(Integer.parseInt(current));
			} catch (NumberFormatException nfe) {
				Log.e("GLAds",
						"There was a non-int app ID in the apps to check list from the server.");
			}
		}
		return idSet;
	}
    
    /**
     * Notifies native code, stamps the not-displayed time, and then sends a tracking event
     * carrying the given state.
     */
    public static void fullScreenAdWillNotDisplayHelper(int state)
    {
      nativeFullScreenAdWillNotDisplayCallback(state);
      GLAdFullScreen.notDisplayedTime = new Date();
      TrackingEvent event = new TrackingEvent();
      event.eventId = 209318;
      event.placement = 182345;
      event.state = state;
      trackEvent(event);
    }
    
    /**
     * Placement 182344 stamps the banner start time, and every other placement stamps the
     * full-screen one; getDifftime can later pair it with the end time.
     */
    static void trackAdDisplayStart(int placement)
    {
      TrackingEvent event = new TrackingEvent();
      event.eventId = 219666;
      event.placement = placement;
      if (placement == 182344)
      {
        GLAdBanner.displayStartTime = new Date();
      }
      else
      {
        GLAdFullScreen.displayStartTime = new Date();
      }
      trackEvent(event);
    }
    
    public static int getBannerState()
    {
      return bannerState;
    }
    
    /**
     * Returns seconds from start to end, so dates 1500 ms apart give 1.5. If either date is null,
     * the result is 0.
     */
    public static double getDifftime(Date end, Date start)
    {
      if ((end != null) && (start != null)) {
        return (end.getTime() - start.getTime()) / 1000.0D;
      }
      return 0.0D;
    }
    
    public static int getFullScreenAdState()
    {
      return fullScreenAdState;
    }
    
    /**
     * Never returns null: an unset URL comes back as an empty string.
     */
    public static String getGLAdsBaseURL()
    {
      if (glAdsBaseUrl != null) {
        return glAdsBaseUrl;
      }
      return "";
    }
    
    /**
     * Encrypts the device parameters alone, with no extra pairs, in the same wrapper
     * buildEncryptedQuery uses.
     */
    public static String getGameDeviceIdentifiers()
    {
      return encryptedDataTemplate.replace("ENC_DATA", Utils.crypt(buildQueryString()));
    }
    
    public static ViewGroup getParentView()
    {
      return parentView;
    }
    
    /**
     * Counterpart of trackAdDisplayStart, stamping the end time for the same placement rule.
     */
    static void trackAdDisplayEnd(int placement)
    {
      TrackingEvent event = new TrackingEvent();
      event.eventId = 219672;
      event.placement = placement;
      if (placement == 182344)
      {
        GLAdBanner.displayEndTime = new Date();
      }
      else
      {
        GLAdFullScreen.displayEndTime = new Date();
      }
      trackEvent(event);
    }
    
    /**
     * Runs the back-key handling on the parent view's thread; without a parent view the key is
     * ignored.
     */
    public static void handleBackKey()
    {
      if (parentView != null) {
        parentView.post(new BackKeyTask());
      }
    }
    
    /**
     * Hides the banner and ends in state 2, with the same order as cancelFullScreenAd.
     * bannerHidden stops late content from showing, and setBannerState runs last so it sees the
     * old state.
     */
    public static void hideBanner()
    {
      if (bannerState != 2) {
        bannerHidden = true;
      }
      requestBannerCancel();
      if ((isBannerVisible()) || (bannerState == 0))
      {
        GLAdBanner.hideBanner();
        MRAIDBanner.hideBanner();
      }
      adDisplayState = AdDisplayState.HIDDEN;
      setBannerState(2);
    }
    
    /**
     * If the native method is not linked, the resulting UnsatisfiedLinkError is swallowed and the
     * redirect does nothing.
     */
    public static void ingameRedirectTo(String target)
    {
      try
      {
        nativeIngameRedirectTo(target);
      }
      catch (UnsatisfiedLinkError e) {}
    }
    
    public static void initGLAds()
    {
      if (glAdsBaseUrl != null) {
        new InitTask().start();
      }
    }
    
    /**
     * Either banner view being visible counts as visible.
     */
    public static boolean isBannerVisible()
    {
      return (GLAdBanner.isBannerVisible()) || (MRAIDBanner.isBannerVisible());
    }
    
    /**
     * An expanded MRAID banner also counts as being in a full-screen ad.
     */
    public static boolean isInFullScreenAd()
    {
      return (GLAdFullScreen.isInFullScreenAd()) || (MRAIDFullScreen.isInFullScreenAd()) || (MRAIDBanner.isExpanded());
    }
    
    static native void nativeBannerChangeStateCallback(int state);
    
    static native void nativeBannerWillNotDisplayCallback(int state);
    
    static native void nativeCacheManagerRefreshBanners();
    
    static native void nativeCacheManagerRefreshFullScreens();
    
    static native void nativeCacheManagerUnlockBanners(String text);
    
    static native void nativeCacheManagerUnlockFullScreens(String text);
    
    static native void nativeCheckGLAdsMethods();
    
    static native void nativeCheckRewardCallback(String location, boolean value);
    
    static native void nativeFullScreenAdChangeStateCallback(int state);
    
    static native void nativeFullScreenAdWillDisplayCallback();
    
    static native void nativeFullScreenAdWillHideCallback(boolean clicked);
    
    static native void nativeFullScreenAdWillNotDisplayCallback(int state);
    
    private static native void nativeIngameRedirectTo(String target);
    
    static native void nativeNotifyAdAvailable(String location, int available);
    
    static native void nativeTrackEvent(int eventId, String data);
    
    public static void pause()
    {
      GLAdBanner.pause();
      GLAdFullScreen.pause();
      MRAIDBanner.pause();
      MRAIDFullScreen.pause();
    }
    
    /**
     * Does nothing unless resumeEnabled is set. When GLAdFullScreen.linkTapped is 1, that flag is
     * reset and no offline work is restarted; otherwise pending downloads are cancelled and
     * ResumeTask runs on a new thread.
     */
    public static void resume()
    {
      if (resumeEnabled)
      {
        GLAdBanner.resume();
        GLAdFullScreen.resume();
        VASTFullScreen.resume();
        MRAIDBanner.resume();
        MRAIDFullScreen.resume();
        if (GLAdFullScreen.linkTapped == 1)
        {
          GLAdFullScreen.linkTapped = 0;
        }
        else
        {
          cancelOfflineDownloads();
          new ResumeTask().start();
        }
      }
    }
    
    public static void setAnonymousAccount(String account)
    {
      anonymousAccount = account;
    }
    
    public static void setBannerPositionAndAnchor(int x, int y, int anchor)
    {
      GLAdBanner.setPositionAndAnchor(x, y, anchor);
      MRAIDBanner.setPositionAndAnchor(x, y, anchor);
    }
    
    /**
     * Leaving 1 for 2 unlocks the banner cache. Leaving 0 for 2 records a not-displayed event with
     * the current adDisplayState and posts the hidden task. The field is updated only after both
     * checks, which read the old value, and then the state is posted to the UI.
     */
    public static void setBannerState(int state)
    {
      if ((state == 2) && (bannerState == 1)) {
        nativeCacheManagerUnlockBanners("");
      }
      if ((bannerState == 0) && (state == 2))
      {
        try
        {
          GLAdBanner.notDisplayedTime = new Date();
          TrackingEvent event = new TrackingEvent();
          event.eventId = 209318;
          event.placement = 182344;
          event.state = adDisplayState;
          trackEvent(event);
        }
        catch (UnsatisfiedLinkError e) {}
        parentView.post(new BannerHiddenTask());
      }
      bannerState = state;
      if (bannerChangeStateCallback != null) {
        parentView.post(new BannerStateCallbackTask(state));
      }
      parentView.post(new BannerStateTask(state));
    }
    
    public static void setClientID(String id)
    {
      clientId = id;
    }
    
    public static void setDataCenter(String center)
    {
      dataCenter = center;
    }
    
    public static void setFacebookAccessToken(String token)
    {
      facebookAccessToken = token;
    }
    
    public static void setFacebookID(String id)
    {
      facebookId = id;
    }
    
    /**
     * Posts the callback and state tasks before storing the new value, because the 1 to 2 check
     * below needs the old one. That change unlocks the cache and passes clicked to the unlock
     * task, and entering 1 posts the shown task.
     */
    public static void setFullScreenAdState(int state, boolean clicked)
    {
      if (fullScreenAdChangeCallback != null) {
        parentView.post(new FullScreenCallbackTask(state));
      }
      parentView.post(new FullScreenStateTask(state));
      if ((state == 2) && (fullScreenAdState == 1))
      {
        nativeCacheManagerUnlockFullScreens("");
        parentView.post(new FullScreenUnlockTask(clicked));
      }
      if (state == 1) {
        parentView.post(new FullScreenShownTask());
      }
      fullScreenAdState = state;
    }
    
    public static void setGLAdsBaseURL(String url)
    {
      glAdsBaseUrl = url;
    }
    
    public static void setGameCenterUID(String uid)
    {
      gameCenterUid = uid;
    }
    
    /**
     * Searches languageCodes linearly, so "de" gives 2 and an unknown code gives 0. Both managers
     * always get the index, but downloads are cancelled and LanguageChangeTask starts only when
     * the index actually changes.
     */
    public static void setGameLanguage(String code)
    {
      int index = 0;
      while (true)
      {
        if (index >= languageCodes.length)
        {
          // unknown language codes fall back to the first entry
          index = 0;
          break;
        }
        if (languageCodes[index].equals(code)) {
          break;
        }
        index++;
      }
      GLOfflineAdBannerManager.setLangIndex(index);
      GLOfflineAdFullScreenManager.setLangIndex(index);
      if (index != languageIndex)
      {
        cancelOfflineDownloads();
        languageIndex = index;
        new LanguageChangeTask().start();
      }
    }
    
    public static void setGameVersion(String version)
    {
      gameVersion = version;
    }
    
    /**
     * Maps 0, 1 and 2 to UNKNOWN, MALE and FEMALE; any other value leaves the stored gender
     * unchanged.
     */
    public static void setGender(int value)
    {
      switch (value)
      {
      default: 
        return;
      case 0: 
        gender = GLAdsGender.UNKNOWN;
        return;
      case 1: 
        gender = GLAdsGender.MALE;
        return;
      case 2: 
        gender = GLAdsGender.FEMALE;
        return;
      }
    }
    
    public static void setGliveAccount(String username)
    {
      gliveUsername = username;
    }
    
    public static void setIgpCode(String code)
    {
      gameCode = code;
    }
    
    /**
     * Text that is not a valid JSON array is ignored, and the previous list is kept.
     */
    public static void setInstalledApps(String json)
    {
      try
      {
        installedApps = new JSONArray(json);
      }
      catch (JSONException e) {}
    }
    
    /**
     * Only the first call sends anything; the ids are copied into a set, so duplicates collapse
     * before InstalledEtsAppsTask runs.
     */
    public static void setInstalledETSApps(int[] appIds)
    {
      if (!installedEtsAppsSent.get())
      {
        installedEtsAppsSent.set(true);
        ArrayList<Integer> ids = new ArrayList<Integer>();
        int count = appIds.length;
        int i = 0;
        while (i < count)
        {
          ids.add(appIds[i]);
          i += 1;
        }
        new InstalledEtsAppsTask(new HashSet<Integer>(ids)).start();
      }
    }
    
    /**
     * The view must not be null, since it is posted to right away and later tasks are queued on
     * its thread.
     */
    public static void setParentView(ViewGroup view)
    {
      parentView = view;
      TopLayer.SetContainer(parentView);
      parentView.post(new ParentViewTask());
    }
    
    /**
     * Ages below 13 are stored as 0, the same as no age: 12 gives 0, while 13 stays 13.
     */
    public static void setUserAge(int age)
    {
      if (age < 13)
      {
        userAge = 0;
        return;
      }
      userAge = age;
    }
    
    /**
     * Acts only from state 2: it clears the hidden flag and sets state 0 before starting the task,
     * so calls made while a banner is loading or showing are ignored.
     */
    public static void showBanner(String location, String tags)
    {
      if (bannerState == 2)
      {
        bannerHidden = false;
        adDisplayState = AdDisplayState.LOADING;
        setBannerState(0);
        new ShowBannerTask(location, tags).start();
      }
    }
    
    /**
     * The position is applied even when the show itself is ignored because a banner is already
     * active.
     */
    public static void showBanner(String location, String tags, int x, int y, int anchor)
    {
      setBannerPositionAndAnchor(x, y, anchor);
      showBanner(location, tags);
    }
    
    public static void showFullScreenAd(String location, String tags)
    {
      showFullScreenAd(location, tags, false);
    }
    
    /**
     * Acts only from state 2, like showBanner; it clears the cancelled flag so a cancel from a
     * previous ad does not block this one.
     */
    public static void showFullScreenAd(String location, String tags, boolean parse)
    {
      if (fullScreenAdState == 2)
      {
        fullScreenCancelled = false;
        setFullScreenAdState(0, false);
        new ShowFullScreenTask(location, tags, parse).start();
      }
    }
    
    /**
     * Each event is sent on its own new thread, so trackEvent returns at once.
     */
    public static void trackEvent(TrackingEvent event)
    {
      new TrackEventTask(event).start();
    }
}
