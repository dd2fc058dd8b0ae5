/*
 * Set by AudioService when it requests focus and whenever the system reports a focus change.
 */
package com.mivorio.dev220232.app214731;

/**
 * Audio focus held by an AudioService: all of it, none, or none while others may play on if
 * this one ducks.
 */
public enum AudioFocusState {
    Focused,
    NoFocusNoDuck,
    NoFocusCanDuck
}
