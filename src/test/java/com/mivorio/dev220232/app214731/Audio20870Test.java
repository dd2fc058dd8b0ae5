/*
 * Runs the shared soundboard screen checks on Audio20870, with the three titles its list should
 * show.
 */
package com.mivorio.dev220232.app214731;

import android.app.Activity;

public class Audio20870Test extends SoundboardScreenTest {
    @Override
    protected Class<? extends Activity> screen() {
        return Audio20870.class;
    }

    @Override
    protected String[] listedTitles() {
        return new String[] { "Buzz one", "Buzz two", "Buzz three" };
    }
}
