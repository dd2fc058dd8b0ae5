/*
 * Turns a checkbox preference change into the tracker's app opt-out, inverting the value because
 * checked means enabled.
 */
package com.mivorio.dev220232.app214731;

import android.preference.Preference;

final class AnalyticsToggleListener implements Preference.OnPreferenceChangeListener {
    public final boolean onPreferenceChange(Preference preference, Object newValue)
    {
        boolean optOut = !((Boolean) newValue).booleanValue();
        Analytics.getInstance().setAppOptOut(optOut);
        // Returning true lets the preference keep the new value.
        return true;
    }
}
