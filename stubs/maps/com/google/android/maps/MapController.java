/*
 * Stand-in for the Maps add-on (com.google.android.maps), a library of the phone's system image that
 * no registry serves. It draws no map; it keeps what the app gives it so that a run can read it.
 */
package com.google.android.maps;

public class MapController {

	int zoom = 1;
	GeoPoint center = new GeoPoint(0, 0);

	public int setZoom(int zoomLevel) {
		zoom = zoomLevel;
		return zoom;
	}

	public void animateTo(GeoPoint point) {
		center = point;
	}
}
