/*
 * Runs the shared soundboard screen checks on Audio20872, with the three titles its list should
 * show.
 */
package com.mivorio.dev220232.app214731;

import android.app.Activity;

public class Audio20872Test extends SoundboardScreenTest {
    @Override
    protected Class<? extends Activity> screen() {
        return Audio20872.class;
    }

    @Override
    protected String[] listedTitles() {
        return new String[] { "Ping one", "Ping two", "Ping three" };
    }
}
