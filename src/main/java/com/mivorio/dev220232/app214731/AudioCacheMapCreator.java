package com.mivorio.dev220232.app214731;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Used to create AudioCacheMap instances from their Parcel.
 */
final class AudioCacheMapCreator implements Parcelable.Creator {
	@Override
	public Object createFromParcel(Parcel in) {
		// Must read fields in the same order that AudioCacheMap writes them to the Parcel.
		return new AudioCacheMap(in);
	}

	@Override
	public Object[] newArray(int size) {
		return new AudioCacheMap[size];
	}
}
