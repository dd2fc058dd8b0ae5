/*
 * Keeps a Runnable given at construction for an activity's playlist views.
 */
package com.mivorio.dev220232.app214731;

/**
 * Holds the callback an activity hands to its playlist views.
 */
final class PlaylistCallbackHolder {
	private final Runnable callback;

	PlaylistCallbackHolder(Runnable callback) {
		this.callback = callback;
	}
}
