/* Small replacement for the analytics logger: writes to the Android log from its level up. */
package com.google.android.gms.analytics;

import android.util.Log;

public class Logger {
	private static final int INFO = 1;
	private int logLevel = INFO;

	public void setLogLevel(int level) {
		logLevel = level;
	}

	void info(String message) {
		if (logLevel <= INFO) {
			Log.i("GAv4", message);
		}
	}
}
