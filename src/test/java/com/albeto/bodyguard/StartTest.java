package com.albeto.bodyguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;

import org.junit.Test;

public class StartTest extends Phone {

	@Test
	public void splashGivesWayToTheLoginForm() throws Exception {
		Activity start = launch();

		assertTrue(start instanceof BodyguardActivity);
		assertTrue(new File(Environment.getExternalStorageDirectory(), "bodyguard").isDirectory());
		// Launch asks C2DM for a registration id by starting a service with the REGISTER action.
		assertEquals("com.google.android.c2dm.intent.REGISTER", shadowOf(app).getNextStartedService().getAction());
		assertNotNull(start.findViewById(R.id.txtUserName));
	}

	@Test
	public void aStoredLoginGoesStraightToMain() throws Exception {
		user("Ann", "ann@example.com", "555-0101");
		storeLogin("ann@example.com", PASSWORD);
		launch();

		// Main opens without any typing, which shows that the stored login was accepted.
		assertTrue(next() instanceof Main);
	}

	@Test
	public void aStoredLoginThatTheServerRefusesShowsTheLoginForm() throws Exception {
		// No user is registered, so the server refuses this email.
		storeLogin("gone@example.com", PASSWORD);
		Activity start = launch();
		// Runs what the launch left queued, including the result of the login call.
		idle();

		assertNotNull(start.findViewById(R.id.txtUserName));
	}

	@Test
	public void aStoredLoginWithTheServerDownShowsTheLoginForm() throws Exception {
		storeLogin("ann@example.com", PASSWORD);
		// With the server stopped, the login call cannot connect, and the app shows its server
		// error.
		server.stop();
		Activity start = launch();
		idle();

		assertNotNull(start.findViewById(R.id.txtUserName));
		assertEquals(app.getString(R.string.server_error), dialog());
	}

	/**
	 * Writes the keys that the app reads as a saved login; commit writes them at once, before the
	 * launch.
	 */
	void storeLogin(String email, String password) {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("myEmail", email).putString("password", password).commit();
	}
}
