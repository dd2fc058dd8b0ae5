package com.mivorio.dev220232.app214731;

import android.app.Activity;

public class Audio21057Test extends SoundboardScreenTest {
    @Override
    protected Class<? extends Activity> screen() {
        return Audio21057.class;
    }

    @Override
    protected String[] listedTitles() {
        return new String[] { "Bell one", "Bell two", "Bell three" };
    }
}
