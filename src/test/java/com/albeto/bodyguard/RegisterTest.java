package com.albeto.bodyguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class RegisterTest extends Phone {

	@Test
	public void aRegisteredUserCanLogIn() throws Exception {
		RegisterActivity register = fill("Ann", "ann@example.com", "555-0101");
		assertEquals("You are registered, you can log in now", dialog());
		// Dismissing the success dialog closes the registration screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		assertTrue(register.isFinishing());

		assertEquals("555-0101", server.users.get("ann@example.com").phone);
		// Logging in with the new account and opening the next activity is the last check.
		phone("ann@example.com", "phone-a");
	}

	@Test
	public void eachWrongFieldIsReported() throws Exception {
		// fill always types a password, so only the name, email and phone can fail; the email
		// fails because it has no domain after the @.
		fill("", "ann@", "");
		// One line per failing field, in the server's order of checks: name, email, phone.
		assertEquals("Please enter your name\nPlease enter a valid email\nPlease enter your phone number\n", dialog());
		assertTrue(server.users.isEmpty());
	}

	RegisterActivity fill(String name, String email, String phone) throws Exception {
		Activity start = launch();
		click(start, "Register");
		RegisterActivity register = next();
		type(register, R.id.txtRegisterName, name);
		type(register, R.id.txtRegisterEmail, email);
		type(register, R.id.txtRegisterPhone, phone);
		type(register, R.id.txtRegisterPassword, PASSWORD);
		click(register, "Register");
		return register;
	}
}
