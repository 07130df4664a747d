/*
 * Tests GLAds end to end under Robolectric, with ShadowGLAds standing in for the engine. An
 * AdServer serves each test's own temporary folder. GLAds keeps static state between tests, so
 * setUp resets it: it hides the banner, cancels any full-screen ad and waits for the parent view
 * to empty. Only then does it set the callbacks and clear the call and request lists. Each test
 * writes the server responses it needs with put. It drives GLAds, then waits with await until the
 * engine calls, game callbacks or server requests it expects appear.
 */
package com.solsatra.glads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import com.solsatra.engine.ShadowGLAds;
import com.solsatra.stubs.AdServer;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGLAds.class)
public class GLAdsTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * The game callbacks' values, in the order they arrived; synchronized for the same reason as
	 * the engine call list.
	 */
	private final List<String> game = Collections.synchronizedList(new ArrayList<>());
	private HttpServer server;
	private Activity activity;
	private ViewGroup parent;

	@Before
	public void setUp() throws Exception
	{
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Must come before GLAds is used.
		Utils.setContext(activity.getApplication());
		parent = activity.findViewById(android.R.id.content);
		// Serves files from this test's temporary folder, so only the files put writes exist for
		// the server.
		server = AdServer.start(0, folder.getRoot().getPath());
		GLAds.setGLAdsBaseURL("http://localhost:" + server.getAddress().getPort() + "/");
		GLAds.setParentView(parent);
		// The banner and full-screen state left by an earlier test is cleared here, before the
		// callbacks are set, so the clean-up is not recorded.
		GLAds.hideBanner();
		GLAds.cancelFullScreenAd(false, false);
		GLAds.setGameLanguage("en");
		await(() -> parent.getChildCount() == 0);
		GLAds.SetBannerChangeStateCallback(s -> game.add("banner " + s));
		GLAds.SetFullscreenAdChangeCallback(s -> game.add("full " + s));
		GLAds.SetCheckRewardCallback(l -> game.add("reward " + l));
		// Clears anything the reset produced, so each test starts with empty lists.
		game.clear();
		ShadowGLAds.calls.clear();
		AdServer.requests.clear();
	}

	@After
	public void tearDown()
	{
		server.stop(0);
	}

	private void put(String name, String text) throws Exception
	{
		Path file = folder.getRoot().toPath().resolve(name);
		Files.createDirectories(file.getParent());
		Files.writeString(file, text);
	}

	/**
	 * Idles the main looper before each check, up to 500 tries 10 ms apart, about 5 s, then fails
	 * the test.
	 */
	private void await(BooleanSupplier done) throws InterruptedException
	{
		for (int i = 0; i < 500; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
			{
				return;
			}
			Thread.sleep(10);
		}
		fail();
	}

	private void awaitCall(String call) throws InterruptedException
	{
		await(() -> ShadowGLAds.calls.contains(call));
	}

	private List<String> requests(String query)
	{
		// Copies the list first, so filtering does not race with requests the server adds
		// meanwhile.
		List<String> list = new ArrayList<>(AdServer.requests);
		list.removeIf(r -> !r.startsWith(query));
		return list;
	}

	private static String html(View view)
	{
		return shadowOf((WebView) view).getLastLoadDataWithBaseURL().data;
	}

	private String embedded(String kind) throws Exception
	{
		// The app's bundled glads/<kind>.html asset, which GLAds shows when nothing else is
		// available.
		return Utils.read(activity.getAssets().open("glads/" + kind + ".html"));
	}

	private FrameLayout showFullScreen(String location, boolean parse) throws InterruptedException
	{
		GLAds.showFullScreenAd(location, "", parse);
		await(() -> GLAds.isInFullScreenAd() && GLAds.getFullScreenAdState() == 1);
		// The full-screen layout is the parent's first child: the WebView at index 0 and the close
		// Button at index 1.
		return (FrameLayout) parent.getChildAt(0);
	}

	private void hideBanner() throws InterruptedException
	{
		GLAds.hideBanner();
		await(() -> parent.getChildCount() == 0);
	}

	@Test
	public void initFetchesAndStoresOfflineCreativesAndTimeouts() throws Exception
	{
		put("banner-offline.json", "{\"timeout\": 5, \"assets\": [1, 2]}");
		put("fullscreen-offline.json", "{\"timeout\": 4, \"assets\": [1]}");
		put("offline/banner-1.html", "b1");
		put("offline/banner-2.html", "b2");
		put("offline/fullscreen-1.html", "f1");
		// Cleared so that seeing it true again shows init has finished.
		GLAds.resumeEnabled = false;
		GLAds.initGLAds();
		await(() -> GLAds.resumeEnabled);
		assertEquals(1, requests("?event=init").size());
		// The banner timeout is stored as text in glads/banner.to, while the full-screen one is
		// kept in a field.
		assertEquals("5", Utils.readFile("glads", "banner.to"));
		assertEquals(4, GLAds.interstitialTimeout);
		// stored creatives come in turn; those already stored are not fetched again
		String first = GLOfflineAdBannerManager.getContentForBanner(0);
		// With two stored creatives, calls alternate: first, the other, then the first again.
		assertNotEquals(first, GLOfflineAdBannerManager.getContentForBanner(0));
		assertEquals(first, GLOfflineAdBannerManager.getContentForBanner(0));
		assertEquals("f1", GLOfflineAdFullScreenManager.getContentForFullScreenAd(0));
		// Both ids are already stored, so no request is added and the count stays at the 2 that
		// init made.
		GLOfflineAdBannerManager.downloadBannersWithIdArray(new JSONArray("[1, 2]"), 0);
		assertEquals(2, requests("?ad=banner&offline=1&asset").size());
	}

	@Test
	public void bannerFromServerShownThenHidden() throws Exception
	{
		put("banner-menu.html", "<b>ad</b>");
		// The 20 passed here appears as the top margin checked below.
		GLAds.showBanner("menu", "sports", 10, 20, Gravity.BOTTOM);
		await(() -> GLAds.getBannerState() == 1 && game.contains("banner 1"));
		assertEquals("<b>ad</b>", html(parent.getChildAt(0)));
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) parent.getChildAt(0).getLayoutParams();
		assertEquals(Gravity.BOTTOM, lp.gravity);
		assertEquals(20, lp.topMargin);
		assertTrue(requests("?ad=banner&location=menu").get(0).contains("&tags=sports"));
		// Showing and hiding each send a tracking event for the same placement, with different
		// event ids.
		awaitCall("nativeTrackEvent(219666, {\"placement\":182344,\"state\":0})");
		hideBanner();
		awaitCall("nativeTrackEvent(219672, {\"placement\":182344,\"state\":0})");
		assertEquals(List.of("banner 0", "banner 1", "banner 2"), game);
	}

	@Test
	public void bannerFromOfflineThenEmbeddedThenNoContent() throws Exception
	{
		put("offline/banner-7.html", "offline");
		// Stores creative 7 so the offline path has something to show.
		GLOfflineAdBannerManager.downloadBannersWithIdArray(new JSONArray("[7]"), 0);
		// without a network the server is not asked
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		GLAds.showBanner("menu", "");
		await(() -> GLAds.getBannerState() == 1);
		assertEquals("offline", html(parent.getChildAt(0)));
		assertTrue(requests("?ad=banner&location").isEmpty());
		hideBanner();
		// Writing an empty creative 7 makes the next show fall back to the embedded asset.
		Utils.writeFile("glads/banner/en", "7", "");
		GLAds.showBanner("menu", "");
		await(() -> GLAds.getBannerState() == 1);
		assertEquals(embedded("banner"), html(parent.getChildAt(0)));
		hideBanner();
		// A context whose assets lack glads/banner.html, so no source has content. The banner must
		// not be shown, with NO_CONTENT, and the state must end at 2.
		Utils.setContext(new ContextWrapper(activity.getApplication())
		{
			public AssetManager getAssets()
			{
				return Resources.getSystem().getAssets();
			}
		});
		ShadowGLAds.calls.clear();
		GLAds.showBanner("menu", "");
		awaitCall("nativeBannerWillNotDisplayCallback(" + AdDisplayState.NO_CONTENT + ")");
		assertEquals(2, GLAds.getBannerState());
		assertEquals(0, parent.getChildCount());
	}

	@Test
	public void bannerHiddenWhileLoadingShowsNothing() throws Exception
	{
		put("banner.html", "<b>ad</b>");
		GLAds.showBanner("menu", "");
		// Hidden before the server has answered. After the request and 300 ms more, no view may
		// appear.
		GLAds.hideBanner();
		await(() -> requests("?ad=banner").size() == 1);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, parent.getChildCount());
		assertEquals(2, GLAds.getBannerState());
	}

	@Test
	public void fullScreenShownThenClosedByButtonBackKeyAndController() throws Exception
	{
		put("fullscreen.html", "<p>full</p>");
		// Three ways to close. The first clicks view id 0, which is given to the close button just
		// before.
		Runnable[] closers = { () -> parent.getChildAt(0).findViewById(0).performClick(), GLAds::handleBackKey, () -> GLAds.OnControllerEvent(KeyEvent.KEYCODE_BACK, 1) };
		for (Runnable close : closers)
		{
			FrameLayout layout = showFullScreen("end", false);
			assertEquals("<p>full</p>", html(layout.getChildAt(0)));
			assertEquals("Close", ((Button) layout.getChildAt(1)).getText());
			layout.getChildAt(1).setId(0);
			close.run();
			// Each way must give the same sequence and a hide callback with clicked false.
			await(() -> parent.getChildCount() == 0 && game.contains("full 2"));
			awaitCall("nativeFullScreenAdWillHideCallback(false)");
			awaitCall("nativeTrackEvent(219672, {\"placement\":182345,\"state\":0})");
			assertEquals(List.of("full 0", "full 1", "full 2"), game);
			assertTrue(ShadowGLAds.calls.contains("nativeFullScreenAdWillDisplayCallback()"));
			game.clear();
			ShadowGLAds.calls.clear();
		}
	}

	@Test
	public void fullScreenParsesJsonAndFallsBackToEmbedded() throws Exception
	{
		put("fullscreen-json.html", "{\"content\": \"<p>parsed</p>\"}");
		put("fullscreen-bad.html", "not json");
		// With parse true, the body is read as JSON and its content field is shown.
		FrameLayout layout = showFullScreen("json", true);
		assertEquals("<p>parsed</p>", html(layout.getChildAt(0)));
		GLAds.cancelFullScreenAd();
		// A body that is not JSON falls back to the embedded full-screen asset.
		layout = showFullScreen("bad", true);
		assertEquals(embedded("fullscreen"), html(layout.getChildAt(0)));
		GLAds.cancelFullScreenAd();
	}

	@Test
	public void linksOpenOrGoInGameAndCloseTheFullScreen() throws Exception
	{
		put("banner.html", "<a href='https://example.com'>x</a>");
		put("fullscreen.html", "<a href='ingame:shop'>x</a>");
		GLAds.showBanner("menu", "");
		await(() -> GLAds.getBannerState() == 1);
		WebView banner = (WebView) parent.getChildAt(0);
		// Called the way a tap inside the WebView would call it. An https link must start an
		// ACTION_VIEW intent.
		shadowOf(banner).getWebViewClient().shouldOverrideUrlLoading(banner, "https://example.com");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://example.com", intent.getDataString());
		hideBanner();
		WebView full = (WebView) showFullScreen("end", false).getChildAt(0);
		// An ingame: link must send its target to the engine, close the full-screen ad with
		// clicked true and set linkTapped to 1.
		shadowOf(full).getWebViewClient().shouldOverrideUrlLoading(full, "ingame:shop");
		awaitCall("nativeFullScreenAdWillHideCallback(true)");
		assertTrue(ShadowGLAds.calls.contains("nativeIngameRedirectTo(shop)"));
		assertEquals(1, GLAdFullScreen.linkTapped);
		assertEquals(0, parent.getChildCount());
		// the resume after the link skips one refresh
		GLAds.resumeEnabled = true;
		// With linkTapped set, two resumes together must refresh the banners only once.
		GLAds.resume();
		GLAds.resume();
		awaitCall("nativeCacheManagerRefreshFullScreens()");
		Thread.sleep(300);
		assertEquals(1, Collections.frequency(ShadowGLAds.calls, "nativeCacheManagerRefreshBanners()"));
	}

	@Test
	public void adAvailability() throws Exception
	{
		put("fullscreen-shop.html", "<p>shop</p>");
		// A location with content reports 1, and one without reports 0.
		GLAds.checkAdAvailable("shop");
		GLAds.checkAdAvailable("none");
		awaitCall("nativeNotifyAdAvailable(shop, 1)");
		awaitCall("nativeNotifyAdAvailable(none, 0)");
	}

	@Test
	public void rewardCheck() throws Exception
	{
		GLAds.checkProfileForReward("chest", true);
		awaitCall("nativeCheckRewardCallback(chest, true)");
		assertEquals(List.of("reward chest"), game);
	}

	@Test
	public void languageChangeFetchesOfflineCreativesAndLabelsTheCloseButton() throws Exception
	{
		put("banner-offline.json", "{\"assets\": [4]}");
		put("offline/banner-4.html", "pub");
		put("fullscreen.html", "<p>full</p>");
		GLAds.setGameLanguage("fr");
		await(() -> GLOfflineAdBannerManager.getContentForBanner(1).equals("pub"));
		assertEquals(1, requests("?ad=banner&offline=1&asset=4&lang=fr").size());
		assertEquals("Fermer", ((Button) showFullScreen("end", false).getChildAt(1)).getText());
		GLAds.cancelFullScreenAd();
		// languages past the labels get the first one
		GLAds.setGameLanguage("cz");
		assertEquals("Close", ((Button) showFullScreen("end", false).getChildAt(1)).getText());
		GLAds.cancelFullScreenAd();
	}

	@Test
	public void installedAppsSentOnce() throws Exception
	{
		put("check_apps.json", "[3, 7]");
		// Reset so that this test's call is the first to send.
		GLAds.installedEtsAppsSent.set(false);
		// The server's list is [3, 7]. The input 3, 5, 3 must be sent as [3] only: 5 is not in the
		// list and the repeated 3 appears once.
		GLAds.setInstalledETSApps(new int[] { 3, 5, 3 });
		await(() -> requests("?event=installed_apps").size() == 1);
		assertTrue(requests("?event=installed_apps").get(0).endsWith("&installed_apps=[3]"));
		// A second call must not fetch check_apps or send again.
		GLAds.setInstalledETSApps(new int[] { 7 });
		Thread.sleep(300);
		assertEquals(1, requests("?event=check_apps").size());
	}

	@Test
	public void trackEvent() throws Exception
	{
		TrackingEvent event = new TrackingEvent();
		event.eventId = 5;
		event.placement = 6;
		event.state = 7;
		// The fields must reach the engine as JSON and the server as query parameters.
		GLAds.trackEvent(event);
		awaitCall("nativeTrackEvent(5, {\"placement\":6,\"state\":7})");
		assertTrue(requests("?event=track").get(0).endsWith("&event_id=5&placement=6&state=7"));
	}

	@Test
	public void resumeRefreshesOfflineCreatives() throws Exception
	{
		put("fullscreen-offline.json", "{\"assets\": [2]}");
		put("offline/fullscreen-2.html", "f2");
		GLAds.resumeEnabled = true;
		// Zero means no link was tapped, so this resume must refresh both kinds.
		GLAdFullScreen.linkTapped = 0;
		GLAds.resume();
		awaitCall("nativeCacheManagerRefreshBanners()");
		awaitCall("nativeCacheManagerRefreshFullScreens()");
		assertEquals("f2", GLOfflineAdFullScreenManager.getContentForFullScreenAd(0));
	}

	@Test
	public void deviceIdentifiersCarryTheValuesSet() throws Exception
	{
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1");
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setNetworkCountryIso("fr");
		shadowOf(tm).setNetworkOperator("20801");
		// Before a location is set, no gps fields appear.
		assertFalse(decode(GLAds.getGameDeviceIdentifiers()).contains("gps_lat"));
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(48.5);
		location.setLongitude(2.25);
		location.setAccuracy(10);
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
		GLAds.setUserAge(30);
		// A gender of 2 must appear as "female".
		GLAds.setGender(2);
		String data = decode(GLAds.getGameDeviceIdentifiers());
		// Each part must appear in the decoded query; udid and hdidfv come from the ids kept in
		// files.
		for (String part : new String[] { "game=GloftFMHM&", "game_ver=1.0.0&", "udid=" + Utils.getDeviceId() + "&", "hdidfv=" + Utils.getHDIDFV() + "&androidid=a1&", "adult_content=1&user_age=30&", "google_adid=&google_optout=-1&", "op_country=fr&op_mccmnc=20801", "&gender=female&gps_lat=48.5&gps_long=2.25&gps_acc=10.0" })
		{
			assertTrue(part, data.contains(part));
		}
		// Age and gender are static, so they are reset for the tests that follow.
		GLAds.setUserAge(0);
		GLAds.setGender(0);
	}

	private static String decode(String body)
	{
		assertTrue(body.matches("data=[A-Za-z0-9_-]+&enc=1"));
		// The body is "data=", the Base64 text, then "&enc=1". substring drops the first 5
		// characters and the last 6 before decoding.
		return new String(Base64.getUrlDecoder().decode(body.substring(5, body.length() - 6)));
	}
}
