/*
 * Covers the push-driven GuardRequest screen in three cases: a request accepted while the server
 * works, the same answer with the server stopped, and the notice a user gets when a guard removes
 * them. request() registers two users and logs the second in on device "phone-b". It then stores
 * the first user's request through Soap, delivers that phone's pushes and returns the screen they
 * open.
 */
package com.albeto.bodyguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class GuardRequestTest extends Phone {

	GuardRequest request() throws Exception {
		user("Ann", "ann@example.com", "555-0101");
		user("Bob", "bob@example.com", "555-0102");
		phone("bob@example.com", "phone-b");
		Soap.apiUserGuard("ann@example.com", "bob@example.com", "", "", "", "");
		pushes("phone-b");
		return next();
	}

	@Test
	public void acceptingAGuardRequestApprovesTheGuard() throws Exception {
		GuardRequest request = request();

		assertEquals("Ann (ann@example.com) asks you to be a guard", dialog());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The condition goes to waitFor as a lambda, so it is evaluated again rather than once.
		// Status "1" on the first guard entry is the approval.
		assertTrue(waitFor(() -> server.users.get("ann@example.com").guards.get(0).status.equals("1") && request.isFinishing()));
	}

	@Test
	public void anAnswerThatDoesNotReachTheServerIsReportedAndTheRequestAskedAgain() throws Exception {
		GuardRequest request = request();
		server.stop();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		assertTrue(waitFor(() -> app.getString(R.string.server_error).equals(dialog())));
		assertFalse(request.isFinishing());
		// Dismissing the error brings the same question back, so the user can answer again.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		assertEquals("Ann (ann@example.com) asks you to be a guard", dialog());
	}

	@Test
	public void aRemovedUserIsTold() throws Exception {
		user("Ann", "ann@example.com", "555-0101");
		user("Bob", "bob@example.com", "555-0102");
		Soap.apiUserGuard("ann@example.com", "bob@example.com", "", "", "", "");
		phone("ann@example.com", "phone-a");
		// The guard comes first, then the guarded user: the guard drops the user, and the user's
		// phone is told.
		Soap.apiIcoverDelete("bob@example.com", "ann@example.com");
		pushes("phone-a");
		GuardRequest notice = next();

		assertEquals("bob@example.com removed you from guard", dialog());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		assertTrue(notice.isFinishing());
	}
}
