/*
 * Owns one MediaPlayer set to the music stream and registers itself for its prepared, completion
 * and error callbacks. Callers set a data source and then call prepare, which prepares
 * asynchronously. onPrepared marks the player prepared before telling the service. Seeking is
 * reported as supported only after that point and only for content that is not live. release ends
 * use of the MediaPlayer.
 */
package com.mivorio.dev220232.app214731;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Wraps the MediaPlayer of one track for AudioService. The sound starts as soon as it is
 * prepared, then the service's onPrepared runs; completion and errors go back to the service.
 */
final class AudioPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private final AudioService service;
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * A live stream has no length, so it cannot seek.
     */
    private final boolean liveStream;
    /**
     * Set once onPrepared runs and never cleared; supports depends on it.
     */
    private boolean prepared;

    AudioPlayer(AudioService service, boolean liveStream) {
        this.service = service;
        this.liveStream = liveStream;
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
    }

    void setDataSource(AssetFileDescriptor descriptor) throws IOException {
        // Passes the offset and length so only the asset's slice of the shared file descriptor is
        // played.
        mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
    }

    /**
     * @param path A file path, a file:// URI or an http(s) URL.
     */
    void setDataSource(String path) throws IOException {
        mediaPlayer.setDataSource(path);
    }

    void prepare() {
        mediaPlayer.prepareAsync();
    }

    boolean supports(MediaAction action) {
        // SEEK_TO is the only action that can be supported, and only after preparation and for
        // content that is not live.
        return action == MediaAction.SEEK_TO && prepared && !liveStream;
    }

    void seek(int milliseconds) {
        mediaPlayer.seekTo(milliseconds);
    }

    void start() {
        mediaPlayer.start();
    }

    void pause() {
        mediaPlayer.pause();
    }

    void setVolume(float volume) {
        mediaPlayer.setVolume(volume, volume);
    }

    int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    void release() {
        mediaPlayer.release();
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        prepared = true;
        player.start();
        service.onPrepared(player);
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        service.onTrackEnded();
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        service.onPlayerError("Unable to play " + service.getCurrentTrackName() + " (error " + what + ")");
        // Returning true marks the error as handled, so the MediaPlayer does not also call
        // onCompletion.
        return true;
    }
}
