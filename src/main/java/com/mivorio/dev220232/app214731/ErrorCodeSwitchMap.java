/*
 * Maps PlaylistStatus and RepeatMode constants to case numbers 1 to 3 by ordinal; constants not
 * listed keep 0.
 */
package com.mivorio.dev220232.app214731;

final class ErrorCodeSwitchMap {
	
	static final int[] playlistStatusSwitch = new int[PlaylistStatus.values().length];
	static final int[] repeatModeSwitch;
	
	static {
		// A NoSuchFieldError for a missing constant is swallowed, leaving that slot 0 instead of
		// failing class initialization.
		try {
			playlistStatusSwitch[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			playlistStatusSwitch[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			playlistStatusSwitch[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		// Sized from the enum at load time, so each ordinal has a slot.
		repeatModeSwitch = new int[RepeatMode.values().length];
		try {
			repeatModeSwitch[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			repeatModeSwitch[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			repeatModeSwitch[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
	}
	
}
