/*
 * Builds and shows a long, centred custom toast from the installer's toast layout, filling in the
 * message text and, when one is given, the title text.
 */
package com.solsatra.android.ANMP.GloftFMHM.installer;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.solsatra.android.ANMP.GloftFMHM.R;

class ToastMessageRunnable implements Runnable
{
	final String text;
	final String title;
	final GameInstaller installer;

	ToastMessageRunnable(GameInstaller gi, String message, String heading)
	{
		this.installer = gi;
		this.text = message;
		this.title = heading;
	}

	public void run()
	{
		LayoutInflater li = this.installer.getLayoutInflater();
		// The view found by toast_layout is passed as the parent, and the message and title views
		// are then looked up under the returned view.
		View v = li.inflate(R.layout.gi_layout_download_toast_message, (ViewGroup)this.installer.findViewById(R.id.toast_layout));

		TextView tv = (TextView)v.findViewById(R.id.data_downloader_toast_message);
		tv.setText(this.text);

		// A null title leaves the title view as the inflated layout defines it.
		if (this.title != null)
		{
			tv = (TextView)v.findViewById(R.id.data_downloader_toast_title);
			tv.setText(this.title);
		}
		Toast t = new Toast(this.installer.getApplicationContext());
		t.setGravity(Gravity.CENTER, 0, 0);
		t.setDuration(Toast.LENGTH_LONG);
		t.setView(v);
		t.show();
	}
}
