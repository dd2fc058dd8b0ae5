/*
 * Scrolls the track info view to the vertical offset stored in the activity's trackInfoScrollY,
 * with the horizontal offset fixed at zero.
 */
package com.mivorio.dev220232.app214731;

import android.widget.ScrollView;

final class ScrollToPositionRunnable4 implements Runnable 
{
	final Audio21058 audio;
	
	final ScrollView scrollView;
	
	ScrollToPositionRunnable4(Audio21058 audio, ScrollView scrollView) {
		this.audio = audio;
		this.scrollView = scrollView;
	}

	@Override
	public void run() {
		scrollView.scrollTo(0, audio.trackInfoScrollY);
	}
}
