/*
 * Runs the installer by hand on the same Robolectric phone the tests use and prints every screen
 * it reaches. Instead of waiting on a given state, it steps the main looper itself one task at a
 * time. It clicks queued buttons whenever they appear. The run stops when the installer finishes,
 * when it reaches a question no queued button answers, or after 60 s.
 */
package com.solsatra.android.ANMP.GloftFMHM.installer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import com.solsatra.stubs.DataServer;

/**
 * Starts the installer as the Android host and a player do: the stub data server on the setting's
 * port, a phone on the network -Dnetwork names (wifi, mobile or none), the launcher intent; then it
 * prints each screen and presses the buttons -Dpress names (yes, no, cancel, comma-separated) in turn.
 * Run: mvn -B -q test -Dtest=InstallerStart -Dnetwork=wifi -Dpress=yes
 */
@RunWith(RobolectricTestRunner.class)
public class InstallerStart
{
	@Test
	public void start() throws Exception
	{
		Context c = Phone.setUp(System.getProperty("network", "wifi"));
		HttpServer server = DataServer.start(Phone.port(c), new File("stubs/data"));
		Deque<Integer> press = new ArrayDeque<>();
		// Names map by their position in yes, no, cancel to Phone.BUTTONS, which keeps the same
		// order. An unknown name gives index -1 and throws.
		for (String name : System.getProperty("press", "").split(","))
			if (!name.isEmpty())
				press.add(Phone.BUTTONS[Arrays.asList("yes", "no", "cancel").indexOf(name)]);
		GameInstaller gi = Phone.launch(c);
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		String shown = "";
		// Also bounded by 60 s, so a screen that never changes cannot hang the build.
		for (long end = System.currentTimeMillis() + 60000; !gi.isFinishing() && System.currentTimeMillis() < end; )
		{
			String screen = Phone.screen(gi);
			// Acts only when the text changes, so each screen is printed once and gets at most one
			// press.
			if (!screen.equals(shown))
			{
				System.out.println(shown = screen);
				// The next queued button is pressed only when this screen shows it. Otherwise it
				// stays queued for a later screen.
				if (!press.isEmpty() && Phone.visible(gi, press.peek()))
				{
					System.out.println("> " + gi.getResources().getResourceEntryName(press.peek()).replace("data_downloader_", ""));
					gi.findViewById(press.poll()).performClick();
					continue;
				}
				// a question the player has to answer
				if (Phone.visible(gi, Phone.BUTTONS[0]) || Phone.visible(gi, Phone.BUTTONS[1]))
					break;
			}
			// Runs one main-thread task per pass. When the queue is empty it sleeps 20 ms so that
			// background threads can post more work.
			if (looper.isIdle())
				Thread.sleep(20);
			else
				looper.runOneTask();
		}
		System.out.println(gi.isFinishing() ? "(the installer has finished)" : "(waiting for the player)");
		server.stop(0);
	}
}
