/*
 * Two orders: list order or shuffled.
 */
package com.mivorio.dev220232.app214731;

/**
 * The order in which a playlist plays its tracks.
 */
public enum ShuffleMode {
	SEQUENTIAL,
	SHUFFLE
}
