/*
 * Three choices: no repeat, repeat the current track, or repeat the whole list.
 */
package com.mivorio.dev220232.app214731;

/**
 * How a playlist repeats. The name is stored in the preferences under REPEAT_MODE.
 */
public enum RepeatMode {
	OFF,
	ONE_TRACK,
	ALL_TRACKS
}
