/*
 * Five states: waiting, running, and three end states for success, cancellation and failure.
 */
package com.mivorio.dev220232.app214731;

/**
 * The state of a piece of background work such as loading, saving or expanding a playlist.
 */
public enum TaskState {
	PENDING,
	RUNNING,
	FINISHED,
	CANCELLED,
	FAILED
}
