/*
 * Adapts the shared AudioService playback to short soundboard clips: it supplies its own action
 * strings, leaves the load, track, progress, completion and reset hooks empty, and sends each
 * start intent to the matching base method. Pressing play while a clip is already playing seeks
 * back to the start first. Focus is requested as transient with ducking. A prepared player sets
 * the state to Playing and updates the notification before onPlaybackStarted runs.
 */
package com.mivorio.dev220232.app214731;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService {

    @Override
    final int getServiceType() {
        return 1;
    }

    @Override
    final int getStopType() {
        // A standard Service flag: when foreground ends, the notification stays on screen,
        // detached from the service.
        return STOP_FOREGROUND_DETACH;
    }

    @Override
    public final String getPlayAction() {
        return "com.mivorio.dev220232.app214731.soundboard.action.PLAY";
    }

    @Override
    public final String getPauseAction() {
        return "com.mivorio.dev220232.app214731.soundboard.action.PAUSE";
    }

    @Override
    public final String getStopAction() {
        return "com.mivorio.dev220232.app214731.soundboard.action.STOP";
    }

    @Override
    public final String getSkipAction() {
        return "com.mivorio.dev220232.app214731.soundboard.action.SKIP";
    }

    @Override
    public final String getRewindAction() {
        return "com.mivorio.dev220232.app214731.soundboard.action.REWIND";
    }

    /**
     * The load, track, progress, completion and reset hooks are left empty, so these events do no
     * extra work here.
     */
    @Override
    protected final void onLoadStarted() {
    }

    @Override
    protected final void onLoadFinished() {
    }

    @Override
    protected final void notifyTrack(String trackName) {
    }

    @Override
    protected final void notifyTrackProgress(String trackName, long time) {
    }

    @Override
    protected final void onTrackComplete() {
    }

    @Override
    protected final void onReset() {
    }

    @Override
    final void play(Intent playIntent) {
        // Seeking to 0 before the base play makes a repeat press restart the clip, but only if the
        // player supports SEEK_TO.
        if(state == PlaybackState.Playing && player != null && player.supports(MediaAction.SEEK_TO)) {
            player.seek(0);
        }
        super.play(playIntent);
    }

    @Override
    final void requestAudioFocus() {
        // Returning early stops repeated plays from asking for focus again, and a missing
        // controller means focus is never held.
        if (audioFocus == AudioFocusState.Focused || focusController == null)
            return;

        // transient focus that allows other audio to duck
        if (focusController.request(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK))
            audioFocus = AudioFocusState.Focused;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new WeakBinder(this);
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        setPlaybackState(PlaybackState.Playing);
        updateNotification(getCurrentTrackName() + " (playing)");
        onPlaybackStarted();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        String intentAction = intent.getAction();
        if (intentAction.equals(getPlayAction())) {
            play(intent);
        } else if (intentAction.equals(getPauseAction())) {
            pause();
        } else if (intentAction.equals(getSkipAction())) {
            skip();
        } else if (intentAction.equals(getStopAction())) {
            stop();
        } else if (intentAction.equals(getRewindAction())) {
            rewind();
        } else if (intentAction.equals("com.mivorio.dev220232.app214731.soundboard.action.URL")) {
            handleUrl(intent);
        }

        // The system will not recreate the service after killing it unless intents are still
        // pending.
        return START_NOT_STICKY;
    }
}
