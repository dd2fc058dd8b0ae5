/*
 * Scrolls the given ScrollView to x 0 and the activity's trackInfoScrollY. The offset is read when
 * the runnable runs, not when it is built.
 */
package com.mivorio.dev220232.app214731;

import android.widget.ScrollView;

final class ScrollToPositionRunnable3 implements Runnable {
    final Audio21056 activity;
    final ScrollView scrollView;

        ScrollToPositionRunnable3(Audio21056 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
