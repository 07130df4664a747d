/*
 * Shows HTML banners in a WebView placed in TopLayer's container, at a stored position and
 * gravity. show, hide, pause, resume and key events may be called from any thread. Each one posts
 * its view work to GLAds.parentView, so the work runs on that view's thread in call order. webView
 * is also used by GLAdFullScreen to build its own WebView.
 */
package com.solsatra.glads;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.solsatra.android.ANMP.GloftFMHM.GLUtils.TopLayer;

import java.util.Date;

/**
 * The HTML banner: a WebView in TopLayer's container. All view work is posted to the parent view.
 */
public class GLAdBanner
{
	static Date displayStartTime;
	static Date displayEndTime;
	static Date notDisplayedTime;
	/**
	 * volatile so that isBannerVisible, called from any thread, sees changes made on the UI
	 * thread.
	 */
	private static volatile WebView view;
	/**
	 * Read when the next banner is shown, so a change does not move a banner that is already on
	 * screen.
	 */
	private static int x, y, anchor;

	/**
	 * A WebView showing the HTML. A tapped link opens with ACTION_VIEW, or goes to the game for
	 * ingame: links, and then runs onLink when given.
	 */
	static WebView webView(String content, final Runnable onLink)
	{
		// TopLayer's container must already be set; the WebView takes its context from it.
		WebView web = new WebView(TopLayer.GetContainer().getContext());
		web.setWebViewClient(new WebViewClient()
		{
			public boolean shouldOverrideUrlLoading(WebView v, String url)
			{
				// "ingame:" is 7 characters long, so only the rest of the URL goes to the game.
				if (url.startsWith("ingame:"))
				{
					GLAds.ingameRedirectTo(url.substring(7));
				}
				else
				{
					v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
				if (onLink != null)
				{
					onLink.run();
				}
				// Returning true keeps the WebView itself from loading any tapped link.
				return true;
			}
		});
		// Relative links in the HTML resolve against the ad server's base URL.
		web.loadDataWithBaseURL(GLAds.glAdsBaseUrl, content, "text/html", "UTF-8", null);
		return web;
	}

	static void keyEvent(WebView web, int type, double value)
	{
		if (web != null)
		{
			web.dispatchKeyEvent(new KeyEvent(value > 0 ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, type));
		}
	}

	public static void setPositionAndAnchor(int px, int py, int gravity)
	{
		x = px;
		y = py;
		anchor = gravity;
	}

	public static void show(final String content, String location, String s3, String s4)
	{
		GLAds.parentView.post(() -> {
			// Checked when the post runs, so a hide that arrives before this runs still wins.
			if (GLAds.bannerHidden)
			{
				return;
			}
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, anchor);
			// anchor is the gravity, and x and y become the left and top margins.
			lp.setMargins(x, y, 0, 0);
			view = webView(content, null);
			TopLayer.GetContainer().addView(view, lp);
			GLAds.setBannerState(1);
			// hideBanner ends this tracking with the same number once the banner is removed.
			GLAds.trackAdDisplayStart(182344);
		});
	}

	public static void hideBanner()
	{
		GLAds.parentView.post(() -> {
			// Only a shown banner is removed, so display end is tracked at most once per banner.
			if (view != null)
			{
				TopLayer.GetContainer().removeView(view);
				view = null;
				GLAds.trackAdDisplayEnd(182344);
			}
		});
	}

	public static boolean isBannerVisible()
	{
		// Read without posting, so a show or hide still waiting in the queue is not seen yet.
		return view != null;
	}

	public static void pause()
	{
		GLAds.parentView.post(() -> {
			if (view != null)
			{
				view.onPause();
			}
		});
	}

	public static void resume()
	{
		GLAds.parentView.post(() -> {
			if (view != null)
			{
				view.onResume();
			}
		});
	}

	/**
	 * Hands the banner a key event: type is the key code, a value above 0 presses it.
	 */
	public static void OnControllerEvent(int type, double value)
	{
		// view is read when the post runs, so the event goes to whichever banner is shown then, or
		// to none.
		GLAds.parentView.post(() -> keyEvent(view, type, value));
	}
}
