/*
 * Robolectric tests for the about dialog, the analytics checkbox in the preferences screen, and
 * the title dropdown that switches soundboards. Each test builds a real activity and drives it
 * through clicks or action bar calls. Started intents and looper idling confirm what the app
 * launches.
 */
package com.mivorio.dev220232.app214731;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AboutPreferencesNavigationTest {

    @Test
    public void aboutDialogShowsTitleVersionAndNoticeAndLogoOpensSite() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlertDialog dialog = AboutDialogs.createAboutDialog(activity);
        dialog.show();
        assertEquals("About " + activity.getString(R.string.app_name), shadowOf(dialog).getTitle().toString());
        String versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        String versionLine = ((TextView) dialog.findViewById(R.id.app_version)).getText().toString();
        // Passes the full version line as the message, so a failure shows what the dialog printed.
        assertTrue(versionLine, versionLine.contains(versionName));
        View notice = dialog.findViewById(R.id.analytics_notice);
        // The notice is visible while analytics is at its enabled default.
        assertEquals(View.VISIBLE, notice.getVisibility());
        AnalyticsHelper.setAnalyticsEnabled(activity, false);
        // The dialog does not watch the setting by itself; updateAnalyticsNotice must be called to
        // hide the notice.
        AboutDialogs.updateAnalyticsNotice(dialog);
        assertEquals(View.GONE, notice.getVisibility());

        dialog.findViewById(R.id.mivorio_logo).performClick();
        // The logo click starts a view intent for the site, which is read back from the activity's
        // started intents.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://www.mivorio.com", started.getDataString());
    }

    @Test
    public void analyticsCheckboxStoresFlagAndOptsOutAndBack() {
        // A soundboard's onCreate starts tracking before its menu can open the preferences.
        AnalyticsHelper.startTracking(RuntimeEnvironment.getApplication());
        MivorioPreferencesActivity activity = Robolectric.buildActivity(MivorioPreferencesActivity.class).setup().get();
        CheckBoxPreference box = (CheckBoxPreference) activity.findPreference("ENABLE_ANALYTICS");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // A one-element array lets the anonymous listener write a result that the test can then
        // read.
        final boolean[] optOut = new boolean[1];
        OptOutListener reader = new OptOutListener() {
            @Override
            public void onOptOutChanged(boolean isOptedOut) {
                optOut[0] = isOptedOut;
            }
        };
        // The checkbox starts checked, matching a preference that defaults to true.
        assertTrue(box.isChecked());

        // The first click unchecks the box and writes false under ENABLE_ANALYTICS. The default
        // passed to getBoolean is true, so the false can only have come from the click.
        box.performClick(activity.getPreferenceScreen());
        assertFalse(prefs.getBoolean("ENABLE_ANALYTICS", true));
        // The listener is set again after each click, and the test expects it to report the
        // current opt-out state right away.
        Analytics.getInstance().setOptOutListener(reader);
        assertTrue(optOut[0]);

        // The second click turns the preference back on; this time the default of false proves the
        // stored value is true.
        box.performClick(activity.getPreferenceScreen());
        assertTrue(prefs.getBoolean("ENABLE_ANALYTICS", false));
        Analytics.getInstance().setOptOutListener(reader);
        assertFalse(optOut[0]);
    }

    @Test
    public void pickingATitleStartsThatSoundboardButNotTheCurrentOne() {
        SherlockActivity activity = ShareChooserTest.Host.start();
        ActionBar bar = activity.getSupportActionBar();
        // The dropdown is set up with 1 as the current soundboard's position.
        ActionBarHelper.setupTitleDropdown(bar, 1);
        ActionBarHelper.selectNavigationItem(bar, 1);
        // Idles the main looper so that any start posted by the selection runs before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // Picking the current position must not start anything.
        assertNull(shadowOf(activity).getNextStartedActivity());

        ActionBarHelper.selectNavigationItem(bar, 2);
        shadowOf(Looper.getMainLooper()).idle();
        String[] classes = activity.getResources().getStringArray(R.array.activity_classes);
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The expected class name is the package name plus "." plus entry 2 of activity_classes,
        // the position just picked.
        assertEquals(activity.getPackageName() + "." + classes[2], started.getComponent().getClassName());
    }
}
