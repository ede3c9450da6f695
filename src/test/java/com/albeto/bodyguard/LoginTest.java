/*
 * Checks what a login leaves behind: the address and password in default shared preferences, and
 * the stored registration id sent as the device. It also checks that a failed login lists its
 * errors and opens no screen.
 */
package com.albeto.bodyguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;

public class LoginTest extends Phone {

	@Test
	public void loginIsStoredAndOpensMain() throws Exception {
		user("Ann", "ann@example.com", "555-0101");
		Main main = phone("ann@example.com", "phone-a");

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
		assertEquals("ann@example.com", prefs.getString("myEmail", ""));
		assertEquals(PASSWORD, prefs.getString("password", ""));
	}

	@Test
	public void theRegistrationIdIsStoredAndSentWithTheLogin() throws Exception {
		user("Ann", "ann@example.com", "555-0101");
		registration("phone-a");
		// registration() stores the id under "c2dmRegistrationId", and the later login sends it as
		// the server's device.
		assertEquals("phone-a", PreferenceManager.getDefaultSharedPreferences(app).getString("c2dmRegistrationId", ""));

		phone("ann@example.com", "phone-a");
		assertEquals("phone-a", server.users.get("ann@example.com").device);
	}

	@Test
	public void loginErrorsAreListedInADialog() throws Exception {
		Activity start = launch();
		type(start, R.id.txtUserName, "nobody@example.com");
		click(start, "Login");

		// The unknown address comes first, then the missing password, each ending in a newline, in
		// one dialog.
		assertEquals("nobody@example.com is not registered\nPlease enter your password\n", dialog());
		// Null means no activity was started after the failed login.
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
