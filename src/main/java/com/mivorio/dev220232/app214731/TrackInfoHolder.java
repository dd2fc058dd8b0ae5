/*
 * Holds title, subtitle, url, description and an item list for a PlaylistLoader; text starts empty
 * and the list as a new ArrayList, so none is null after construction.
 */
package com.mivorio.dev220232.app214731;

import java.util.ArrayList;
import java.util.List;

final class TrackInfoHolder {
	
	final PlaylistLoader owner;
	String title;
	String subtitle;
	String url;
	String description;
	List items;
	
	private TrackInfoHolder(final PlaylistLoader owner) {
		this.owner       = owner;
		this.title       = "";
		this.subtitle    = "";
		this.url         = "";
		this.description = "";
		this.items       = new ArrayList();
	}
	
	// The second argument is ignored.
	TrackInfoHolder(final PlaylistLoader owner, final byte unused) {
		this(owner);
	}
	
}
