/*
 * Writes the inverse of the opt-out state to the ENABLE_ANALYTICS preference and shows the same
 * value on a settings checkbox, so the stored value and the visible state agree.
 */
package com.mivorio.dev220232.app214731;

import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;

final class AnalyticsPrefSaver implements OptOutListener {
    final SharedPreferences prefs;
    final CheckBoxPreference checkBox;
    AnalyticsPrefSaver(SharedPreferences preferences, CheckBoxPreference preference)
    {
        this.prefs = preferences;
        this.checkBox = preference;
    }

    public final void onOptOutChanged(boolean optOut)
    {
        SharedPreferences.Editor editor = this.prefs.edit();
        boolean enabled = !optOut;
        editor.putBoolean("ENABLE_ANALYTICS", enabled);
        // commit writes the change synchronously before the checkbox is updated.
        editor.commit();
        this.checkBox.setChecked(enabled);
    }
}
