/*
 * When run, releases each download component in the installer's list in order. Then, only if the
 * real required size is positive, it stops the Total Download Time timing under the installer
 * category with the tracking label.
 */
package com.solsatra.android.ANMP.GloftFMHM.installer;

import com.solsatra.android.ANMP.GloftFMHM.installer.utils.DownloadComponent;
import com.solsatra.android.ANMP.GloftFMHM.utils.GoogleAnalyticsTracker;
import com.solsatra.android.ANMP.GloftFMHM.utils.TrackingInfo;

class DownloadCompletionThread extends Thread
{
	final GameInstaller installer;

	DownloadCompletionThread(GameInstaller gi)
	{
		this.installer = gi;
	}

	public void run()
	{
		for (DownloadComponent dc : this.installer.downloadComponents)
		{
			dc.release();
		}
		if (GameInstaller.m_iRealRequiredSize > 0L)
		{
			GoogleAnalyticsTracker.stopTimingTracking("Installer", System.currentTimeMillis(), "Total Download Time", TrackingInfo.label);
		}
	}
}
