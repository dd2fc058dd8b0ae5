/*
 * Shows one soundboard's tracks as a list and lets the user play them through a bound audio
 * service, set them as ringtone, notification or alarm sounds, share them, view their metadata and
 * manage cached downloads. onCreate builds the playlist from resource arrays or, when it is
 * expandable, asks the playlist manager service to load it; the result comes back through the
 * playlist manager receiver. onStart binds the player and cache services and registers the
 * receivers, and onStop undoes all of it, stopping playback unless a configuration change is under
 * way. The receivers and helper runnables share state through package-private fields.
 */
package com.mivorio.dev220232.app214731;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

import java.io.File;
import java.io.IOException;

public class Audio21057 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * -1 marks the index as not yet resolved. onCreate fills it from ActionBarHelper, and it then
	 * selects the title dropdown entry and supplies the fallback share title.
	 */
	int activityIndex = -1;
	
	/**
	 * Null until onCreate builds it or the playlist manager receiver delivers one. That receiver
	 * replaces it on every load or expansion, so references taken before a reload point at the
	 * replaced instance.
	 */
	Playlist playlist;
    
    /**
     * Null until the player service connection supplies it, and null again after onDestroy. Every
     * use in this class checks it first.
     */
    AudioService audioService;
    
    AudioCache audioCache;
    
    /**
     * Looked up on first use by the service receiver or by updateTimeText and then reused. onStop
     * clears seekBar but not this view.
     */
    TextView currentTimeView;
    SeekBar seekBar;
    
    /**
     * Holds the result of bindService, so onStop unbinds the cache service only when the bind was
     * accepted.
     */
    boolean cacheServiceBound;
    
    /**
     * Defaults to STREAM and is reread from PodcastPreferences on every onStart.
     */
    private PlaybackMode playbackMode = PlaybackMode.STREAM;
    
    /**
     * One Toast is created on first use and reused by setRepeatMode, so each new repeat message
     * replaces the text of the same toast.
     */
    private Toast toast = null;
    
	AudioCacheService audioCacheService;
	/**
	 * serviceBinding is set before bindService is called, and serviceConnected once the connection
	 * is up. While either is true, onStart does not bind again; onStop unbinds and clears both.
	 */
	boolean serviceConnected = false;
	private boolean serviceBinding = false;
	/**
	 * These flags start true and are only read in this class. The first four decide which context
	 * menu entries are added and accepted, and shareMenuEnabled decides whether the action bar
	 * share item stays.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;

	/**
	 * Each receiver is non-null exactly while it is registered. onStart creates and registers it
	 * only if it is null, and onStop unregisters and clears it, so repeated onStart calls never
	 * register twice.
	 */
	private Audio21057$AudioServiceReceiver audioServiceReceiver;
	private Audio21057$SetRingtoneReceiver setRingtoneReceiver;
	private Audio21057$PlaylistManagerReceiver playlistManagerReceiver;
	private Audio21057$AudioCacheServiceReceiver cacheReceiver;

	boolean blinkOn = false;
	
	/**
	 * Created with the activity, so it posts to the main thread. onPrepareDialog uses it to report
	 * track-info failures after the current call returns.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * Added to list positions to get playlist indices. Nothing here assigns it, so it stays 0 and
	 * the two are equal.
	 */
	private int listOffset;
    
    /**
     * refreshNeeded keeps the refresh menu item. playlistExpandable marks a playlist that comes
     * from the playlist manager. progressPending records a spinner request made before the refresh
     * item existed. All three survive instance-state saves.
     */
    private boolean refreshNeeded;
    private boolean playlistExpandable;
    private boolean progressPending;
    /**
     * Null whenever the menu has not been created yet or has no refresh item; showRefreshProgress
     * and hideRefreshProgress check it before use.
     */
    private MenuItem refreshMenuItem;
    
    private ImageView backgroundImage;
    private TextView titleView;
    /**
     * Kept so that onSaveInstanceState can restore the status line after recreation.
     */
    private String statusText;
    
    /**
     * Track-info dialog state: showingTrackInfo while the details dialog is up, infoTask for the
     * running lookup (cancelled in onDestroy), the strings the dialog displays, and
     * trackInfoScrollY as the scroll offset to restore. The flag, strings and offset are saved
     * with the instance state.
     */
    boolean showingTrackInfo;
    TrackInfoTask infoTask;
    private View trackInfoView;
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoDescription;
    String trackInfoShoutcast;
    int trackInfoScrollY;
    /**
     * The item whose details are being fetched. onPrepareDialog starts the lookup for it when
     * GETTING_TRACK_INFO is shown, and it is saved under GettingTrackInfo.
     */
    AudioItem pendingTrackItem;

    /**
     * Carries the list's saved scroll state from onRestoreInstanceState to onResume, which applies
     * it once and clears it.
     */
    private Parcelable listState;
    
    /**
     * True while the activity is being recreated for a configuration change, so that onStop and
     * onDestroy leave playback running.
     */
    private boolean configurationChanging;
    
    /**
     * Builds share text from the listening_to string and the title. Artist, album and year follow
     * in parentheses, joined by commas, with missing parts left out, and the URI is appended when
     * the item asks for it. Example: title Bell, album Chimes and no artist or year give
     * listening_to plus " Bell (Chimes)". Without a title, it falls back to the URI alone and
     * skips the parentheses. A null item, or one with neither title nor URI, gives the empty
     * string, which callers replace with the activity title.
     */
    private String describeTrack(AudioItem item) {
    	String description = "";
		if (item != null) {
	    	String listening = getString(R.string.listening_to);
			String title = item.getTitle();
			if ((title != null) && (title.length() > 0)) {
				description = listening + " " + title;
				
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				
				boolean hasArtist = ((artist != null) && (artist.length() > 0));
				boolean hasAlbum = ((album != null) && (album.length() > 0));
				boolean hasYear = ((year != null) && (year.length() > 0));
				
				// Parentheses are added only if at least one of the three parts is present, so no
				// empty "()" appears.
				if (hasArtist || hasAlbum || hasYear) {
					description += " (";
					if (hasArtist) {
						description += artist;
						
						if (hasAlbum) {
							description += ", " + album;
						}

						if (hasYear) {
							description += ", " + year;
						}
					}
					else if (hasAlbum) {
						description += album;
						
						if (hasYear) {
							description += ", " + year;
						}
					}
					else if (hasYear) {
						description += year;
					}
					description += ")";
				}

				// A title has already been written at this point, so the URI is always separated
				// from it by a single space.
				if (item.shouldShowUri()) {
					if (description.length() > 0)
						description += " ";
					description += item.getUri();
				}
			}
			else {
				String uri = item.getUri();
				if ((uri != null) && (uri.length() > 0)) {
					description = listening + " " + item.getUri();
				}
			}
		}
		return description;
    }
    
    private PlaylistCallbackHolder playlistCallback = new PlaylistCallbackHolder(new BlinkRunnableAlt(this));
    
    Runnable updateRunnable = new ProgressUpdateRunnableAlt(this);
	
	/**
	 * Maps the three RingtoneManager type constants to their display strings for toast messages.
	 * Any other value throws IllegalArgumentException, so callers pass only those three.
	 */
	private String getRingtoneTypeLabel(int ringtoneType) {
		String label;
		
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			label = getString(R.string.ringtone);
			break;
			
		case RingtoneManager.TYPE_NOTIFICATION:
			label = getString(R.string.notification_sound);
			break;
			
		case RingtoneManager.TYPE_ALARM:
			label = getString(R.string.alarm_sound);
			break;
			
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		
		return label;
	}
	
    /**
     * Checks in order that external storage is mounted, that a playlist exists, that the index is
     * valid and that the track is not a live stream, showing a toast at the first failure.
     * Otherwise the item, the playlist folder and the type go to SetRingtoneService, whose result
     * broadcasts reach SetRingtoneReceiver. The position is a playlist index that is already
     * shifted by listOffset.
     */
    private void setAsRingtone(int position, int ringtoneType) {
    	String extStorage = Environment.getExternalStorageState();
    	if (Environment.MEDIA_MOUNTED.equals(extStorage)) {
    		if (playlist != null) {
	    		AudioItem item = (playlist.isValidIndex(position)) ? playlist.getItem(position) : null;
	        	if (item != null) {
	        		if (item.getTrackType().isLiveStream()) {
	        			String msg = getString(R.string.unable_to_set_live_stream, getRingtoneTypeLabel(ringtoneType));
	        			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	        		}
	        		else {
		        		Intent intent = new Intent(this, SetRingtoneService.class);
		        		intent.putExtra("com.mivorio.dev220232.app214731.SetRingtoneService.AUDIO_ITEM", item);
		        		intent.putExtra("com.mivorio.dev220232.app214731.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
		        		intent.putExtra("com.mivorio.dev220232.app214731.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
		                startService(intent);
	        		}
	        	}
	        	else {
	        		Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
	        	}
    		}
    		else {
    			Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
    		}
    	}
    	else {
    		String msg = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(ringtoneType));
    		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    	}
    	return;
    }
    
    /**
     * The first call creates the PlaylistAdapter; later calls point the existing adapter at the
     * current playlist. It then scrolls to the row and pixel offset that saveListPosition stored
     * in the activity's private preferences, or to the top when nothing was stored.
     */
    void restoreListPosition(ListView listView) {
        if (listView != null) {
        	if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio21057));
        	}
        	else {
        		PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
        		if (listAdapter != null) {
        			listAdapter.setPlaylist(playlist);
        		}
        	}
        	
        	int index = 0;
        	int top = 0;
        	SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
        	if (sp != null) {
	        	index = sp.getInt("listIndex", index);
	        	top = sp.getInt("listTop", top);
				getListView().setSelectionFromTop(index, top);
        	}
        }
    }

	/**
	 * Writes the mode to the service, the playlist and the REPEAT_MODE preference. getRepeatMode
	 * reads that preference first, so the preference is what the menu and later playlists see.
	 * commit writes synchronously. A null or empty message shows no toast, which is how the
	 * options menu calls this method.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences sp = getSharedPreferences("com.mivorio.dev220232.app214731.SoundBoardActivity", Context.MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if ((message != null) && (message.length() > 0)) {
			if ((message != null) && (message.length() > 0)) {
				if (toast == null) {
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (toast != null) {
					toast.setText(message);
					toast.show();
				}
			}
		}
	}
	
    /**
     * Stores the text for onSaveInstanceState and shows it in the track_title view. That view is
     * looked up again after playTrack or onStop have cleared the cached reference.
     */
    void setStatusText(String text) {
    	statusText = text;
    	
		if (titleView == null) {
	            titleView = (TextView) findViewById(R.id.track_title);
		}
		
	        if (titleView != null) {
            titleView.setText(text);
		}
    }
    
    /**
     * True only when the cache service is bound, the URL is non-empty and the file at the cache's
     * path for that URL exists on disk.
     */
    boolean isAudioFileAvailable(String trackUrl) {
    	return (audioCacheService != null) && (trackUrl != null) && (trackUrl.length() > 0)
    			&& new File(audioCacheService.getFilePath(trackUrl)).exists();
    }

    // Hands the given playlist to the audio service, keeping the service's current track selected.
    void syncServicePlaylist(Playlist newPlaylist) {
    	// Does nothing without a service or a new playlist.
    	if ((audioService != null) && (newPlaylist != null)) {
    		Playlist currentPlaylist = audioService.getPlaylist();
    		// A service with no playlist takes the new one as it is, with no index or player type
    		// carried over.
    		if (currentPlaylist != null) {
    			Playlist.isLoggingEnabled();
    			// When the service already holds this.playlist, only the player type is copied.
    			// Otherwise, an unrelated service playlist makes the method return without
    			// touching the service.
    			if (!currentPlaylist.equals(this.playlist)) {
    				if (!currentPlaylist.matches(newPlaylist)) {
    					return;
    				}
    				int currentIndex = currentPlaylist.getCurrentIndex();
    				// The service playlist's index is trusted only if it points at the item the
    				// service is on. Otherwise that item is looked up in the new playlist, first
    				// with indexOf and then by URI. Example: if the service's index is -1 but the
    				// service is on a track that the new list holds at 5, the new playlist's
    				// current index becomes 5.
    				if ((currentIndex == -1) || (!AudioItem.isSame(currentPlaylist.getItem(currentIndex), audioService.getCurrentItem()))) {
    					AudioItem currentItem = audioService.getCurrentItem();
    					if (currentItem != null) {
    						currentIndex = newPlaylist.indexOf(currentItem);
    						if (currentIndex == -1) {
    							currentIndex = newPlaylist.indexOfUri(currentItem.getUri());
    						}
    					}
    					else {
    						currentIndex = -1;
    					}
    				}
    				// An index of -1 or one out of range leaves the new playlist's own current
    				// index as it was.
    				if (newPlaylist.isValidIndex(currentIndex)) {
    					newPlaylist.setCurrentIndex(currentIndex);
    				}
    			}
    			// Copies the service's player type onto the new playlist whenever the service
    			// already had a playlist.
    			newPlaylist.setPlayerType(audioService.getPlayerType());
    		}
    		audioService.setPlaylist(newPlaylist);
    		audioService.applyPlaylist();
    	}
    }

    // The following hooks currently have no effect.
    static boolean updatePlayerControls() {
    	return false;
    }

    static boolean updateNowPlaying() {
    	return false;
    }

    static boolean isDebugEnabled() {
    	return false;
    }

    static boolean updatePlaylistInfo() {
    	return false;
    }

    /**
     * Static setter for helper classes. It always returns null.
     */
    static AudioItem clearPendingInfoItem(Audio21057 activity) {
    	activity.pendingTrackItem = null;
    	return null;
    }

    /**
     * Static setter for helper classes. It always returns 0.
     */
    static int resetTrackInfoScrollY(Audio21057 activity) {
    	activity.trackInfoScrollY = 0;
    	return 0;
    }

    /**
     * Static setter for helper classes. It always returns null.
     */
    static TrackInfoTask clearInfoTask(Audio21057 activity) {
    	activity.infoTask = null;
    	return null;
    }

    /**
     * Finds the time view on first use and keeps it, as the service receiver does.
     */
    static void updateTimeText(Audio21057 activity, String text) {
    	if (activity.currentTimeView == null) {
    		activity.currentTimeView = (TextView) activity.findViewById(R.id.time_current);
    	}
    	if (activity.currentTimeView != null) {
    		activity.currentTimeView.setText(text);
    	}
    }

    /**
     * Runs the list refresh task over this playlist, cancelling one that is still running.
     */
    final void refreshList() {
    	if (refreshTask != null) {
    		refreshTask.cancel(true);
    	}
    	refreshTask = new ListRefreshTask();
    	// activity is set before execute so it is in place when the task starts. onStop later
    	// cancels and clears refreshTask.
    	refreshTask.activity = this;
    	refreshTask.execute();
    }

    /**
     * Moves the playlist's current index to the tapped row, pushes the playlist to the service
     * with auto-advance off, and sends the service's play action with TRACK_INDEX. The item lookup
     * goes through the list adapter, so an adapter is expected to be set.
     */
    private void playTrack(int position) {
        if (playlist != null) {
	        playlist.setCurrentIndex(position);
        }

        AudioItem item = (AudioItem) getListAdapter().getItem(position);
        if ((item != null) && (audioService != null)) {
			audioService.setPlaylist(playlist);
			audioService.applyPlaylist();
			audioService.setAutoAdvance(false);

            Intent intent = new Intent(audioService.getPlayAction()).setPackage(getPackageName());
 			intent.putExtra("com.mivorio.dev220232.app214731.extra.TRACK_INDEX", position);
 			startService(intent);
 			
 			// Cleared so that the next setStatusText finds the title view again.
 			titleView = null;
    		
            // Binds with the same play intent when not yet connected. serviceBinding is set first
            // so that onStart does not start a second bind.
            if (!serviceConnected) {
    			serviceBinding = true;
    			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			}
        }
    }
    
    /**
     * Play, pause and stop go to the audio service as start-service intents. Previous and next
     * send rewind or skip only while the service plays this playlist. Otherwise they move the
     * playlist's own cursor and redraw the list so the highlighted row moves, or show a toast when
     * there is no playlist. The repeat box cycles through OFF, ONE_TRACK, ALL_TRACKS and back to
     * OFF, with a toast at each step.
     */
    @Override
    public void onClick(View v) {
    	if (v != null) {
	    	if (v.getId() == R.id.play) {
	    		if ((audioService != null)) {
                	if ((audioService != null)) {
    					audioService.setPlaylist(playlist);
    					audioService.applyPlaylist();
    					
    				    Intent intent = new Intent(audioService.getPlayAction()).setPackage(getPackageName());
    				    // Starts from the playlist's current index, or 0 when no playlist is
    				    // attached. PLAYER_TYPE 1 is the same value that onStart sends when it
    				    // binds.
    				    intent.putExtra("com.mivorio.dev220232.app214731.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
    	    		    intent.putExtra("com.mivorio.dev220232.app214731.extra.PLAYER_TYPE", 1);
    				    startService(intent);
    	    	        
    	    	        AnalyticsHelper.trackEventWithLabel("Soundboard", "Play", "Audio21057");
                	}
	    		}
	    	}
	    	else if (v.getId() == R.id.pause) {
	    		if ((audioService != null)) {
	                    startService(new Intent(audioService.getPauseAction()).setPackage(getPackageName()));
	    		}
	    	}
	    	else if (v.getId() == R.id.stop) {
	    		if ((audioService != null)) {
                    startService(new Intent(audioService.getStopAction()).setPackage(getPackageName()));
	    		}
	    	}
	    	else if (v.getId() == R.id.prev) {
		    	boolean isPlaylistPlaying = isPlaylistPlaying();
	    		if (isPlaylistPlaying) {
	                startService(new Intent(audioService.getRewindAction()).setPackage(getPackageName()));
		    	}
	    		else {
	    			if (playlist != null) {
	    				playlist.moveToPrevious();
	    				BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
			            if (listAdapter != null) {
			            	listAdapter.notifyDataSetChanged();
	    				}
	    			}
	    	        else {
	    	        	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	    	        }
	    		}
			}
	    	else if (v.getId() == R.id.next) {
		    	boolean isPlaylistPlaying = isPlaylistPlaying();
	    		if (isPlaylistPlaying) {
                    startService(new Intent(audioService.getSkipAction()).setPackage(getPackageName()));
		    	}
	    		else {
	    			if (playlist != null) {
	    				playlist.moveToNext(AdvanceReason.MANUAL);
	    				BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
			            if (listAdapter != null) {
			            	listAdapter.notifyDataSetChanged();
	    				}
	    			}
	    	        else {
	    	        	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	    	        }
	    		}
			}
	    	else if (v.getId() == R.id.indicator_shuffle_box) {
	    		// The new shuffle mode is picked but not applied.
	    		if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
	    			ShuffleMode mode = ShuffleMode.SHUFFLE;
	    		}
	    		else {
	    			ShuffleMode mode = ShuffleMode.SEQUENTIAL;
	    		}
	    	}
	    	else if (v.getId() == R.id.indicator_repeat_box) {
	    		// Example: in ONE_TRACK, a tap switches to ALL_TRACKS. A mode outside the three is
	    		// left unchanged.
	    		RepeatMode mode = getRepeatMode();
	    		switch (mode) {
	    		case ONE_TRACK:
	    			setRepeatMode(RepeatMode.ALL_TRACKS, "Repeating all songs.");
	    			break;
	    			
	    		case OFF:
	    			setRepeatMode(RepeatMode.ONE_TRACK, "Repeating current song.");
	    			break;
	    			
	    		case ALL_TRACKS:
	    			setRepeatMode(RepeatMode.OFF, "Repeat is off.");
	    			break;
	    			
	    		default:
	    			break;
	    		}
			}
    	}
    }
    
    /**
     * Dialog ids for showDialog. onCreateDialog builds each dialog once, and onPrepareDialog fills
     * it on every show.
     */
    static final int ABOUT_DIALOG = 0;
    static final int TRACK_DETAILS_DIALOG = 2;
    static final int GETTING_TRACK_INFO = 3;

	/**
	 * This class's own cases are tried first, then ActionBarHelper, then the superclass, each only
	 * when the one before did not handle the item. Repeat items count as handled only when a
	 * playlist exists, and the shuffle items never do, so those fall through to the helpers.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	boolean handled = false;
    	switch (item.getItemId()) {
	        case R.id.stop:
	            if (audioService != null) {
	                startService(new Intent(audioService.getStopAction()).setPackage(getPackageName()));
	            }
	            handled = true;
	            break;
	
	        case R.id.refresh:
	        	// The scroll position is saved first, so restoring the list after the reload
	        	// returns to the same row.
	        	saveListPosition();
	        	expandPlaylist();
	        	
	        	AnalyticsHelper.trackEventWithLabel("Soundboard", "Refresh", "Audio21057");
	        	AnalyticsHelper.trackAdsEvent("Soundboard", "Refresh", null);
	        	handled = true;
	        	break;
	        	
	        case R.id.share:
	        	startActivity(createShareIntent());
	        	handled = true;
	        	break;
	        	
			case R.id.shuffle_mode_on:
	    			// Does not set handled = true
				break;
				
			case R.id.shuffle_mode_off:
	    			// Does not set handled = true
				break;
				
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
				
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
				
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
				
			case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();
                handled = true;
                break;
	    }
    	
		if (!handled) {
			handled = ActionBarHelper.handleOptionsItem(this, item);
		}

		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}
		
    	return handled;
	}

	/**
	 * The share provider gets an intent built now, so it reflects what is playing when the menu is
	 * created. The refresh item is kept only when refreshNeeded is set, and a spinner requested
	 * before this point is shown here. Removing the item nulls refreshMenuItem, so later requests
	 * only set progressPending.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
       	MenuInflater inflater = getSupportMenuInflater();
    	inflater.inflate(R.menu.soundboard_list_options_menu, menu);

		if (shareMenuEnabled) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
	            shareActionProvider.setShareHistoryFileName("share_history.xml");
	            shareActionProvider.setShareIntent(createShareIntent());
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		
        ActionBarHelper.inflateOptionsMenus(inflater, menu);
        
        if (refreshNeeded) {
        	refreshMenuItem = menu.findItem(R.id.refresh);
        	if (progressPending) {
        		showRefreshProgress();
        	}
        }
        else {
        	refreshMenuItem = null;
        	menu.removeItem(R.id.refresh);
        }

    	return super.onCreateOptionsMenu(menu);
    }

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
    	// Checks the repeat submenu entry that matches getRepeatMode. OFF, or any other mode,
    	// checks repeat_mode_off.
    	MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
		if (repeatMenuItem != null) {
			SubMenu subMenu = repeatMenuItem.getSubMenu();
			if (subMenu != null) {
				RepeatMode mode = getRepeatMode();
				
				int menuItemId = R.id.repeat_mode_off;
				switch (mode) {
				case ONE_TRACK:
					menuItemId = R.id.repeat_mode_single;
					break;
					
				case ALL_TRACKS:
					menuItemId = R.id.repeat_mode_all;
					break;
					
				default:
					break;
				}
				
				MenuItem selection = subMenu.findItem(menuItemId);
				if (selection != null) {
					selection.setChecked(true);
				}
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The stored REPEAT_MODE preference wins and defaults to OFF when absent. valueOf throws if
     * the stored string is not a constant name. The playlist, service and OFF fallbacks apply only
     * when the preferences object is null.
     */
    final RepeatMode getRepeatMode() {
    	RepeatMode mode = null;
    	
		SharedPreferences sp = getSharedPreferences("com.mivorio.dev220232.app214731.SoundBoardActivity", Context.MODE_PRIVATE);
		if (sp != null) {
			mode = RepeatMode.valueOf(sp.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		
		if (mode == null) {
	    	if (playlist != null) {
	    		mode = playlist.getRepeatMode();
	    	}
	    	else if (audioService != null) {
	    		mode = audioService.getRepeatMode();
	    	}
	    	else {
	    		mode = RepeatMode.OFF;
	    	}
		}
		
    	return mode;
    }
    
    /**
     * Always returns SEQUENTIAL, since mode starts with that value and is not null at the check.
     */
    final ShuffleMode getShuffleMode() {
    	ShuffleMode mode = ShuffleMode.SEQUENTIAL;
    	
    	if (mode == null) {
	    	if (playlist != null) {
	    		mode = playlist.getShuffleMode();
	    	}
	    	else if (audioService != null) {
	    		mode = audioService.getShuffleMode();
	    	}
	    	else {
	    		mode = ShuffleMode.SEQUENTIAL;
	    	}
    	}
    	
    	return mode;
    }
    
    /**
     * Saves the first visible row and its top edge in pixels; the edge is negative when the row is
     * partly scrolled off. Example: row 7 with top -20 is restored by setSelectionFromTop(7, -20).
     * An empty list stores top 0. These values go to the activity's own preferences, not to the
     * file that holds REPEAT_MODE.
     */
    private void saveListPosition() {
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        
    	SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
    	if (sp != null) {
    		SharedPreferences.Editor editor = sp.edit();
    		if (editor != null) {
    	        editor.putInt("listIndex", index);
    	        editor.putInt("listTop", top);
    	        editor.commit();
    		}
    	}
    }

    /*
     * True when the audio service is playing this activity's playlist.
     */
    final boolean isPlaylistPlaying() {
    	// Uses matches rather than equals, and a null playlist gives false.
    	boolean isPlaylistPlaying =((audioService != null) 
    			&& (playlist != null) 
    			&& (playlist.matches(audioService.getPlaylist())));
		
    	return isPlaylistPlaying;
    }
    
    /**
     * Picks the share text in this order. While the service is playing, it uses the service's
     * now-playing text, plus the item URI when the item asks for it. Otherwise it describes the
     * playlist's current track through describeTrack. Failing both, it uses listening_to plus the
     * activity title. Now-playing text equal to the no_track string is skipped, and a playing
     * service with nothing to show falls straight to the title fallback.
     */
    private Intent createShareIntent() {
        String text = "";

		if ((audioService != null) && audioService.isPlaying()) {
	    	String nowPlayingText = audioService.getNowPlayingText();
	    	if (nowPlayingText != null && nowPlayingText.length() > 0 && !nowPlayingText.equals(getString(R.string.no_track))) {
		    	String listening = getString(R.string.listening_to);
		    	text = listening + " " + nowPlayingText;
	    	}
			
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (item.shouldShowUri()) {
					if (text.length() > 0)
						text += " ";
					text += item.getUri();
				}
			}
		}
		else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			AudioItem item = playlist.getCurrentItem();
			text = describeTrack(item);
		}
		
		if (text.length() == 0) {
	    	String title = ActionBarHelper.getActivityTitle(this, activityIndex);
	    	String listening = getString(R.string.listening_to);
	    	text = listening + " " + title;
		}
		
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        
        return shareIntent;
    }
    
    /**
     * Without a refresh item, the request is remembered in progressPending, and
     * onCreateOptionsMenu shows the spinner once the item exists.
     */
    private void showRefreshProgress() {
    	if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
	        progressPending = false;
    	}
    	else {
    		progressPending = true;
    	}
    }

    final void hideRefreshProgress() {
    	if (refreshMenuItem != null) {
	        refreshMenuItem.setActionView(null);
    	}
        // Cleared even without a menu item, so a pending request is dropped too.
        progressPending = false;
    }
    
    /**
     * Sends the current playlist to the playlist manager service under the same file name that
     * load and expand use. Its PLAYLIST_SAVED reply needs no action.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev220232.app214731.Audio21057.PlaylistManager.action.SAVE", null, this, Audio21057_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.FILENAME", "Audio21057_playlist.json");
        intent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.PLAYLIST", playlist);

        startService(intent);
    }
    
    /**
     * Sends a playlist carrying only id, trigger, modes and owner, plus the resource ids of the
     * track arrays, and then shows the refresh spinner. The manager's PLAYLIST_EXPANDED or ERROR
     * reply hides the spinner in the playlist manager receiver. If the builder returns null, a
     * toast is shown and the list is rebound to the existing playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev220232.app214731.Audio21057.PlaylistManager.action.EXPAND", null, this, Audio21057_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistBuilder(this)
        	.setId("Audio21057/playlist_214731_220232_21057")
	        .setTrigger(PlaylistTrigger.MANUAL)
        	.setShuffleMode(getShuffleMode())
        	.setRepeatMode(getRepeatMode())
        	.setOwner(getClass().getName())
        	.build();

		if (newPlaylist != null) {
	        intent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.PLAYLIST", newPlaylist);
	        intent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.FILES_RES_ID", R.array.Audio21057_track_files);
	        intent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio21057_track_titles);
	        intent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio21057_track_descriptions);
	        intent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio21057_track_types);
	        intent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.FILENAME", "Audio21057_playlist.json");
	        intent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
	
	        startService(intent);
	        
	        showRefreshProgress();
        }
		else {
	        Toast.makeText(this, "Unable to expand playlist.", Toast.LENGTH_LONG).show();
	        restoreListPosition(getListView());
		}
    }
    
    /**
     * Restores the dialog, status and refresh state before the playlist decision below, since that
     * decision reads showingTrackInfo and whether track info is being restored.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);
        
        AnalyticsHelper.startTracking(this);

        if (activityIndex == -1) {
	        activityIndex = ActionBarHelper.getActivityIndex(this);
        }
        
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configureHomeButton(actionBar, false);
            ActionBarHelper.setupTitleDropdown(actionBar, activityIndex);
        }
        
		ListView listView = getListView();
        // Long-pressing a row then calls onCreateContextMenu with that row's position.
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            backgroundImage.setImageResource(R.drawable.audio21057_background_image);
        }
        
        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
        	frostingView.setBackgroundColor(0x7F333333);
        }

		// True when the saved state had a pending lookup or an open details dialog.
		boolean restoringTrackInfo = false;

		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
	        restoringTrackInfo = (pendingTrackItem != null) || showingTrackInfo;
	        trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
	        trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
	        trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
	        trackInfoYear = savedInstanceState.getString("TrackInfoYear");
	        trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
	        trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
	        trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
	        statusText = savedInstanceState.getString("StatusText");
	        if (statusText != null) {
	        	setStatusText(statusText);
	        }

	        // The refresh flags come back from the saved state so that onCreateOptionsMenu can
	        // rebuild the refresh item and any pending spinner.
	        progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
	        refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
	        playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		// If the manager is still loading or expanding, no new request is sent, and only the
		// refresh flags and spinner are set up.
		if (!Audio21057_PlaylistManager.isLoadingOrExpanding(this)) {
	        playlistExpandable = Playlist.isExpandable(this, R.array.Audio21057_track_types, R.array.Audio21057_track_files);
	        
            // An expandable playlist is loaded from its saved file by the manager, and the result
            // is handled in the playlist manager receiver. A fixed playlist is built here from the
            // resource arrays and attached to the list at once.
            if (playlistExpandable) {
     	   		refreshNeeded = true;

     	   		// 24 hours, or no age limit while track info is being restored
                long maxAge = (!showingTrackInfo && !restoringTrackInfo) ? 86400000L : 0L;
         		
     	        Intent intent = new Intent("com.mivorio.dev220232.app214731.Audio21057.PlaylistManager.action.LOAD", null, this, Audio21057_PlaylistManager.class);
     			intent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.FILENAME", "Audio21057_playlist.json");
     			intent.putExtra("com.mivorio.dev220232.app214731.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
     			startService(intent);
            }
            else {
				playlist = new PlaylistBuilder(this)
		        	.setId("Audio21057/playlist_214731_220232_21057")	        
			    	.addTracks(this, 
			    			R.array.Audio21057_track_files, 
			    			R.array.Audio21057_track_titles, 
			    			R.array.Audio21057_track_descriptions, 
			    			R.array.Audio21057_track_types)
		        	.setTrigger(PlaylistTrigger.MANUAL)
		        	.setShuffleMode(getShuffleMode())
		        	.setRepeatMode(getRepeatMode())
		        	.setOwner(getClass().getName())
		        	.build();

    			restoreListPosition(listView);
            }
		}
		else {
			// On a fresh start the flags are computed here; after recreation, the saved values
			// read above are kept.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio21057_track_types, R.array.Audio21057_track_files);
				refreshNeeded = playlistExpandable;
			}
			
	        if (Audio21057_PlaylistManager.isExpanding(this)) {
	            showRefreshProgress();
	        }
		}

        // The hardware volume keys then adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdDisplay.showAd(this, (LinearLayout) findViewById(R.id.contentLayout));
    }
    
	/**
	 * Binds the player service unless it is already connected or binding, binds the cache service
	 * once, and registers the four receivers, each only if it is not already registered.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		ActionBarHelper.selectNavigationItem(getSupportActionBar(), activityIndex);

		playbackMode = PodcastPreferences.getPlaybackMode(this);
		
		if ((!serviceConnected) && (!serviceBinding)) {
			serviceBinding = true;
            // PLAYER_TYPE 1 matches the play button's extra.
            Intent intent = new Intent("com.mivorio.dev220232.app214731.soundboard.action.START").setPackage(getPackageName());
            intent.putExtra("com.mivorio.dev220232.app214731.extra.PLAYER_TYPE", 1);
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheServiceBound) {
			cacheServiceBound = bindService(new Intent("com.mivorio.dev220232.app214731.AudioCache.action.START").setPackage(getPackageName()), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		
        if (audioServiceReceiver == null) {
	        IntentFilter filter = new IntentFilter("com.mivorio.dev220232.app214731.broadcast.STATE_CHANGED");
	        filter.addAction("com.mivorio.dev220232.app214731.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        filter.addAction("com.mivorio.dev220232.app214731.broadcast.POSITION_CHANGED");
	        filter.addAction("com.mivorio.dev220232.app214731.broadcast.TRACK_CHANGED");
	        filter.addAction("com.mivorio.dev220232.app214731.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio21057$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
	        IntentFilter filter = new IntentFilter("com.mivorio.dev220232.app214731.SetRingtoneService.RINGTONE_SET");
	        filter.addAction("com.mivorio.dev220232.app214731.SetRingtoneService.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        setRingtoneReceiver = new Audio21057$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
	        IntentFilter filter = new IntentFilter("com.mivorio.dev220232.app214731.Audio21057.PlaylistManager.broadcast.PLAYLIST_LOADED");
	        filter.addAction("com.mivorio.dev220232.app214731.Audio21057.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	        filter.addAction("com.mivorio.dev220232.app214731.Audio21057.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        filter.addAction("com.mivorio.dev220232.app214731.Audio21057.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	        filter.addAction("com.mivorio.dev220232.app214731.Audio21057.PlaylistManager.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        playlistManagerReceiver = new Audio21057$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        if (cacheReceiver == null) {
	        IntentFilter filter = new IntentFilter("com.mivorio.dev220232.app214731.AudioCache.broadcast.DOWNLOADING");
	        filter.addAction("com.mivorio.dev220232.app214731.AudioCache.broadcast.STATUS_CHANGE");
	        filter.addAction("com.mivorio.dev220232.app214731.AudioCache.broadcast.DOWNLOADED");
	        filter.addAction("com.mivorio.dev220232.app214731.AudioCache.broadcast.ALREADY_IN_CACHE");
	        filter.addAction("com.mivorio.dev220232.app214731.AudioCache.broadcast.DELETED");
	        filter.addAction("com.mivorio.dev220232.app214731.AudioCache.broadcast.ERROR");
	        filter.addAction("com.mivorio.dev220232.app214731.AudioCache.broadcast.SAVED");
	        filter.addAction("com.mivorio.dev220232.app214731.AudioCache.broadcast.LOADED");
	        filter.addAction("com.mivorio.dev220232.app214731.AudioCache.broadcast.CANCELLED");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        // This receiver gets its activity through the field instead of through a constructor.
	        cacheReceiver = new Audio21057$AudioCacheServiceReceiver();
	        cacheReceiver.activity = this;
	        registerReceiver(cacheReceiver, filter);
        }
        
        AnalyticsHelper.startTrackingView(this, "Soundboard");
	}

	/**
	 * Stops playback unless a configuration change is under way, and saves an expandable playlist
	 * unless the manager is already saving or expanding it. It then cancels the refresh task,
	 * unbinds both services and unregisters the receivers. The stop intent is sent before
	 * unbinding, while audioService is still set.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if ((audioService != null) && (!configurationChanging) 
				&& audioService.isPlaying()) {
	        startService(new Intent(audioService.getStopAction()).setPackage(getPackageName()));
		}

		// Skipped while the manager is saving or expanding, so no second request is sent while one
		// is in flight.
		if (playlistExpandable && !Audio21057_PlaylistManager.isSavingOrExpanding(this)) {
		    savePlaylist();
	    }

        if (refreshTask != null) {
			refreshTask.cancel(true);
			refreshTask = null;
		}
        
        // Also unbinds while a bind is still pending, then clears both flags.
        if (serviceConnected || serviceBinding) {
        	unbindService(playerConnection);
        	serviceConnected = false;
        	serviceBinding = false;
        }
        if (cacheServiceBound) {
        	unbindService(cacheConnection);
        	cacheServiceBound = false;
        }
        if (audioServiceReceiver != null) {
        	unregisterReceiver(audioServiceReceiver);
        	audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
        	unregisterReceiver(setRingtoneReceiver);
        	setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
        	unregisterReceiver(playlistManagerReceiver);
        	playlistManagerReceiver = null;
        }
        if (cacheReceiver != null) {
        	unregisterReceiver(cacheReceiver);
        	cacheReceiver = null;
        }

        // The cached views are dropped so they are looked up again after a restart;
        // currentTimeView is kept.
        titleView = null;
        seekBar = null;

        hideRefreshProgress();
        
        AnalyticsHelper.stopTracking(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Stores the list scroll state and the track-info dialog state under the keys that onCreate
	 * reads back. The details scroll offset is captured only while the dialog is showing.
	 * GettingTrackInfo is written only when a lookup is pending, so onCreate reads null otherwise.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
		
	    listState = getListView().onSaveInstanceState();
	    outState.putParcelable("listState", listState);

	    if (pendingTrackItem != null) {
	    	outState.putParcelable("GettingTrackInfo", pendingTrackItem);
	    }
	    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && (trackInfoView != null)) {
        	View scrollView = trackInfoView.findViewById(R.id.scrollview);
        	if (scrollView != null) {
        		trackInfoScrollY = scrollView.getScrollY();
        		outState.putInt("TrackInfoScrollY", trackInfoScrollY);
        	}
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
	    outState.putBoolean("StartProgressWhenActionReady", progressPending);
	    outState.putBoolean("NeedRefreshAction", refreshNeeded);
	    outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
	    
	    outState.putString("StatusText", statusText);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);

		// Kept until onResume applies it; this call comes after onStart and before onResume.
		listState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // Applied once and then cleared, so a later resume without a restore keeps the current
	    // scroll.
	    if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
	}

	@Override
	protected void onPause() {
	    super.onPause();
	    
		// Saved on every pause so that restoreListPosition can return to this row after a reload
		// or relaunch.
		saveListPosition();
	    // Set here so that onStop, which runs later, knows whether to leave playback running.
	    configurationChanging = isChangingConfigurations();
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// This callback runs only while the activity is being recreated for a configuration
		// change, so the flag is set here as well.
		configurationChanging = true;
	    return super.onRetainNonConfigurationInstance();
	}
	    
	@Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog = null;
    	switch (id) {
    	case ABOUT_DIALOG:
    		dialog = AboutDialogs.createAboutDialog(this);
    		break;
    		
        // The inflated view is kept in trackInfoView so that onPrepareDialog and
        // onSaveInstanceState can reach its text and scroll views.
        case TRACK_DETAILS_DIALOG: {
        	LayoutInflater inflater = LayoutInflater.from(this);
	        trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
        	
	        AlertDialog.Builder alertDialogBuilder = 
	            new AlertDialog.Builder(this)
	            .setTitle(R.string.track_info_dialog_title)
	            .setView(trackInfoView)
	            .setPositiveButton(R.string.ok, new DialogClickListenerAlt(this))
	            .setOnCancelListener(new DismissCancelListenerAlt(this));
            dialog = alertDialogBuilder.create();
    		}
    		break;
    		
        // The progress dialog is indeterminate, and cancelling it is passed to
        // TrackInfoCancelListenerAlt.
        case GETTING_TRACK_INFO:
        	ProgressDialog progressDialog = new ProgressDialog(this);
        	progressDialog.setMessage(getString(R.string.getting_track_info));
        	progressDialog.setIndeterminate(true);
        	progressDialog.setOnCancelListener(new TrackInfoCancelListenerAlt(this));
        	dialog = progressDialog;
        	break;
        	
        default:
        	dialog = super.onCreateDialog(id);
        	break;
    	}
    	return dialog;
    }

	@Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    	super.onPrepareDialog(id, dialog);
        TextView textView;

    	View headingView;
    	View lineView;
    	
    	switch (id) {
    	case ABOUT_DIALOG:
    		AboutDialogs.updateAnalyticsNotice(dialog);
    		break;
    		
        // Filled only while showingTrackInfo is set. The title always shows, with no_title as the
        // fallback. Each of artist, album, year, shoutcast and description shows its heading,
        // divider and text only when its string is non-empty; otherwise all three are set to GONE
        // so they take no space.
        case TRACK_DETAILS_DIALOG:
        	if (showingTrackInfo && (trackInfoView != null)) {
	            textView = (TextView) trackInfoView.findViewById(R.id.title_text);
	            if (textView != null) {
	            	if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
	            		textView.setText(trackInfoTitle);
	            	}
	            	else {
	            		textView.setText(getString(R.string.no_title));
	            	}
	            }
	            
	        	headingView = trackInfoView.findViewById(R.id.artist_heading);
	        	lineView = trackInfoView.findViewById(R.id.artist_line);
	            textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
	            if ((trackInfoArtist != null) && trackInfoArtist.length() > 0) {
	            	if (headingView != null) {
	            		headingView.setVisibility(View.VISIBLE);
	            	}
	            	if (lineView != null) {
	            		lineView.setVisibility(View.VISIBLE);
	            	}
	            	if (textView != null) {
	            		textView.setText(trackInfoArtist);
	            		textView.setVisibility(View.VISIBLE);
	            	}
	            }
	            else {
	            	if (headingView != null) {
	            		headingView.setVisibility(View.GONE);
	            	}
	            	if (lineView != null) {
	            		lineView.setVisibility(View.GONE);
	            	}
	            	if (textView != null) {
	            		textView.setVisibility(View.GONE);
	            	}
	            }
	            
	        	headingView = trackInfoView.findViewById(R.id.album_heading);
	        	lineView = trackInfoView.findViewById(R.id.album_line);
	            textView = (TextView) trackInfoView.findViewById(R.id.album_text);
	            if ((trackInfoAlbum != null) && trackInfoAlbum.length() > 0) {
	            	if (headingView != null) {
	            		headingView.setVisibility(View.VISIBLE);
	            	}
	            	if (lineView != null) {
	            		lineView.setVisibility(View.VISIBLE);
	            	}
	            	if (textView != null) {
	            		textView.setText(trackInfoAlbum);
	            		textView.setVisibility(View.VISIBLE);
	            	}
	            }
	            else {
	            	if (headingView != null) {
	            		headingView.setVisibility(View.GONE);
	            	}
	            	if (lineView != null) {
	            		lineView.setVisibility(View.GONE);
	            	}
	            	if (textView != null) {
	            		textView.setVisibility(View.GONE);
	            	}
	            }
	            
	        	headingView = trackInfoView.findViewById(R.id.year_heading);
	        	lineView = trackInfoView.findViewById(R.id.year_line);
	            textView = (TextView) trackInfoView.findViewById(R.id.year_text);
	            if ((trackInfoYear != null) && trackInfoYear.length() > 0) {
	            	if (headingView != null) {
	            		headingView.setVisibility(View.VISIBLE);
	            	}
	            	if (lineView != null) {
	            		lineView.setVisibility(View.VISIBLE);
	            	}
	            	if (textView != null) {
	            		textView.setText(trackInfoYear);
	            		textView.setVisibility(View.VISIBLE);
	            	}
	            }
	            else {
	            	if (headingView != null) {
	            		headingView.setVisibility(View.GONE);
	            	}
	            	if (lineView != null) {
	            		lineView.setVisibility(View.GONE);
	            	}
	            	if (textView != null) {
	            		textView.setVisibility(View.GONE);
	            	}
	            }
	            
	        	headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
	        	lineView = trackInfoView.findViewById(R.id.shoutcast_line);
	            textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
	            if ((trackInfoShoutcast != null) && trackInfoShoutcast.length() > 0) {
	            	if (headingView != null) {
	            		headingView.setVisibility(View.VISIBLE);
	            	}
	            	if (lineView != null) {
	            		lineView.setVisibility(View.VISIBLE);
	            	}
	            	if (textView != null) {
	            		textView.setText(trackInfoShoutcast);
	            		textView.setVisibility(View.VISIBLE);
	            	}
	            }
	            else {
	            	if (headingView != null) {
	            		headingView.setVisibility(View.GONE);
	            	}
	            	if (lineView != null) {
	            		lineView.setVisibility(View.GONE);
	            	}
	            	if (textView != null) {
	            		textView.setVisibility(View.GONE);
	            	}
	            }
	            
	        	headingView = trackInfoView.findViewById(R.id.description_heading);
	        	lineView = trackInfoView.findViewById(R.id.description_line);
	            textView = (TextView) trackInfoView.findViewById(R.id.description_text);
	            if ((trackInfoDescription != null) && trackInfoDescription.length() > 0) {
	            	if (headingView != null) {
	            		headingView.setVisibility(View.VISIBLE);
	            	}
	            	if (lineView != null) {
	            		lineView.setVisibility(View.VISIBLE);
	            	}
	            	if (textView != null) {
	            		textView.setText(trackInfoDescription);
	            		textView.setVisibility(View.VISIBLE);

	                    ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
	                    if (scrollView != null) {
	                    	// Posted rather than run directly, so the scroll to the saved offset
	                    	// happens after this method returns. It runs only when a description
	                    	// is shown.
	                    	scrollView.post(new ScrollToPositionRunnableAlt(this, scrollView));
	                    }
	            	}
	            }
	            else {
	            	if (headingView != null) {
	            		headingView.setVisibility(View.GONE);
	            	}
	            	if (lineView != null) {
	            		lineView.setVisibility(View.GONE);
	            	}
	            	if (textView != null) {
	            		textView.setVisibility(View.GONE);
	            	}
	            }
        	}
            break;
            
        // Starts the lookup for pendingTrackItem. A live stream goes to UrlInfoTask with its URI,
        // an asset goes to MetadataLoadTask with an opened asset descriptor, and any other item
        // goes to StreamInfoTask with its URI. The task is kept in infoTask so that onDestroy can
        // cancel it.
        case GETTING_TRACK_INFO:
        	if (pendingTrackItem != null) {
        		AudioItem item = pendingTrackItem;
        		
        		boolean isLiveStream = item.getTrackType().isLiveStream();
        		if (isLiveStream) {
	        		pendingTrackItem = item;
	        		TrackInfoStreamCallbackAlt callback = new TrackInfoStreamCallbackAlt(this, item);
	        		UrlInfoTask task = new UrlInfoTask(callback);
	        		infoTask = task;
	        		task.execute(new String[]{item.getUri()});
        		}
        		else {
	        		pendingTrackItem = item;
	        		TrackMetadataCallbackAlt callback = new TrackMetadataCallbackAlt(this, item);

	        		if (item.isAsset()) {
	        			MetadataLoadTask task = new MetadataLoadTask(callback);
	            		infoTask = task;
		        		try {
		        			String itemUri = item.getUri();
		        			String playlistFolder = (playlist != null) ? playlist.getFolder() : null;

		        			// Asset paths are relative to the playlist folder.
		        			String filePath = itemUri;
		        			// Example: folder sounds and URI bell.mp3 open sounds/bell.mp3. A null
		        			// or empty folder opens bell.mp3 as given.
		        			if (playlistFolder != null && !"".equals(playlistFolder)) 
		        				filePath = playlistFolder + "/" + itemUri;

		        			AssetFileDescriptor fd = getAssets().openFd(filePath);

		        			task.execute(new AssetFileDescriptor[]{fd});
		        		}
		        		catch (IOException e) {
		        			// If the asset cannot be opened, the lookup state is cleared and the
		        			// error is reported through a posted runnable instead of inside this
		        			// callback.
		        			e.printStackTrace();
			        		infoTask = null;
			        		pendingTrackItem = null;
			        		if (handler != null) {
			                    handler.post(new TrackInfoErrorRunnableAlt(this, item));
			        		}
		        		}
	        		}
	        		else {
	        			StreamInfoTask task = new StreamInfoTask(callback);
	            		infoTask = task;
	            		task.execute(new String[]{item.getUri()});
	        		}
        		}
        	}
    		else {
    			// Without an item there is nothing to fetch, so a toast runnable is posted and an
    			// analytics event records the error.
    			if (handler != null) {
    		        handler.post(new UnavailableInfoToastAlt(this));
        		}
    			
    	        AnalyticsHelper.trackAdsEvent("Soundboard", "Show Track Info", "Error (AudioItem null)");
        	}
        	break;
    	}
    }

	/**
	 * Stops playback unless a configuration change is under way, cancels any track-info lookup,
	 * and drops the service and drawable references so the background image can be released.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if ((audioService != null) && (!configurationChanging) 
				&& audioService.isPlaying()) {
	        startService(new Intent(audioService.getStopAction()).setPackage(getPackageName()));
		}
		
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingTrackItem = null;
		
		audioService = null;
		
		if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
		}
	}
	
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The menu item id holds the list position, not the playlist index, and
        // onContextItemSelected adds listOffset back. The group id picks the action.
        int index = info.position + listOffset;
        // An invalid index shows no header and no entries.
        if ((playlist != null) && playlist.isValidIndex(index)) {
	        AudioItem item = playlist.getItem(index);
	        if (item != null) {
	        	menu.setHeaderTitle(item.getTitle());
	        }
	        else {
	        	menu.setHeaderTitle(R.string.audio_context_menu_title);
	        }
	
	        if (ringtoneEnabled) {
		        menu.add(1, info.position, Menu.NONE, R.string.audio_context_menu_ringtone);
	        }
	        if (notificationEnabled) {
		        menu.add(2, info.position, Menu.NONE, R.string.audio_context_menu_notification_sound);
	        }
	        if (alarmEnabled) {
		        menu.add(3, info.position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
	        }
	        if (shareEnabled) {
	            menu.add(4, info.position, Menu.NONE, R.string.audio_context_menu_share);
	        }
        }
    }
	
    /**
     * Each group id picks an action: 1 to 3 set the ringtone types, 4 shares the track, and 6
     * opens the track-info lookup. 11 and 12 start a download and 13 cancels it. 14 and 15 play,
     * 16 and 17 pause or stop, 18 resets the saved position, and 19 deletes the cached file.
     * Unknown groups go straight to the superclass.
     */
    @Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		// An item id of -1 carries no list position, so the superclass handles it.
		int position = item.getItemId();
		if (position != -1) {
            position += listOffset;
            
            int menuId = item.getGroupId();
            switch (menuId) {
            case 1:
            	if (ringtoneEnabled) {
            		setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
            	}
            	break;
            	
            case 2:
            	if (notificationEnabled) {
            		setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
            	}
            	break;
            	
            case 3:
            	if (alarmEnabled) {
            		setAsRingtone(position, RingtoneManager.TYPE_ALARM);
            	}
            	break;
            	
            case 4:
            	if (shareEnabled) {
                	Intent intent = null;
            		// Only the long-pressed item is described, not what is playing, unlike the
            		// action bar share.
            		if (playlist != null) {
		        		AudioItem audioItem = playlist.getItem(position);
		            	if (audioItem != null) {
		                	String text = describeTrack(audioItem);
		            		
		            		// describeTrack gives an empty string when the item has neither title
		            		// nor URI, so the activity title is used instead.
		            		if ((text == null) || (text.length() == 0)) {
		        		    	String title = ActionBarHelper.getActivityTitle(this, activityIndex);
		        		    	String listening = getString(R.string.listening_to);
		        		    	text = listening + " " + title;
		            		}

		            		intent = new Intent(Intent.ACTION_SEND);
		                    intent.setType("text/plain");
		                    intent.putExtra(Intent.EXTRA_TEXT, text);
	            		}
	            		else {
	            			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
	            		}
            		}
            		else {
            			Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
            		}
            		
            		if (intent != null) {
                		startActivity(intent);
            		}
            	}
            	break;
				
			case 6:
	            if (playlist != null) {
	            	AudioItem audioItem = playlist.getItem(position);
	            	if (audioItem != null) {
	            		audioItem.getTrackType().isLiveStream();
    	    			pendingTrackItem = audioItem;
    	            	showDialog(GETTING_TRACK_INFO);
	            	}
	            }
				break;
			
			case 11:
                if (playlist != null) {
                	AudioItem audioItem = playlist.getItem(position);
                	if ((audioItem != null) && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
		        		// With the cache service bound, it is called directly; otherwise a
		        		// DOWNLOAD intent starts the download. Cases 11 and 12 differ only in the
		        		// last startDownload argument and in the AUTOPLAY extra.
		        		if (audioCacheService != null) {
							audioCacheService.startDownload(audioItem.getUri(), false, true);
		                } 
		        		else {
			        		Intent intent = new Intent("com.mivorio.dev220232.app214731.AudioCache.action.DOWNLOAD").setPackage(getPackageName());
			        		intent.putExtra("com.mivorio.dev220232.app214731.extra.FROM_URI", audioItem.getUri());
			        		intent.putExtra("com.mivorio.dev220232.app214731.extra.AUTOPLAY", true);
			                startService(intent);
		        		}
		        		
    	    	        AnalyticsHelper.trackEventWithLabel("Soundboard", "Play", "Audio21057");
                	}
                }
				break;
			
			case 12:
                if (playlist != null) {
                	AudioItem audioItem = playlist.getItem(position);
                	if ((audioItem != null) && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
		        		if (audioCacheService != null) {
							audioCacheService.startDownload(audioItem.getUri(), false, false);
		                } else {
			        		Intent intent = new Intent("com.mivorio.dev220232.app214731.AudioCache.action.DOWNLOAD").setPackage(getPackageName());
			        		intent.putExtra("com.mivorio.dev220232.app214731.extra.FROM_URI", audioItem.getUri());
			        		intent.putExtra("com.mivorio.dev220232.app214731.extra.AUTOPLAY", false);
			                startService(intent);
		        		}
                	}
                }
				break;
			
			case 13:
	            if ((playlist != null) && (audioCacheService != null)) {
	            	AudioItem audioItem = playlist.getItem(position);
	            	if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
	            	}
	            }
				break;
			
			case 14:
				playTrack(position);
    	        AnalyticsHelper.trackEventWithLabel("Soundboard", "Play", "Audio21057");
				break;
			
			case 15:
				playTrack(position);
    	        AnalyticsHelper.trackEventWithLabel("Soundboard", "Play", "Audio21057");
				break;
			
			case 16:
	    		// Acts only when the service plays this playlist and the chosen row is its current
	    		// track.
	    		if ((audioService != null) && (playlist != null) 
	    				&& (playlist.matches(audioService.getPlaylist())) && 
	    				(playlist.isCurrentIndex(position))) {
	    			audioService.applyPlaylist();
					audioService.setAutoAdvance(false);
	                startService(new Intent(audioService.getPauseAction()).setPackage(getPackageName()));
	            }
				break;
			
			case 17:
	    		if ((audioService != null) && (playlist != null) 
	    				&& (playlist.matches(audioService.getPlaylist())) && 
	    				(playlist.isCurrentIndex(position))) {
	    			audioService.applyPlaylist();
					audioService.setAutoAdvance(false);
	                startService(new Intent(audioService.getStopAction()).setPackage(getPackageName()));
	    		}
				break;
				
			// Resets the cached playback position, keyed by getItemKey, to 0. If the row is the
			// playing track, playback is cancelled first. The list redraws only when something
			// changed.
			case 18:
	    		if ((audioService != null) && (playlist != null)) {
	    	        boolean updateAdapter = false;
		    		if ((playlist.matches(audioService.getPlaylist())) && 
		    				(playlist.isCurrentIndex(position))) {
		    			audioService.applyPlaylist();
						audioService.setAutoAdvance(false);
		    			audioService.cancelPlayback();
		    			
		                if (audioCacheService != null) {
		        			String url = playlist.getItemKey(position);
		    	        	audioCacheService.setPlaybackPosition(url, 0);
		                }
		                updateAdapter = true;
		    		}
		    		else if (audioCacheService != null) {
	    	    		String url = playlist.getItemKey(position);
	    	        	audioCacheService.setPlaybackPosition(url, 0);
		    			
			            updateAdapter = true;
		    		}

			    	if (updateAdapter) {
	                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
	                    if (listAdapter != null) {
	                    	listAdapter.notifyDataSetChanged();
	                    }
			    	}
	    		}
				break;
			
			case 19:
	            if ((playlist != null)) {
	            	AudioItem audioItem = playlist.getItem(position);
	            	if (audioItem != null) {
			    		if (audioCacheService != null) {
							audioCacheService.deleteCached(audioItem.getUri());
						} 
			    		else {
			        		Intent intent = new Intent("com.mivorio.dev220232.app214731.AudioCache.action.DELETE").setPackage(getPackageName());
			        		intent.putExtra("com.mivorio.dev220232.app214731.extra.FROM_URI", audioItem.getUri());
			                startService(intent);
			    		}
	            	}
	            }
				break;
				
			default:
				// Returns directly, so handled is not set for groups this activity does not know.
				return super.onContextItemSelected(item);
            }
            handled = true;
		}
		else {
			handled = super.onContextItemSelected(item);
		}
    	return handled;
	}
	
	@Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
    	// Shifts the row position by listOffset. A negative index is not played, but the
    	// superclass still gets the click.
    	int index = position + listOffset;

		if (index >= 0) {
		    playTrack(index);

            AnalyticsHelper.trackEventWithLabel("Soundboard", "Play", "Audio21057");
        }

        super.onListItemClick(listView, view, position, id);
    }
	
    /**
     * The running list refresh task. refreshList cancels and replaces it, and onStop cancels and
     * clears it.
     */
    private ListRefreshTask refreshTask;

    /**
     * Each connection object is created once, so unbindService receives the same instance that was
     * passed to bindService.
     */
    private ServiceConnection playerConnection = new PlaybackServiceConnectionAlt(this);
    private ServiceConnection cacheConnection = new CacheServiceConnectionAlt(this);
}
