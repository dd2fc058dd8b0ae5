/*
 * Runnable that scrolls the Audio20872 track info view back to the saved vertical offset, keeping
 * the horizontal offset at 0.
 */
package com.mivorio.dev220232.app214731;

import android.widget.ScrollView;

final class ScrollToPositionRunnable2 implements Runnable {
    final Audio20872 audio;
    final ScrollView scrollView;

    ScrollToPositionRunnable2(Audio20872 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // trackInfoScrollY is read at run time, so it picks up any change made after this runnable
        // was posted.
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
