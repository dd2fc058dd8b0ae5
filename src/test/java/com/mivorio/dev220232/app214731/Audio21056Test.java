/*
 * Runs the shared soundboard screen checks on Audio21056, with the three titles its list should
 * show.
 */
package com.mivorio.dev220232.app214731;

import android.app.Activity;

public class Audio21056Test extends SoundboardScreenTest {
    @Override
    protected Class<? extends Activity> screen() {
        return Audio21056.class;
    }

    @Override
    protected String[] listedTitles() {
        return new String[] { "Horn one", "Horn two", "Horn three" };
    }
}
