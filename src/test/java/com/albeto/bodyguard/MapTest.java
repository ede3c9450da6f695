/*
 * Checks the screen a guard's phone opens for another user's alarm: a marker at the sent position,
 * centred at zoom 13, with the name and phone. The alarm sound stops on Close, or on leaving with
 * Back.
 */
package com.albeto.bodyguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MapTest extends Phone {

	@Test
	public void aFriendsAlarmShowsWhereTheyAreUntilClose() throws Exception {
		user("Ann", "ann@example.com", "555-0101");
		user("Bob", "bob@example.com", "555-0102");
		Soap.apiUserGuard("ann@example.com", "bob@example.com", "", "", "", "");
		Soap.apiGuardApprove("ann@example.com", "bob@example.com", "1");
		phone("bob@example.com", "phone-b");
		Soap.apiInstantNotification("ann@example.com", "48.5", "2.25");
		pushes("phone-b");
		Googlemap_Activity map = next();

		MapView view = (MapView) map.findViewById(R.id.mapview);
		GeoPoint marker = ((MapItemizedOverlay) view.getOverlays().get(0)).getItem(0).getPoint();
		// GeoPoint holds millionths of a degree, so "48.5" becomes 48500000 and "2.25" becomes
		// 2250000.
		assertEquals(48500000, marker.getLatitudeE6());
		assertEquals(2250000, marker.getLongitudeE6());
		assertEquals(marker, view.getMapCenter());
		assertEquals(13, view.getZoomLevel());
		assertEquals("Name: Ann\nPhone: 555-0101", text(map, R.id.txtGuardAddress));
		assertTrue(alarmSounds());

		click(map, "Close");
		assertTrue(silent());
		assertTrue(map.isFinishing());
	}

	@Test
	public void leavingTheMapWithBackStopsTheAlarm() throws Exception {
		// Built straight from an intent with only user_name, bypassing the push path, so that only
		// leaving the screen is tested.
		ActivityController<Googlemap_Activity> map = Robolectric.buildActivity(Googlemap_Activity.class,
				new Intent(app, Googlemap_Activity.class).putExtra("user_name", "Ann")).setup();
		assertTrue(alarmSounds());

		map.get().onBackPressed();
		// After Back, the lifecycle is run through to destroy so that the teardown path runs too.
		map.pause().stop().destroy();
		assertTrue(silent());
	}
}
