/*
 * Checks that logout clears the device on the server, blanks the stored login, opens
 * BodyguardActivity and finishes Main.
 */
package com.albeto.bodyguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;

public class LogoutTest extends Phone {

	@Test
	public void logoutClearsTheLoginAndGoesBackToTheStart() throws Exception {
		user("Ann", "ann@example.com", "555-0101");
		Main main = phone("ann@example.com", "phone-a");
		click(main, "Logout");

		assertEquals("", server.users.get("ann@example.com").device);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// With a null default, "" can only come from a stored empty value, so the keys are
		// overwritten rather than removed.
		assertEquals("", prefs.getString("myEmail", null));
		assertEquals("", prefs.getString("password", null));
		assertTrue(next() instanceof BodyguardActivity);
		assertTrue(main.isFinishing());
	}
}
