/*
 * Shows a friend's position on a map, taken from intent extras, with the friend's name, phone and
 * a reverse-geocoded address, while looping an alarm sound. The latitude and longitude arrive as
 * decimal-degree strings. They become a micro-degree GeoPoint, marked with a red pin, centred at
 * zoom 13, and centred again when the device's own location overlay gets its first fix. The
 * looping AsyncPlayer started at the end of onCreate is kept in aPlayer and stopped by closeMap or
 * onDestroy. Any exception in onCreate is swallowed, so the screen keeps whatever setup finished
 * before it.
 */
package com.albeto.bodyguard;

import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.media.AsyncPlayer;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.io.IOException;
import java.util.List;

public class Googlemap_Activity extends MapActivity {

	private TextView txtAddress;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map);
		try {
			// Stays null unless geocoding returns an address, and that choice decides which text
			// form is shown below.
			StringBuilder strReturnedAddress = null; 
			txtAddress=(TextView) findViewById(R.id.txtGuardAddress);
			// If the intent has no extras this is null, and the next call throws into the outer
			// catch, so no text, marker or sound appear.
			Bundle extras = getIntent().getExtras();
			String latitude = extras.getString("latitude");
			String longitude = extras.getString("longitude");
			String user_name = extras.getString("user_name");
			String user_phone = extras.getString("user_phone");
			// Null is turned into an empty string so the equals checks below cannot throw; an
			// empty coordinate means no marker and no geocoding.
			if (latitude == null || latitude.equals(""))
				latitude = "";
			if (longitude == null || longitude.equals(""))
				longitude = "";
			MapView mapView = (MapView) findViewById(R.id.mapview);
			mapView.setBuiltInZoomControls(true);

			List<Overlay> mapOverlays = mapView.getOverlays();
			Drawable drawable = this.getResources().getDrawable(
					R.drawable.map_marker_red);
			MapItemizedOverlay itemizedoverlay = new MapItemizedOverlay(
					drawable, this);

			// Both coordinates must be non-empty. A non-numeric string throws
			// NumberFormatException into the outer catch, which skips the address text and the
			// sound.
			if (!latitude.equals("") && !longitude.equals("")) {
				// GeoPoint takes integer micro-degrees, for example latitude "51.5" times 1E6
				// gives 51500000.
				final GeoPoint point = new GeoPoint(
						(int) (Double.parseDouble(latitude) * 1E6),
						(int) (Double.parseDouble(longitude) * 1E6));
				OverlayItem overlayitem = new OverlayItem(point,
						"Friend In Trouble", "Your Friend " + user_name
								+ " is in trouble");
				itemizedoverlay.addOverlay(overlayitem);
				mapOverlays.add(itemizedoverlay);
				MyLocationOverlay myLocationOverlay = new MyLocationOverlay(
						Googlemap_Activity.this, mapView);

				mapView.getOverlays().add(myLocationOverlay);
				final MapController mapController = mapView.getController();
				mapController.setZoom(13); //zoom level 13.
				mapController.animateTo(point);
				// When the device's own location first arrives, the map would otherwise drift
				// toward it, so this centres it back on the friend's point.
				myLocationOverlay.runOnFirstFix(new Runnable() {
					public void run() {
						mapController.animateTo(point);
					}
				});
				Geocoder geocoder = new Geocoder(this);
				// Requests at most one address. Without one (the geocoding service can fail), only
				// name and phone are shown.
				List<Address> addresses = null;
				try {
					addresses = geocoder.getFromLocation(
							Double.parseDouble(latitude),
							Double.parseDouble(longitude), 1);
				} catch (IOException e) {
				}

				if (addresses != null && !addresses.isEmpty()) {
					Address returnedAddress = addresses.get(0);
					strReturnedAddress = new StringBuilder("Address: ");
					// getMaxAddressLineIndex is the last valid index, hence the <=; when it
					// returns -1 the loop is skipped and the text is just "Address: ".
					for (int i = 0; i <= returnedAddress
							.getMaxAddressLineIndex(); i++) {
						strReturnedAddress.append(returnedAddress.getAddressLine(i)).append("\n");
					}
				} 
			}
			
			if(strReturnedAddress!=null)
				txtAddress.setText("Name: "+ user_name +"\nPhone: "+ user_phone +"\n"+strReturnedAddress.toString());
			else
				txtAddress.setText("Name: "+ user_name +"\nPhone: "+ user_phone);
			// aPlayer is assigned only here, and closeMap or onDestroy stops it.
			aPlayer = new AsyncPlayer("aPlayerMap");
			// loop the alarm sound until the map is closed
			aPlayer.play(
							Googlemap_Activity.this,
							Uri.parse("android.resource://"
									+ getApplicationContext().getPackageName()
									+ "/" + R.raw.alarm), true, AudioManager.STREAM_NOTIFICATION);
		} catch (Exception e) {
		}

	}
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	private AsyncPlayer aPlayer;
	
	public void closeMap(View v)
	{
		// Null when onCreate failed before the sound started
		if (aPlayer != null)
			aPlayer.stop();
		this.finish();
	}
	
	@Override
	protected void onDestroy() {
		// Back leaves the map without closeMap, and the sound stops with it
		if (aPlayer != null)
			aPlayer.stop();
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
	super.onPause();
	}
}
