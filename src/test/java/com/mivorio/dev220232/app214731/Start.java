/*
 * Runs the app's launcher screen inside Robolectric as a manual starting point, printing what it
 * shows instead of asserting anything. The launcher activity is found through the package manager,
 * built and set up, and then the host is pumped so any service it started gets its commands. The
 * screen title comes from R.array.activity_titles at the action bar's selected navigation index,
 * and the rows come from the list adapter as AudioItems. With -Drow=N it clicks that row, pumps
 * again, and prints the service state and the track_title text.
 */
package com.mivorio.dev220232.app214731;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the program: `mvn -q test -Dtest=Start` (add `-Drow=N` to tap row N). ServiceHost does the
 * host's part; the manifest's MAIN/LAUNCHER activity is launched and its title, navigation titles
 * and rows are printed; a tapped row prints the player's state and the status text.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        ServiceHost host = ServiceHost.install();
        // The host plays every sound as a one-second one.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        String name = app.getPackageManager().resolveActivity(launch, 0).activityInfo.name;
        // The cast fails if the launcher activity is not a SherlockListActivity.
        SherlockListActivity screen = (SherlockListActivity) Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launch).setup().get();
        host.pump();

        String[] titles = screen.getResources().getStringArray(R.array.activity_titles);
        // The selected navigation index must fall inside the titles array.
        System.out.println("Screen: " + titles[screen.getSupportActionBar().getSelectedNavigationIndex()]);
        System.out.println("Navigation: " + String.join(" | ", titles));
        ListAdapter rows = screen.getListAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            System.out.println("Row " + i + ": " + ((AudioItem) rows.getItem(i)).getTitle());
        }

        String row = System.getProperty("row");
        // An empty -Drow= is treated as if no row was given.
        if (row != null && row.length() > 0) {
            // A non-numeric value throws NumberFormatException, and the position must be a valid
            // row for getItemId.
            int position = Integer.parseInt(row);
            ListView list = screen.getListView();
            list.performItemClick(null, position, rows.getItemId(position));
            host.pump();
            System.out.println("Tapped row " + position + ": player " + host.service(SoundboardService.class).state
                    + ", status \"" + ((TextView) screen.findViewById(R.id.track_title)).getText() + "\"");
        }
    }
}
