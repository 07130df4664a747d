/*
 * Replaces GLAds' native engine methods under Robolectric. Every call is turned into text of the
 * form name(arg, arg), added to a shared list and printed. Tests clear the list, trigger GLAds,
 * then wait until an exact expected text appears in it. Because the implementations only record,
 * no native library is needed and nothing is sent back to GLAds.
 */
package com.solsatra.engine;

import com.solsatra.glads.GLAds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands for the game engine: records and prints each call of GLAds' native methods.
 */
@Implements(GLAds.class)
public class ShadowGLAds
{
	/**
	 * Static, so it outlives each test; GLAdsTest clears it in setUp. It is synchronized because
	 * the test thread reads it while GLAds may add to it from other threads.
	 */
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	private static void call(String name, Object... args)
	{
		// Example: call("nativeTrackEvent", 5, "{...}") gives "nativeTrackEvent(5, {...})".
		// Strings are not quoted, and a call with no arguments gives "name()".
		StringBuilder text = new StringBuilder(name).append('(');
		for (int i = 0; i < args.length; i++)
		{
			text.append(i > 0 ? ", " : "").append(args[i]);
		}
		calls.add(text.append(')').toString());
		System.out.println("engine: " + text);
	}

	@Implementation
	protected static void nativeBannerChangeStateCallback(int state)
	{
		call("nativeBannerChangeStateCallback", state);
	}

	@Implementation
	protected static void nativeBannerWillNotDisplayCallback(int state)
	{
		call("nativeBannerWillNotDisplayCallback", state);
	}

	@Implementation
	protected static void nativeCacheManagerRefreshBanners()
	{
		call("nativeCacheManagerRefreshBanners");
	}

	@Implementation
	protected static void nativeCacheManagerRefreshFullScreens()
	{
		call("nativeCacheManagerRefreshFullScreens");
	}

	@Implementation
	protected static void nativeCacheManagerUnlockBanners(String text)
	{
		call("nativeCacheManagerUnlockBanners", text);
	}

	@Implementation
	protected static void nativeCacheManagerUnlockFullScreens(String text)
	{
		call("nativeCacheManagerUnlockFullScreens", text);
	}

	@Implementation
	protected static void nativeCheckGLAdsMethods()
	{
		call("nativeCheckGLAdsMethods");
	}

	@Implementation
	protected static void nativeCheckRewardCallback(String location, boolean value)
	{
		call("nativeCheckRewardCallback", location, value);
	}

	@Implementation
	protected static void nativeFullScreenAdChangeStateCallback(int state)
	{
		call("nativeFullScreenAdChangeStateCallback", state);
	}

	@Implementation
	protected static void nativeFullScreenAdWillDisplayCallback()
	{
		call("nativeFullScreenAdWillDisplayCallback");
	}

	@Implementation
	protected static void nativeFullScreenAdWillHideCallback(boolean clicked)
	{
		call("nativeFullScreenAdWillHideCallback", clicked);
	}

	@Implementation
	protected static void nativeFullScreenAdWillNotDisplayCallback(int state)
	{
		call("nativeFullScreenAdWillNotDisplayCallback", state);
	}

	@Implementation
	protected static void nativeIngameRedirectTo(String target)
	{
		call("nativeIngameRedirectTo", target);
	}

	@Implementation
	protected static void nativeNotifyAdAvailable(String location, int available)
	{
		call("nativeNotifyAdAvailable", location, available);
	}

	@Implementation
	protected static void nativeTrackEvent(int eventId, String text)
	{
		call("nativeTrackEvent", eventId, text);
	}
}
