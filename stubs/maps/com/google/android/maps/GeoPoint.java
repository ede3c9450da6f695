/*
 * Stand-in for the Maps add-on (com.google.android.maps), a library of the phone's system image that
 * no registry serves. It draws no map; it keeps what the app gives it so that a run can read it.
 */
package com.google.android.maps;

/** A position in microdegrees. */
public class GeoPoint {

	private final int latitudeE6;
	private final int longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}
}
