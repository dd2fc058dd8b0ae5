/*
 * Runs the playback state machine for a playlist. play, skip, rewind and handleUrl pick an item,
 * request focus and call load, which replaces the AudioPlayer and moves to Preparing. The player's
 * onPrepared then moves to Playing and shows the foreground notification, and its completion runs
 * onTrackEnded, which repeats, advances or stops. Every state change goes through setPlaybackState
 * so receivers hear of it. A playlist must be set, and applyPlaylist called, before play or skip
 * have anything to do.
 */
package com.mivorio.dev220232.app214731;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;

import java.io.IOException;

/**
 * Plays the tracks of the playlist it holds, one MediaPlayer (AudioPlayer) per track. Subclasses
 * name the actions they answer and dispatch them in onStartCommand. The state is broadcast as
 * broadcast.STATE_CHANGED, a track that cannot play as broadcast.ERROR, and a playing track
 * keeps an ongoing notification.
 */
public abstract class AudioService extends Service implements MediaPlayer.OnPreparedListener, MetadataListener {
    private static final String TAG = "AudioService";
    /**
     * One id is shared by the foreground notification and the ordinary one, so either replaces the
     * other and one cancel removes both.
     */
    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "playback";

    /**
     * Within this class only setPlaybackState writes it, so every change is broadcast.
     */
    PlaybackState state = PlaybackState.Stopped;
    /**
     * The player of the current track; null when nothing is loaded.
     */
    AudioPlayer player;
    /**
     * Starts without focus; requestAudioFocus, onAudioFocusChange and stop change it.
     */
    AudioFocusState audioFocus = AudioFocusState.NoFocusNoDuck;
    AudioFocusController focusController;

    private Playlist playlist;
    private AudioItem currentItem;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    /**
     * False plays only the chosen track; applyPlaylist sets it again.
     */
    private boolean autoAdvance = true;
    private boolean debugEnabled;
    private int playerType;
    /**
     * The stream title (or name) a live stream announced; empty for other tracks.
     */
    private String streamTitle = "";
    private IcyMetadataTask metadataTask;

    abstract int getServiceType();

    abstract int getStopType();

    public abstract String getPlayAction();

    public abstract String getPauseAction();

    public abstract String getStopAction();

    public abstract String getSkipAction();

    public abstract String getRewindAction();

    protected abstract void onLoadStarted();

    protected abstract void onLoadFinished();

    protected abstract void notifyTrack(String trackName);

    protected abstract void notifyTrackProgress(String trackName, long time);

    protected abstract void onTrackComplete();

    protected abstract void onReset();

