/*
 * Runs the native check of the GLAds methods on whatever thread runs this task.
 */
package com.solsatra.glads;

class ParentViewTask implements Runnable
{
	public void run()
	{
		GLAds.nativeCheckGLAdsMethods();
	}
}
