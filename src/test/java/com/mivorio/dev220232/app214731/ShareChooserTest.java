/*
 * Hosts the chooser view of a ShareActionProvider in a themed Sherlock activity, with three fake
 * text/plain targets. It checks that the overflow lists the targets and that a pick starts the
 * right one and becomes the default. It also checks that a long press then pick only changes the
 * default, and that choices reach share_history.xml so that a later provider reads them back.
 * Every provider uses the same history file, so the order of picks within a test decides later
 * listings.
 */
package com.mivorio.dev220232.app214731;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;

import com.actionbarsherlock.app.SherlockActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ShareChooserTest {
    /**
     * Every fake target lives under this package. listed() strips it back off.
     */
    private static final String PKG = "org.example.share";
    private Host activity;

    /** A Sherlock screen in the app's theme that hosts the chooser. */
    public static class Host extends SherlockActivity {
        static Host start() {
            ActivityController<Host> controller = Robolectric.buildActivity(Host.class);
            // The theme must be set before setup() runs onCreate, or the window is built without
            // it.
            controller.get().setTheme(R.style.AppTheme);
            return controller.setup().get();
        }
    }

    @Before
    public void registerShareTargets() throws Exception {
        // @Before runs for each test, so each test gets a new activity with no share choices yet.
        activity = Host.start();
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        for (String name : new String[] {"Mail", "Chat", "Notes"}) {
            ComponentName component = new ComponentName(PKG, PKG + "." + name);
            packageManager.addActivityIfNotPresent(component);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            // ACTION_SEND with text/plain and the DEFAULT category lets the share intent resolve
            // to each target, since implicit activity resolution needs DEFAULT.
            filter.addDataType("text/plain");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            packageManager.addIntentFilterForActivity(component, filter);
        }
    }

    private ActivityChooserView openChooser() {
        return openChooser(provider());
    }

    /** A screen's share provider, as its options menu sets it up. */
    private ShareActionProvider provider() {
        // The menu inflater builds the provider with the action bar's themed context.
        ShareActionProvider provider = new ShareActionProvider(activity.getSupportActionBar().getThemedContext());
        // Every provider names the same file, so choices made through one are visible to the next.
        provider.setShareHistoryFileName("share_history.xml");
        provider.setShareIntent(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Now playing: Tone"));
        return provider;
    }

    private ActivityChooserView openChooser(ShareActionProvider provider) {
        // Each call builds a new view. Setting it as the content attaches it, so clicks and its
        // popup work.
        ActivityChooserView view = (ActivityChooserView) provider.onCreateActionView();
        activity.setContentView(view);
        return view;
    }

    /** The short names of the activities the open popup lists. */
    private static List<String> listed(ActivityChooserView view) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < view.adapter.getCount(); i++) {
            // Drops "org.example.share." from the class name, leaving for example "Notes".
            names.add(((ResolveInfo) view.adapter.getItem(i)).activityInfo.name.substring(PKG.length() + 1));
        }
        return names;
    }

    private static void pick(ActivityChooserView view, String name) {
        int position = listed(view).indexOf(name);
        // The list reports the click at the position the name holds in the adapter.
        view.listPopupWindow.getListView().performItemClick(null, position, position);
    }

    private void assertStarted(String name) {
        // Consumes the started intent, so consecutive checks see consecutive starts.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PKG + "." + name, started.getComponent().getClassName());
        assertEquals("Now playing: Tone", started.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void chooserListsTargetsMostChosenFirstAndKeepsHistory() {
        ActivityChooserView view = openChooser();
        view.expandActivityOverflowButton.performClick();
        List<String> all = listed(view);
        Collections.sort(all);
        // Before any choice all three are listed. Sorting removes any dependence on their order.
        assertEquals(Arrays.asList("Chat", "Mail", "Notes"), all);
        pick(view, "Notes");
        assertStarted("Notes");

        // Notes is now the default button; a tap starts it again.
        view.defaultActivityButton.performClick();
        assertStarted("Notes");
        view.expandActivityOverflowButton.performClick();
        all = listed(view);
        Collections.sort(all);
        // The default target is left out of the overflow list.
        assertEquals(Arrays.asList("Chat", "Mail"), all);
        pick(view, "Chat");
        assertStarted("Chat");

        // A new provider on the same file reads the history back.
        ActivityChooserView again = openChooser();
        // A long press lists every target, the default included, by how often it was chosen. Notes
        // was chosen twice, Chat once and Mail never.
        again.defaultActivityButton.performLongClick();
        assertEquals(Arrays.asList("Notes", "Chat", "Mail"), listed(again));
    }

    @Test
    public void longPressThenPickMakesThatTargetTheDefault() {
        ActivityChooserView view = openChooser();
        view.expandActivityOverflowButton.performClick();
        pick(view, "Mail");
        assertStarted("Mail");

        view.defaultActivityButton.performLongClick();
        // The long-press list puts the current default first.
        assertEquals("Mail", listed(view).get(0));
        pick(view, "Notes");
        // A pick from the long-press list only makes that target the default; nothing is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(PKG + ".Notes", view.adapter.getDefaultActivity().activityInfo.name);
        view.defaultActivityButton.performClick();
        assertStarted("Notes");
    }

    @Test
    public void choicesOnTwoScreensAreAllKeptInTheHistoryFile() throws Exception {
        ShareActionProvider first = provider();
        ShareActionProvider second = provider();
        // Each provider gets its own view, and the second view replaces the first as content.
        ActivityChooserView view = openChooser(first);
        view.expandActivityOverflowButton.performClick();
        pick(view, "Notes");
        assertStarted("Notes");

        view = openChooser(second);
        view.expandActivityOverflowButton.performClick();
        pick(view, "Chat");
        assertStarted("Chat");
        view.defaultActivityButton.performClick();
        assertStarted("Chat");

        // The history file is read from the app's private files.
        try (InputStream in = activity.openFileInput("share_history.xml")) {
            String history = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(history.contains(PKG + ".Notes") && history.contains(PKG + ".Chat"));
        }
        ActivityChooserView third = openChooser();
        third.defaultActivityButton.performLongClick();
        // Chat counts twice (a pick and a default tap) and Notes once, so Chat leads. Choices from
        // both screens are merged in the file rather than one overwriting the other.
        assertEquals(Arrays.asList("Chat", "Notes", "Mail"), listed(third));
    }
}
