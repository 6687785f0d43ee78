/*
 * Keeps the running Application in a static field and lazily builds one shared analytics tracker.
 * getInstance throws IllegalStateException if it is called before onCreate has run.
 */
package com.km.house.dancingcat;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class ApplicationController extends Application {
	public static final String LOG_TAG = ApplicationController.class.getSimpleName();
	private static ApplicationController applicationController = null;
	private static final String PROPERTY_ID = "UA-00000000-0";
	private Tracker tracker;

	public void onCreate() {
		super.onCreate();
		applicationController = this;	
	}
	
	public static ApplicationController getInstance() {
		checkInstance();
		return applicationController;
	}

	private static void checkInstance() {
		if (applicationController == null)
			throw new IllegalStateException("Application not yet created !");
	}

	/**
	 * Synchronized so that concurrent first calls build only one tracker. Later calls return the
	 * cached one, which was created with logger level 0 and advertising-ID collection enabled.
	 */
	synchronized public Tracker getTracker() {
		if (tracker == null) {
		  GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
		  analytics.getLogger().setLogLevel(0);
		  tracker = analytics.newTracker(PROPERTY_ID);
		  tracker.enableAdvertisingIdCollection(true);
		}
		return tracker;
	}
}
