/*
 * Lists the states a playlist manager passes through while loading, expanding and saving, together
 * with each step's outcomes.
 */
package com.mivorio.dev220232.app214731;

/**
 * The state of a playlist manager. The names are stored in the preferences and read back with
 * valueOf, so they must not change.
 */
public enum PlaylistStatus {
	UNKNOWN,
	LOADING,
	FRESH,
	STALE,
	NOT_FOUND,
	ERROR_LOADING,
	CANCELLED_LOADING,
	EXPANDING,
	EXPANDED,
	ERROR_EXPANDING,
	CANCELLED_EXPANDING,
	SAVING,
	SAVED,
	ERROR_SAVING
}
