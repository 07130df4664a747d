/*
 * Shows an HTML full-screen ad as a FrameLayout over TopLayer's container, holding a WebView built
 * by GLAdBanner.webView and a close button. show saves the activity's requested orientation and
 * locks it to sensor landscape or portrait; closeFullScreenAd restores it, so the two calls come
 * in pairs. All view work is posted to GLAds.parentView and runs in call order. layout is null
 * whenever no ad is on screen.
 */
package com.solsatra.glads;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import com.solsatra.android.ANMP.GloftFMHM.GLUtils.TopLayer;

import java.util.Date;

/**
 * The HTML full-screen ad: a WebView over TopLayer's container with a close button, the
 * activity's orientation held while it shows.
 */
public class GLAdFullScreen
{
	static Date displayStartTime;
	static Date displayEndTime;
	static Date notDisplayedTime;
	// 1 after a link was tapped, so that the next resume skips its refresh.
	static int linkTapped = 0;
	/**
	 * volatile so that isInFullScreenAd, called from any thread, sees the UI thread's changes.
	 */
	private static volatile FrameLayout layout;
	private static WebView web;
	private static Activity activity;
	private static int orientation;

	public static void show(final String content, String location, final boolean landscape, String s4, String s5)
	{
		GLAds.parentView.post(() -> {
			// Checked when the post runs, so a cancel made before then stops the ad from
			// appearing.
			if (GLAds.fullScreenCancelled)
			{
				return;
			}
			ViewGroup container = TopLayer.GetContainer();
			Context c = container.getContext();
			// Unwraps ContextWrapper layers until an Activity is found; the container's context
			// must lead to one this way.
			while (!(c instanceof Activity))
			{
				c = ((ContextWrapper) c).getBaseContext();
			}
			activity = (Activity) c;
			// Saved so that closeFullScreenAd can put it back.
			orientation = activity.getRequestedOrientation();
			activity.setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			layout = new FrameLayout(activity);
			// A tapped link sets linkTapped and cancels with true; the close button cancels
			// without an argument.
			web = GLAdBanner.webView(content, () -> {
				linkTapped = 1;
				GLAds.cancelFullScreenAd(true);
			});
			layout.addView(web);
			Button close = new Button(activity);
			int lang = GLOfflineAds.langIndex;
			// An out-of-range langIndex falls back to label 0: with 5 labels, index 7 shows
			// closeLabels[0].
			close.setText(GLAds.closeLabels[lang < GLAds.closeLabels.length ? lang : 0]);
			close.setOnClickListener(v -> GLAds.cancelFullScreenAd());
			layout.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
			container.addView(layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			GLAds.setFullScreenAdState(1, false);
		});
	}

	public static void closeFullScreenAd()
	{
		GLAds.parentView.post(() -> {
			if (layout != null)
			{
				TopLayer.GetContainer().removeView(layout);
				// Restores the orientation saved by show.
				activity.setRequestedOrientation(orientation);
				layout = null;
				web = null;
			}
		});
	}

	public static boolean isInFullScreenAd()
	{
		// Read without posting, so a show or close still waiting in the queue is not seen yet.
		return layout != null;
	}

	public static void pause()
	{
		GLAds.parentView.post(() -> {
			if (web != null)
			{
				web.onPause();
			}
		});
	}

	public static void resume()
	{
		GLAds.parentView.post(() -> {
			if (web != null)
			{
				web.onResume();
			}
		});
	}

	/**
	 * As for banners; pressing BACK closes the ad.
	 */
	public static void OnControllerEvent(int type, double value)
	{
		// BACK is never passed to the WebView: a press (value above 0) cancels the ad, and the
		// release is dropped.
		if (type != KeyEvent.KEYCODE_BACK)
		{
			GLAds.parentView.post(() -> GLAdBanner.keyEvent(web, type, value));
		}
		else if (value > 0)
		{
			GLAds.cancelFullScreenAd();
		}
	}
}
