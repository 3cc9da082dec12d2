/*
 * Stand-in for the ad library's AdRequest (an ad service, not rebuilt here): it only carries the
 * testing mark to the AdView stand-in.
 */
package com.google.ads;

public class AdRequest {
	boolean testing;

	/**
	 * Only stores the flag for this stub's AdView; the library's AdRequest sends its settings with
	 * a real ad fetch.
	 */
	public void setTesting(boolean testing) {
		this.testing = testing;
	}
}
