/*
 * Checks that a wrong password leaves the alarm sounding with "Wrong Password" shown, and that the
 * account password silences it, opens Main and finishes the alarm screen.
 */
package com.albeto.bodyguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class AlarmTest extends Phone {

	@Test
	public void onlyTheRightPasswordStopsTheAlarm() throws Exception {
		user("Ann", "ann@example.com", "555-0101");
		phone("ann@example.com", "phone-a");
		AlarmActivity alarm = (AlarmActivity) open(new Intent(app, AlarmActivity.class));
		// The password field, the stop button and the error text are looked up in this dialog, not
		// in the activity's own layout.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

		assertEquals("com.albeto.bodyguard:raw/alarm", app.getResources().getResourceName(2130837510));
		assertTrue(alarmSounds());

		((EditText) dialog.findViewById(R.id.txtAlarmPassword)).setText("wrong");
		dialog.findViewById(R.id.btnStopAlarm).performClick();
		idle();
		assertEquals("Wrong Password", ((TextView) dialog.findViewById(R.id.txtAlarmError)).getText().toString());
		assertTrue(alarmSounds());

		((EditText) dialog.findViewById(R.id.txtAlarmPassword)).setText(PASSWORD);
		dialog.findViewById(R.id.btnStopAlarm).performClick();
		assertTrue(silent());
		assertTrue(next() instanceof Main);
		assertTrue(alarm.isFinishing());
	}
}
