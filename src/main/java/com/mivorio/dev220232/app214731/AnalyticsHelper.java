/*
 * Routes tracking calls to two backends, each gated by its own static flag: the
 * com.google.analytics tracker when analyticsEnabled is set, and the Analytics singleton when
 * adsEnabled is set. With the initial values, only the Analytics singleton receives calls. The
 * user's choice is kept under the ENABLE_ANALYTICS key in the default SharedPreferences, which the
 * settings screen binds to a checkbox. Calls come in lifecycle pairs: startTracking once with a
 * context, then startTrackingView and stopTracking around each activity.
 */
package com.mivorio.dev220232.app214731;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

public final class AnalyticsHelper {
	
	private static boolean analyticsEnabled = false;
	private static boolean adsEnabled = true;

	static void startTracking(Context context) {
		if (analyticsEnabled) {
			com.google.analytics.tracking.android.n.a().a(context);
		}
		if (adsEnabled) {
			Analytics.getInstance().init(context);
		}
	}
	
	/**
	 * Returns at once when both flags are off, so the preference screen then gains no analytics
	 * entry. An AnalyticsPrefSaver built from the preferences and the checkbox becomes the
	 * Analytics opt-out listener, and changes go to AnalyticsToggleListener; if the inflated
	 * resource has no ENABLE_ANALYTICS preference, neither is wired.
	 */
	static void addAnalyticsPreference(SherlockPreferenceActivity activity) {
		if (!isTrackingEnabled()) {
			return;
		}
		activity.addPreferencesFromResource(R.xml.analytics_prefs);
		CheckBoxPreference pref = (CheckBoxPreference) activity.findPreference("ENABLE_ANALYTICS");
		if (pref != null) {
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
			if (sharedPref != null) {
				Analytics.getInstance().setOptOutListener(new AnalyticsPrefSaver(sharedPref, pref));
			}
			pref.setOnPreferenceChangeListener(new AnalyticsToggleListener());
		}
	}

	static void setAnalyticsEnabled(Context context, boolean enabled) {
		if (context != null) {
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
			if (sharedPref != null) {
				SharedPreferences.Editor edit = sharedPref.edit();
				edit.putBoolean("ENABLE_ANALYTICS", enabled);
				// commit writes synchronously, unlike apply.
				edit.commit();
			}
		}
	}
	
	static boolean isTrackingEnabled() {
		return analyticsEnabled || adsEnabled;
	}
	
	static boolean isAnalyticsEnabled(Context context) {
		if (context != null) {
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
			if (sharedPref != null) {
				// Defaults to true when the key was never written, so analytics counts as on until
				// the user turns it off; a null context gives false.
				return sharedPref.getBoolean("ENABLE_ANALYTICS", true);
			}
		}
		return false;
	}

	static void startTrackingView(Activity activity, String pageView) {
		if (analyticsEnabled) {
			com.google.analytics.tracking.android.n.a().a(activity);
		}
		if (adsEnabled) {
			Analytics.getInstance().trackScreen(pageView);
		}
	}
	
	static void stopTracking(Activity activity) {
		if (analyticsEnabled) {
			com.google.analytics.tracking.android.n.a().b(activity);
		}
		if (adsEnabled) {
			Analytics.getInstance().trackDefault();
		}
	}
	
	/**
	 * Only the Google tracker gets the screen name here; the Analytics singleton receives it
	 * through startTrackingView.
	 */
	static void trackScreen(String pageView) {
		if (analyticsEnabled) {
			com.google.analytics.tracking.android.n.a();
			com.google.analytics.tracking.android.n.b().c(pageView);
		}
	}
	
	static void trackEvent(String category, String action) {
		// Each backend checks its own flag. The AdMob helpers below all go through here, so their
		// events carry no label.
		trackEventWithLabel(category, action, null);
		trackAdsEvent(category, action, null);
	}
	
	static void trackAdsEvent(String category, String action, String label) {
		if (adsEnabled) {
			Analytics.getInstance().trackEvent(category, action, label, null);
		}
	}
	
	static void trackEventWithLabel(String category, String action, String label) {
		if (analyticsEnabled) {
			com.google.analytics.tracking.android.n.a();
			com.google.analytics.tracking.android.n.b().a(category, action, label, null);
		}
	}
	
	static void trackAdMobClick() {
		trackEvent("AdMob", "Clicked");
	}
	
	static void trackAdMobReceived() {
		trackEvent("AdMob", "Received");
	}
	
	static void trackAdMobFailed() {
		trackEvent("AdMob", "Failed (Nothing Received)");
	}
}
