/*
 * Covers the instant alarm that a long press on the motion detection button sets off. With a
 * simulated GPS fix, the first test checks three things. The alarm sounds at once with no
 * countdown, and only the approved guard's device gets the push carrying position, name and phone.
 * The alarm dialog then stops only for the right password. The second test stops the server and
 * expects the alarm_not_sent text in that dialog.
 */
package com.albeto.bodyguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class InstantAlarmTest extends Phone {

	/** A finger held on the view for a second. */
	static void longPress(View view) {
		// Both events share this down time, as the events of one gesture do.
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// Advancing the main looper's clock by a full second lets the platform's long-press
		// timeout pass before the finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
		idle();
	}

	@Test
	public void aLongPressSendsTheAlarmWithThePositionToApprovedGuards() throws Exception {
		user("Ann", "ann@example.com", "555-0101");
		user("Bob", "bob@example.com", "555-0102");
		user("Cid", "cid@example.com", "555-0103");
		// The second guard is never approved, so its phone should get nothing.
		Soap.apiUserGuard("ann@example.com", "bob@example.com", "cid@example.com", "", "", "");
		Soap.apiGuardApprove("ann@example.com", "bob@example.com", "1");
		Soap.apiUserLogin("bob@example.com", PASSWORD, "0", "phone-b");
		Soap.apiUserLogin("cid@example.com", PASSWORD, "0", "phone-c");
		Main main = phone("ann@example.com", "phone-a");
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(48.5);
		fix.setLongitude(2.25);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

		longPress(main.findViewById(R.id.btnStartMotionDetection));
		assertTrue(alarmSounds());
		// The countdown row stays hidden, which shows the alarm started without a delay.
		assertEquals(View.GONE, main.findViewById(R.id.linear_count_down).getVisibility());

		assertEquals(0, pushes("phone-c"));
		assertEquals(1, pushes("phone-b"));
		Intent map = shadowOf(app).getNextStartedActivity();
		// The coordinates arrive as strings written from the fix's doubles, so 48.5 gives "48.5".
		assertEquals("48.5", map.getStringExtra("latitude"));
		assertEquals("2.25", map.getStringExtra("longitude"));
		assertEquals("Ann", map.getStringExtra("user_name"));
		assertEquals("555-0101", map.getStringExtra("user_phone"));

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.txtAlarmPassword)).setText("wrong");
		dialog.findViewById(R.id.btnStopAlarm).performClick();
		idle();
		assertEquals("Wrong Password", ((TextView) dialog.findViewById(R.id.txtAlarmError)).getText().toString());
		((EditText) dialog.findViewById(R.id.txtAlarmPassword)).setText(PASSWORD);
		dialog.findViewById(R.id.btnStopAlarm).performClick();
		idle();
		// With the right password the dialog itself closes, unlike the wrong try, which kept it
		// up.
		assertFalse(dialog.isShowing());
		assertTrue(silent());
	}

	@Test
	public void anAlarmThatDoesNotReachTheServerIsReported() throws Exception {
		user("Ann", "ann@example.com", "555-0101");
		Main main = phone("ann@example.com", "phone-a");
		server.stop();
		longPress(main.findViewById(R.id.btnStartMotionDetection));

		TextView error = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.txtAlarmError);
		assertEquals(app.getString(R.string.alarm_not_sent), error.getText().toString());
	}
}
