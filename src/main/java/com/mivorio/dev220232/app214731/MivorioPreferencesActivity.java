/*
 * Shows the preferences screen by letting AnalyticsHelper add its preference to this activity once
 * the base class has been created.
 */
package com.mivorio.dev220232.app214731;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

/**
 * The preferences screen: the analytics checkbox.
 */
public class MivorioPreferencesActivity extends SherlockPreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsHelper.addAnalyticsPreference(this);
    }
}
