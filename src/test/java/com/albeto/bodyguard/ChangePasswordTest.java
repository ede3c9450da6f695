/*
 * Drives the Settings, Change password path through the UI, then checks the server's stored
 * password and the form. change() creates and logs in one user, fills the three fields and saves.
 * It returns the screen so the tests can read its fields.
 */
package com.albeto.bodyguard;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ChangePasswordTest extends Phone {

	ChangePassword change(String current, String password, String confirm) throws Exception {
		user("Ann", "ann@example.com", "555-0101");
		Main main = phone("ann@example.com", "phone-a");
		click(main, "Settings");
		click(next(), "Change password");
		ChangePassword change = next();
		type(change, R.id.txtChCurrentPassword, current);
		type(change, R.id.txtChNewPassword, password);
		type(change, R.id.txtChConfirmPassword, confirm);
		click(change, "Save");
		return change;
	}

	@Test
	public void theNewPasswordIsSavedAndTheFieldsCleared() throws Exception {
		ChangePassword change = change(PASSWORD, "newer", "newer");

		assertEquals("Your password is changed", dialog());
		assertEquals("newer", server.users.get("ann@example.com").password);
		assertEquals("", text(change, R.id.txtChCurrentPassword));
		assertEquals("", text(change, R.id.txtChNewPassword));
		assertEquals("", text(change, R.id.txtChConfirmPassword));
	}

	@Test
	public void errorsAreListedAndNothingChanges() throws Exception {
		ChangePassword change = change("wrong", "newer", "other");

		// Both errors are listed in one dialog, each ending in a newline: the wrong current
		// password first, then the mismatch.
		assertEquals("The current password is wrong\nThe new passwords are not the same\n", dialog());
		assertEquals(PASSWORD, server.users.get("ann@example.com").password);
		// The new password field keeps its text on failure; only a successful save clears the
		// fields.
		assertEquals("newer", text(change, R.id.txtChNewPassword));
	}
}
