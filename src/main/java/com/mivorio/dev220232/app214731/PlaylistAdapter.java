/*
 * Feeds a list one inflated row per playlist track, reusing rows through a ViewHolder kept in the
 * view tag. setPlaylist swaps the data and tells the list to redraw, which also moves the icon
 * when the current index has changed.
 */
package com.mivorio.dev220232.app214731;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows a row per track of a playlist: the title in R.id.title, the description in
 * R.id.subtitle, and the R.id.icon image only on the current track's row.
 */
final class PlaylistAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final int rowLayoutId;
	private Playlist playlist;

	PlaylistAdapter(Context context, Playlist playlist, int rowLayoutId) {
		this.inflater = LayoutInflater.from(context);
		this.playlist = playlist;
		this.rowLayoutId = rowLayoutId;
	}

	void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null playlist shows an empty list.
		return playlist == null ? 0 : playlist.size();
	}

	@Override
	public Object getItem(int position) {
		return playlist == null ? null : playlist.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so ids are not stable across playlist changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder;
		// A recycled row already carries its holder, so findViewById runs only once per row.
		if (row == null) {
			row = inflater.inflate(rowLayoutId, parent, false);
			holder = new ViewHolder();
			holder.titleView = (TextView) row.findViewById(R.id.title);
			holder.subtitleView = (TextView) row.findViewById(R.id.subtitle);
			holder.iconView = (ImageView) row.findViewById(R.id.icon);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}
		AudioItem item = playlist.getItem(position);
		// Each view is optional, which lets row layouts leave out the subtitle or the icon.
		if (holder.titleView != null) {
			holder.titleView.setText(item.getTitle());
		}
		if (holder.subtitleView != null) {
			holder.subtitleView.setText(item.getDescription());
		}
		if (holder.iconView != null) {
			// INVISIBLE rather than GONE keeps the icon's space, so titles line up on every row.
			holder.iconView.setVisibility(playlist.isCurrentIndex(position) ? View.VISIBLE : View.INVISIBLE);
		}
		return row;
	}
}