    @Override
    public void onCreate() {
        super.onCreate();
        focusController = new AudioFocusController(this);
        playerType = getServiceType();
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        focusController.abandon();
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        super.onDestroy();
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Takes over the repeat and shuffle modes of the playlist just set and lets playback go on
     * to the next track again.
     */
    public void applyPlaylist() {
        autoAdvance = true;
        // With no playlist the current modes are kept, but auto-advance is still turned back on.
        if (playlist != null) {
            repeatMode = playlist.getRepeatMode();
            shuffleMode = playlist.getShuffleMode();
        }
    }

    public void setAutoAdvance(boolean autoAdvance) {
        this.autoAdvance = autoAdvance;
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
    }

    public ShuffleMode getShuffleMode() {
        return shuffleMode;
    }

    public void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    /**
     * The PLAYER_TYPE the last play intent carried; getServiceType() until then.
     */
    public int getPlayerType() {
        return playerType;
    }

    public boolean isPlaying() {
        return state == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    /**
     * True when the current track comes from a remote URL rather than an asset or a local file.
     */
    public boolean isStreaming() {
        return currentItem != null && !currentItem.getTrackType().isLocal();
    }

    /**
     * @return The position in the current track in milliseconds, or -1 if none is loaded.
     */
    public int getCurrentPosition() {
        // Preparing and Stopped give -1 even while a player exists.
        if (player != null && (state == PlaybackState.Playing || state == PlaybackState.Paused))
            return player.getCurrentPosition();
        return -1;
    }

    /**
     * The title a live stream announced, else the current track's name; R.string.no_track when
     * nothing is playing or paused.
     */
    public String getNowPlayingText() {
        if (currentItem == null || state == PlaybackState.Stopped)
            return getString(R.string.no_track);
        if (streamTitle.length() > 0)
            return streamTitle;
        return getCurrentTrackName();
    }

    String getCurrentTrackName() {
        if (currentItem == null)
            return "";
        String title = currentItem.getTitle();
        // Falls back to the uri when the title is null or empty; a URL opened by handleUrl has the
        // URL as both.
        return (title != null && title.length() > 0) ? title : currentItem.getUri();
    }

    /**
     * Plays the track at the TRACK_INDEX extra (default: the playlist's current index). A track
     * that is already loaded is not loaded again: a paused one resumes, a playing one goes on.
     */
    void play(Intent playIntent) {
        // Read before the playlist check, so even an intent that plays nothing updates the type
        // sent in later broadcasts.
        playerType = playIntent.getIntExtra("com.mivorio.dev220232.app214731.extra.PLAYER_TYPE", playerType);
        if (playlist == null)
            return;
        int index = playIntent.getIntExtra("com.mivorio.dev220232.app214731.extra.TRACK_INDEX", playlist.getCurrentIndex());
        AudioItem item = playlist.getItem(index);
        if (item == null)
            return;
        requestAudioFocus();
        // Same item, a player present and not Stopped means no reload. A track still Preparing
        // also returns here and is left to finish preparing.
        if (player != null && state != PlaybackState.Stopped && AudioItem.isSame(item, currentItem)) {
            if (state == PlaybackState.Paused) {
                // Resuming gets the same reaction as a track that has just started.
                player.start();
                // onPrepared gets null because no MediaPlayer callback is involved, so subclasses
                // that override it must accept null.
                onPrepared(null);
            }
            return;
        }
        // The index is stored before load so that nextIndex steps from the track now playing.
        playlist.setCurrentIndex(index);
        load(item);
    }

    void requestAudioFocus() {
        // audioFocus is raised only here; a refused request leaves the previous value unchanged.
        if (focusController != null && focusController.request(AudioManager.AUDIOFOCUS_GAIN))
            audioFocus = AudioFocusState.Focused;
    }

    void pause() {
        // Only a playing track is paused; a call in any other state returns at once.
        if (state != PlaybackState.Playing)
            return;
        player.pause();
        setPlaybackState(PlaybackState.Paused);
        // The position is read after pausing, so the reported time is where playback stopped.
        notifyTrackProgress(getCurrentTrackName(), player.getCurrentPosition());
        // getStopType decides whether the notification is removed. The "(paused)" one below is
        // then posted as an ordinary notification, because the state is no longer Playing.
        stopForeground(getStopType());
        updateNotification(getCurrentTrackName() + " (paused)");
    }

    void stop() {
        // The player and metadata task are released before the Stopped broadcast goes out.
        releasePlayer();
        setPlaybackState(PlaybackState.Stopped);
        stopForeground(true);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        if (focusController != null)
            focusController.abandon();
        audioFocus = AudioFocusState.NoFocusNoDuck;
    }

    /**
     * Drops the player and the current track.
     */
    public void cancelPlayback() {
        stop();
        // Cleared after stop so getNowPlayingText and isStreaming see no track.
        currentItem = null;
        onReset();
    }

    /**
     * Plays the next track; after the last one only ALL_TRACKS goes on, with the first.
     */
    void skip() {
        // nextIndex returns -1 past the end without ALL_TRACKS, and playIndex then does nothing,
        // so the current track keeps its state.
        playIndex(nextIndex(1));
    }

    /**
     * Plays the previous track; before the first one only ALL_TRACKS goes on, with the last.
     */
    void rewind() {
        playIndex(nextIndex(-1));
    }

    /**
     * Plays the URL in the intent's data as a single track.
     */
    void handleUrl(Intent intent) {
        String url = intent.getDataString();
        if (url == null)
            return;
        requestAudioFocus();
        // The URL serves as both uri and title. The REMOTE type makes load pass it straight to the
        // player, and the playlist index is left as it is.
        load(new AudioItem(url, url, "", TrackType.REMOTE));
    }

    /**
     * Every state goes out with the current PLAYER_TYPE, so receivers can tell which kind of
     * player sent it.
     */
    void setPlaybackState(PlaybackState state) {
        this.state = state;
        if (debugEnabled)
            Log.d(TAG, "state " + state.name());
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev220232.app214731.broadcast.STATE_CHANGED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev220232.app214731.extra.STATE", state.name());
        intent.putExtra("com.mivorio.dev220232.app214731.extra.PLAYER_TYPE", playerType);
        sendBroadcast(intent);
    }

    /**
     * Shows text in the service's notification: ongoing and in the foreground while playing.
     */
    void updateNotification(String text) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // Android 8.0 and later require a channel; creating an existing channel again does not
        // duplicate it.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        Notification notification = builder.setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(text)
                .setOngoing(state == PlaybackState.Playing)
                .build();
        // The service goes foreground only while Playing; other states post the same id as an
        // ordinary notification.
        if (state == PlaybackState.Playing)
            startForeground(NOTIFICATION_ID, notification);
        else
            manager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * Runs once a track has started playing.
     */
    void onPlaybackStarted() {
        onLoadFinished();
        notifyTrack(getCurrentTrackName());
    }

    /**
     * The default reaction to a started track; subclasses override it.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Playing must be set before updateNotification so that the notification is ongoing and
        // the service goes foreground.
        setPlaybackState(PlaybackState.Playing);
        updateNotification(getCurrentTrackName() + " (playing)");
        onPlaybackStarted();
    }

    /**
     * A live stream's metadata: its title, or its name when it announced no title.
     */
    @Override
    public void onMetadata(String streamTitle, String streamName) {
        // A title of length zero falls back to the stream name. The broadcast carries no text, so
        // receivers must call getNowPlayingText.
        this.streamTitle = streamTitle.length() > 0 ? streamTitle : streamName;
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev220232.app214731.broadcast.NOW_PLAYING_TEXT_CHANGED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
    }

    /**
     * ONE_TRACK plays the track again; otherwise, unless auto-advance is off, the next track
     * follows as skip would play it. Else playback stops.
     */
    void onTrackEnded() {
        onTrackComplete();
        // ONE_TRACK reloads the same item with a fresh player instead of seeking back.
        if (repeatMode == RepeatMode.ONE_TRACK && currentItem != null) {
            load(currentItem);
        } else if (autoAdvance && nextIndex(1) != -1) {
            skip();
        } else {
            stop();
        }
    }

    void onPlayerError(String message) {
        // Stopping first means STATE_CHANGED with Stopped is sent before the ERROR broadcast.
        stop();
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev220232.app214731.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev220232.app214731.extra.ERROR_MESSAGE", message);
        sendBroadcast(intent);
    }

    void onAudioFocusChange(int focusChange) {
        // A gain restores full volume after ducking but does not resume a track that a loss
        // paused.
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            audioFocus = AudioFocusState.Focused;
            if (player != null)
                player.setVolume(1.0f);
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            // Ducking lowers the volume to 0.2 of full and keeps playing.
            audioFocus = AudioFocusState.NoFocusCanDuck;
            if (player != null)
                player.setVolume(0.2f);
        } else {
            // Any other change, transient or permanent loss, pauses a playing track.
            audioFocus = AudioFocusState.NoFocusNoDuck;
            pause();
        }
    }

    /**
     * @return The playlist index step tracks away from the current one, wrapped under
     *         ALL_TRACKS; -1 when there is none.
     */
    private int nextIndex(int step) {
        // No playlist or an empty one gives -1, which also keeps the modulo below from dividing by
        // zero.
        if (playlist == null || playlist.size() == 0)
            return -1;
        int index = playlist.getCurrentIndex() + step;
        if (repeatMode == RepeatMode.ALL_TRACKS)
            index = (index + playlist.size()) % playlist.size();
        // Without ALL_TRACKS an index past either end is rejected, not wrapped.
        return playlist.isValidIndex(index) ? index : -1;
    }

    private void playIndex(int index) {
        if (index == -1)
            return;
        requestAudioFocus();
        playlist.setCurrentIndex(index);
        load(playlist.getItem(index));
    }

    /**
     * Opens a bundled asset as folder + "/" + uri, anything else (a file or a URL) by its uri,
     * and prepares it; onPrepared follows. A live stream also has its metadata fetched.
     */
    private void load(AudioItem item) {
        // The previous player and metadata task are dropped first, so two players never play at
        // once.
        releasePlayer();
        currentItem = item;
        // Cleared so the previous stream's title is not shown for the new track.
        streamTitle = "";
        boolean liveStream = item.getTrackType().isLiveStream();
        player = new AudioPlayer(this, liveStream);
        // Preparing is broadcast before the data source is set, so a failure below is seen as
        // Preparing followed by Stopped.
        setPlaybackState(PlaybackState.Preparing);
        onLoadStarted();
        try {
            if (item.isAsset()) {
                // Asset uris are relative to the playlist folder, so asset items need a playlist.
                // For example, uri a.mp3 in folder music opens music/a.mp3.
                AssetFileDescriptor descriptor = getAssets().openFd(playlist.getFolder() + "/" + item.getUri());
                player.setDataSource(descriptor);
                // MediaPlayer permits closing the descriptor as soon as setDataSource returns.
                descriptor.close();
            } else {
                player.setDataSource(item.getUri());
            }
            player.prepare();
        } catch (IOException e) {
            onPlayerError("Unable to play " + getCurrentTrackName() + ": " + e.getMessage());
            return;
        } catch (IllegalArgumentException e) {
            onPlayerError("Unable to play " + getCurrentTrackName() + ": " + e.getMessage());
            return;
        } catch (IllegalStateException e) {
            onPlayerError("Unable to play " + getCurrentTrackName() + ": " + e.getMessage());
            return;
        }
        if (liveStream) {
            // The task reports back to this service's onMetadata, which the service implements as
            // MetadataListener.
            metadataTask = new IcyMetadataTask(this, 10000L);
            metadataTask.execute(item.getUri());
        }
    }

    private void releasePlayer() {
        if (metadataTask != null) {
            // Dropping the reference lets the next load start a fresh task.
            metadataTask.cancel(true);
            metadataTask = null;
        }
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
