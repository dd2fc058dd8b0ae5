/*
 * Parcelable.Creator for AudioItem. createFromParcel delegates to AudioItem's Parcel constructor,
 * and newArray returns a typed AudioItem array so the framework can unparcel arrays.
 */
package com.mivorio.dev220232.app214731;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Used to create AudioItem instances from their Parcel.
 */
final class AudioItemCreator implements Parcelable.Creator {
	@Override
	public Object createFromParcel(Parcel in) {
		// Must read fields in the same order that AudioItem writes them to the Parcel.
		return new AudioItem(in);
	}

	@Override
	public Object[] newArray(int size) {
		return new AudioItem[size];
	}
}
