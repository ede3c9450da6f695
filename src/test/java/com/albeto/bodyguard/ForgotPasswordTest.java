/*
 * Runs the reset form from the launch screen and checks the reply dialog and the server's stored
 * password.
 */
package com.albeto.bodyguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;

public class ForgotPasswordTest extends Phone {

	@Test
	public void resetMailsANewPassword() throws Exception {
		user("Ann", "ann@example.com", "555-0101");
		Activity start = reset("ann@example.com");

		assertEquals("A new password has been mailed to ann@example.com", dialog());
		// The stored password no longer equals PASSWORD, so the server replaced it.
		assertNotEquals(PASSWORD, server.users.get("ann@example.com").password);
		click(start, "Back");
		assertTrue(next() instanceof BodyguardActivity);
		assertTrue(start.isFinishing());
	}

	@Test
	public void anUnknownEmailIsReported() throws Exception {
		// No user() call comes first here, so the server does not know the address.
		reset("nobody@example.com");
		assertEquals("nobody@example.com is not registered\n", dialog());
	}

	Activity reset(String email) throws Exception {
		Activity start = launch();
		click(start, "Forgot password");
		type(start, R.id.txtForgotPassUserName, email);
		click(start, "Reset");
		return start;
	}
}
