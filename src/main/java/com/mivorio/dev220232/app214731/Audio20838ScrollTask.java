/*
 * Scrolls the given view to trackInfoScrollY with x at 0; the offset is read when run, so the
 * latest stored value is used.
 */
package com.mivorio.dev220232.app214731;

import android.widget.ScrollView;

final class Audio20838ScrollTask implements Runnable {
		
	final Audio20838 audio;
	final ScrollView  scrollView;
	
	Audio20838ScrollTask(final Audio20838 audio, final ScrollView scrollView) {
		this.audio      = audio;
		this.scrollView = scrollView;
	}
	
	@Override
	public final void run() {
		this.scrollView.scrollTo(0, audio.trackInfoScrollY);
	}
	
};
