/* Stand-in for the ad service: there is no ad network here, so no ad is ever ready. */
package com.dexati.adclient;

import android.content.Context;

public class AdMobManager {
	public static boolean isReady(Context context) {
		return false;
	}

	public static void show() {
	}
}
