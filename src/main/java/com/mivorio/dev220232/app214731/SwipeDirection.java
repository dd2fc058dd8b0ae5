/*
 * Lists three swipe directions; AdDisplay always passes NONE to the ad provider.
 */
package com.mivorio.dev220232.app214731;

public enum SwipeDirection {
    NONE,
    DOWN,
    UP
}
