package com.mivorio.dev220232.app214731;

import android.app.Activity;

public class Audio20837Test extends SoundboardScreenTest {
    @Override
    protected Class<? extends Activity> screen() {
        return Audio20837.class;
    }

    @Override
    protected String[] listedTitles() {
        return new String[] { "Low beep", "Middle beep", "High beep" };
    }
}
