package com.solsatra.android.ANMP.GloftFMHM.installer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import com.solsatra.android.ANMP.GloftFMHM.R;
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
		List<String> names = Arrays.asList("yes", "no", "cancel");
		Deque<String> press = new ArrayDeque<>(Arrays.asList(System.getProperty("press", "").split(",")));
		press.remove("");
		GameInstaller gi = Phone.launch(c);
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		String shown = "";
		for (long end = System.currentTimeMillis() + 60000; !gi.isFinishing() && System.currentTimeMillis() < end; )
		{
			String screen = Phone.screen(gi);
			if (!screen.equals(shown))
			{
				System.out.println(shown = screen);
				if (!press.isEmpty() && Phone.visible(gi, Phone.BUTTONS[names.indexOf(press.peek())]))
				{
					System.out.println("> " + press.peek());
					gi.findViewById(Phone.BUTTONS[names.indexOf(press.poll())]).performClick();
					continue;
				}
				if (Phone.visible(gi, R.id.data_downloader_yes) || Phone.visible(gi, R.id.data_downloader_no))
					break;
			}
			if (looper.isIdle())
				Thread.sleep(20);
			else
				looper.runOneTask();
		}
		System.out.println(gi.isFinishing() ? "(the installer has finished)" : "(waiting for the player" + (press.isEmpty() ? ")" : "; no " + press.peek() + " button here)"));
		server.stop(0);
	}
}
