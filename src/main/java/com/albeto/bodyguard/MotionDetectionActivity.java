package com.albeto.bodyguard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;

/**
 * Shown while motion detection is on. The first accelerometer reading that departs clearly from
 * the phone at rest starts the alarm after the "alarm_delay" extra (milliseconds). When
 * Main.flash_status is "1" the camera flash is on from that movement until this screen leaves.
 */
public class MotionDetectionActivity extends Activity implements SensorEventListener {

	/** How far, in m/s2, a reading may stray from gravity alone before it counts as movement. */
	private static final float MOVEMENT = 2.0f;

	private SensorManager sensorManager;
	private Camera camera;
	private boolean moved = false;
	private Handler handler = new Handler();
	private Runnable alarm = new Runnable() {
		public void run() {
			startActivity(new Intent(MotionDetectionActivity.this, AlarmActivity.class));
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detection);

		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// At rest the reading is gravity alone, whichever way the phone lies
		double force = Math.sqrt(x * x + y * y + z * z);

		if (!moved && Math.abs(force - SensorManager.GRAVITY_EARTH) > MOVEMENT) {
			moved = true;
			if (Main.flash_status.equals("1")) {
				flashOn();
			}
			handler.postDelayed(alarm, getIntent().getIntExtra("alarm_delay", 10000));
		}
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	private void flashOn() {
		try {
			camera = Camera.open();
			Camera.Parameters parameters = camera.getParameters();
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			camera.setParameters(parameters);
			camera.startPreview();
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		sensorManager.unregisterListener(this);
		handler.removeCallbacks(alarm);
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}
}
