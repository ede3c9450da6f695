package com.albeto.bodyguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

public class MotionDetectionTest extends Phone {

	/**
	 * Logs in on a fresh phone with no settings saved, so the app falls back on its default
	 * delays.
	 */
	Main main() throws Exception {
		user("Ann", "ann@example.com", "555-0101");
		return phone("ann@example.com", "phone-a");
	}

	/**
	 * Advances the paused main looper's clock and runs each task that falls due; no real time
	 * passes.
	 */
	static void wait(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void theCountdownThenAMovementRaiseTheAlarmAfterTheUsersDelays() throws Exception {
		user("Ann", "ann@example.com", "555-0101");
		// Saved before login so the app reads them: alarm delay 3 s, start delay 5 s, flash on.
		Soap.apiGeneralSettingCreate("ann@example.com", "3", "5", "1");
		Main main = phone("ann@example.com", "phone-a");
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);

		click(main, "Start");
		assertEquals("5", text(main, R.id.txtMotionCountDown));
		wait(5);
		// Peeked rather than taken, so next() below can still open the same intent; the 3 s alarm
		// delay arrives as 3000.
		Intent detecting = shadowOf(app).peekNextStartedActivity();
		assertEquals(3000, detecting.getIntExtra("alarm_delay", 0));
		assertEquals(View.VISIBLE, main.findViewById(R.id.linear_motion_detection).getVisibility());
		MotionDetectionActivity detection = next();

		// A reading close to rest does not raise the alarm, even after ten seconds.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0, 0.3f, 9.8f }).build());
		wait(10);
		assertNull(shadowOf(app).getNextStartedActivity());
		// A large sideways reading counts as movement: the torch comes on at once, and the alarm
		// opens after 3 s, not at 2.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 8, 3, 9.8f }).build());
		Camera camera = ReflectionHelpers.getField(detection, "camera");
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		wait(2);
		assertNull(shadowOf(app).getNextStartedActivity());
		wait(1);
		assertTrue(next() instanceof AlarmActivity);
		assertTrue(detection.isFinishing());

		click(main, "Start");
		assertEquals(View.VISIBLE, main.findViewById(R.id.linear_count_down).getVisibility());
	}

	@Test
	public void backCancelsTheDefaultCountdown() throws Exception {
		Main main = main();
		click(main, "Start");
		assertEquals("30", text(main, R.id.txtMotionCountDown));

		click(main, "Back");
		assertEquals(View.GONE, main.findViewById(R.id.linear_count_down).getVisibility());
		// Waiting well past the 30 s default shows that the cancelled countdown started nothing.
		wait(40);
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
