/*
 * Builds two tables from enum ordinal to a switch case number from 1 to 3: three PlaylistStatus
 * error values and the three RepeatMode values; other ordinals stay 0.
 */
package com.mivorio.dev220232.app214731;

/**
 * Maps enum ordinals to switch case indices for the 
 * PlaylistStatus and RepeatMode enumerations.
 *  
 */
final class EnumSwitchMap2 {
	static final int[] CACHE_ERROR = new int[PlaylistStatus.values().length];

	static final int[] REPEAT_MODE;

	static {
		// Each store has its own guard, so a constant missing at run time raises NoSuchFieldError
		// and leaves only its slot at 0.
		try {
			CACHE_ERROR[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}

		try {
			CACHE_ERROR[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}

		try {
			CACHE_ERROR[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}

		REPEAT_MODE = new int[RepeatMode.values().length];

		try {
			REPEAT_MODE[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}

		try {
			REPEAT_MODE[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}

		try {
			REPEAT_MODE[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
	}
}
