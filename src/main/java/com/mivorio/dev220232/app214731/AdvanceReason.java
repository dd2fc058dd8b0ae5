/*
 * Lists only MANUAL, the reason Audio20837 passes to moveToNext.
 */
package com.mivorio.dev220232.app214731;

/**
 * Why a playlist moves to its next track.
 */
public enum AdvanceReason {
	MANUAL
}
