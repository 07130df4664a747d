/*
 * Shows, step by step, how a game wires up GLAds and uses it, under Robolectric with a local
 * AdServer. It sets the context, the parent view, the server URL and the three game callbacks,
 * then calls each GLAds entry point in turn. After each call step waits for a sign that the call
 * took effect. It then prints the banner and full-screen states and the parent's view tree. It
 * prints instead of asserting, and nothing fails if a step never finishes.
 */
package com.solsatra.glads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.solsatra.engine.ShadowGLAds;
import com.solsatra.stubs.AdServer;
import com.sun.net.httpserver.HttpServer;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The game's part: context, parent view, ad server URL, callbacks, then banner and full-screen ads.
 * Run: mvn -B -q test -Dtest=GLAdsExample (the stand-in ad server serves stubs/ads; port: -Dads.port).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGLAds.class)
public class GLAdsExample
{
	@Test
	public void run() throws Exception
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Must come before any GLAds call, since Utils reads this context.
		Utils.setContext(activity.getApplicationContext());
		// Port 0 unless -Dads.port is given, which lets the system pick a free port; the real port
		// is read back for the base URL.
		HttpServer server = AdServer.start(Integer.getInteger("ads.port", 0), "stubs/ads");
		ViewGroup parent = activity.findViewById(android.R.id.content);
		GLAds.setParentView(parent);
		GLAds.setGLAdsBaseURL("http://localhost:" + server.getAddress().getPort() + "/");
		System.out.println("ad server: " + GLAds.getGLAdsBaseURL());
		GLAds.SetBannerChangeStateCallback(s -> System.out.println("game: banner state " + s));
		GLAds.SetFullscreenAdChangeCallback(s -> System.out.println("game: full-screen state " + s));
		GLAds.SetCheckRewardCallback(l -> System.out.println("game: reward at " + l));

		// Init counts as done once the server has seen a request for an offline full-screen asset.
		step("initGLAds", GLAds::initGLAds, () -> AdServer.requests.stream().anyMatch(r -> r.contains("fullscreen&offline=1&asset")));
		// 80 is Gravity.BOTTOM, so the banner sits at the bottom of the parent.
		step("showBanner", () -> GLAds.showBanner("main_menu", "", 0, 0, 80), () -> GLAds.getBannerState() == 1);
		step("checkAdAvailable", () -> GLAds.checkAdAvailable("level_end"), () -> ShadowGLAds.calls.stream().anyMatch(c -> c.startsWith("nativeNotifyAdAvailable")));
		step("showFullScreenAd", () -> GLAds.showFullScreenAd("level_end", ""), () -> GLAds.isInFullScreenAd());
		// The back key should close the full-screen ad, leaving state 2.
		step("handleBackKey", GLAds::handleBackKey, () -> !GLAds.isInFullScreenAd() && GLAds.getFullScreenAdState() == 2);
		step("hideBanner", GLAds::hideBanner, () -> !GLAds.isBannerVisible());
		server.stop(0);
	}

	/**
	 * Runs the call, then idles the main looper up to 500 times 10 ms, about 5 s, until done
	 * holds. The extra 200 ms and the final idle let late posts settle before printing.
	 */
	private static void step(String name, Runnable call, BooleanSupplier done) throws InterruptedException
	{
		System.out.println("== " + name);
		call.run();
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("banner state " + GLAds.getBannerState() + ", full-screen state " + GLAds.getFullScreenAdState() + ", parent view holds:");
		print(GLAds.getParentView(), "  ");
	}

	private static void print(View view, String indent)
	{
		// A WebView prints the HTML it last loaded, and a TextView its quoted text.
		String text = view instanceof WebView ? " " + shadowOf((WebView) view).getLastLoadDataWithBaseURL().data.trim()
				: view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + text);
		// Recurses into every ViewGroup, indenting two more spaces per level.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			print(((ViewGroup) view).getChildAt(i), indent + "  ");
		}
	}
}
