/*
 * Asks the server for a set of app ids and keeps only the ones in the installed set. It posts that
 * result as an encrypted installed_apps query; with no answer it sends nothing.
 */
package com.solsatra.glads;

import java.util.Set;

/**
 * Sends the ad server which of the apps that it asks about are installed.
 */
class InstalledEtsAppsTask extends Thread
{
	private final Set<Integer> installed;

	InstalledEtsAppsTask(Set<Integer> installed)
	{
		this.installed = installed;
	}

	public void run()
	{
		String res = GLAds.postRequest(GLAds.glAdsBaseUrl + "?event=check_apps", GLAds.getGameDeviceIdentifiers(), -1);
		if (res != null)
		{
			Set<Integer> kept = GLAds.parseIdSet(res);
			// For example, asked {1, 2, 5} with {2, 3} installed, this sends {2}.
			kept.retainAll(installed);
			GLAds.postRequest(GLAds.glAdsBaseUrl + "?event=installed_apps", GLAds.buildEncryptedQuery("installed_apps", GLAds.formatIdSet(kept)), -1);
		}
	}
}
