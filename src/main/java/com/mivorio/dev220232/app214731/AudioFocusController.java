/*
 * Bridges an AudioService and the system AudioManager for music focus. request and abandon both
 * pass this same object as the focus listener, so one instance must be kept for the service's
 * whole life. Every focus change the system reports is handed unchanged to the service's
 * onAudioFocusChange.
 */
package com.mivorio.dev220232.app214731;

import android.content.Context;
import android.media.AudioManager;

/**
 * Asks the AudioManager for music focus on behalf of an AudioService and hands focus changes
 * back to it.
 */
final class AudioFocusController implements AudioManager.OnAudioFocusChangeListener {
    private final AudioService service;
    private final AudioManager audioManager;

    AudioFocusController(AudioService service) {
        this.service = service;
        this.audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * @param durationHint An AudioManager.AUDIOFOCUS_GAIN* value.
     * @return True when focus was granted.
     */
    boolean request(int durationHint) {
        // Only AUDIOFOCUS_REQUEST_GRANTED counts, so a refused request returns false and the
        // caller keeps its previous focus state.
        return audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, durationHint) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    void abandon() {
        audioManager.abandonAudioFocus(this);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        service.onAudioFocusChange(focusChange);
    }
}
