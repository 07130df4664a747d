// Stand-in for the VAST video renderer, which is not rebuilt here. It never holds a creative, so
// resuming it does nothing.
package com.solsatra.glads;

public class VASTFullScreen
{
	public static void resume()
	{}
}
