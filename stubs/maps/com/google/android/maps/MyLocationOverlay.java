/*
 * Stand-in for the Maps add-on (com.google.android.maps), a library of the phone's system image that
 * no registry serves. It draws no map; it keeps what the app gives it so that a run can read it.
 */
package com.google.android.maps;

import android.content.Context;

/** The phone's own position on the map. The stand-in has no position fix, so none arrives. */
public class MyLocationOverlay extends Overlay {

	public MyLocationOverlay(Context context, MapView mapView) {
	}

	public boolean runOnFirstFix(Runnable runnable) {
		return false;
	}
}
