package com.mivorio.dev220232.app214731;

/**
 * Why a playlist moves to its next track: the user asked for it, or the current track ended.
 */
public enum AdvanceReason {
	MANUAL,
	AUTOMATIC
}
