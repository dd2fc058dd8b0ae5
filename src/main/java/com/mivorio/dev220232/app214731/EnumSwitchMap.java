/*
 * Maps PlaylistStatus and RepeatMode ordinals to switch case numbers 1 to 3. Any ordinal not
 * listed keeps 0, which matches no case.
 */
package com.mivorio.dev220232.app214731;

final class EnumSwitchMap {
    static final int[] cacheStateSwitch = new int[PlaylistStatus.values().length];
    static final int[] repeatModeSwitch;

    static {
        try {
            // Each entry is guarded by NoSuchFieldError, so a constant missing at run time leaves
            // its slot at 0 instead of failing class initialization.
            cacheStateSwitch[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            cacheStateSwitch[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            cacheStateSwitch[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // Sized from values(), so every ordinal has a slot.
        repeatModeSwitch = new int[RepeatMode.values().length];
        try {
            repeatModeSwitch[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            repeatModeSwitch[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            repeatModeSwitch[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
