/*
 * Sends installer button clicks to GameInstaller.onButtonClicked, keyed by view id.
 */
package com.solsatra.android.ANMP.GloftFMHM.installer;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

class InstallerButtonClickListener implements View.OnClickListener
{
	final GameInstaller installer;

	InstallerButtonClickListener(GameInstaller gi)
	{
		this.installer = gi;
	}

	public void onClick(View clicked)
	{
		int id;
		try
		{
			id = ((Button) clicked).getId();
		} 
		catch (Exception e)
		{
			// Reached when the clicked view is not a Button; a view that is neither type still
			// throws here.
			id = ((ImageButton) clicked).getId();
		}
		this.installer.onButtonClicked(id);
	}
}
