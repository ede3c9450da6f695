/*
 * Checks the My guards screen against the server in three cases. Saving sends requests and colours
 * each field by status; bad entries are all reported and nothing is stored; a long press removes a
 * guard. guards() registers three users and logs the second in on device "phone-b" straight
 * through Soap. It then logs the first in through the UI and opens the screen. main is kept so the
 * tests can reopen the screen.
 */
package com.albeto.bodyguard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class GuardsTest extends Phone {

	Main main;

	GuardActivity guards() throws Exception {
		user("Ann", "ann@example.com", "555-0101");
		user("Bob", "bob@example.com", "555-0102");
		user("Cid", "cid@example.com", "555-0103");
		Soap.apiUserLogin("bob@example.com", PASSWORD, "0", "phone-b");
		main = phone("ann@example.com", "phone-a");
		click(main, "My guards");
		return next();
	}

	static int background(GuardActivity guards, int id) {
		// Returns the drawable resource id the field's background was created from, which is how
		// the screen marks a guard's status.
		return shadowOf(guards.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void savedGuardsGetARequestAndShowTheirStatus() throws Exception {
		GuardActivity guards = guards();
		type(guards, R.id.txtGuardEmail1, "bob@example.com");
		type(guards, R.id.txtGuardEmail2, "cid@example.com");
		click(guards, "Save");
		assertEquals("Your guards are saved", dialog());

		// Only the second user has a device, so exactly one push is expected there; the third user
		// never logged in.
		assertEquals(1, pushes("phone-b"));
		Intent request = shadowOf(app).getNextStartedActivity();
		assertEquals("guard_request", request.getStringExtra("notification_type"));
		assertEquals("ann@example.com", request.getStringExtra("user_email"));

		Soap.apiGuardApprove("ann@example.com", "bob@example.com", "1");
		click(main, "My guards");
		GuardActivity again = next();
		assertEquals("bob@example.com", text(again, R.id.txtGuardEmail1));
		// An approved guard with status "1" shows text_fild_green, a saved but unanswered one
		// shows text_fild_read, and an empty slot shows text_fild_blue.
		assertEquals(R.drawable.text_fild_green, background(again, R.id.txtGuardEmail1));
		assertEquals("cid@example.com", text(again, R.id.txtGuardEmail2));
		assertEquals(R.drawable.text_fild_read, background(again, R.id.txtGuardEmail2));
		assertEquals(R.drawable.text_fild_blue, background(again, R.id.txtGuardEmail3));
	}

	@Test
	public void badGuardsAreListedAndNothingIsSaved() throws Exception {
		GuardActivity guards = guards();
		type(guards, R.id.txtGuardEmail1, "ann@example.com");
		type(guards, R.id.txtGuardEmail2, "zed@example.com");
		type(guards, R.id.txtGuardEmail3, "bob@example.com");
		type(guards, R.id.txtGuardEmail4, "bob@example.com");
		click(guards, "Save");

		// One line per bad entry in field order: the user's own address, the unknown address, then
		// the address typed twice, listed once.
		assertEquals("You can't be your own guard\nzed@example.com is not registered\nbob@example.com is given twice\n", dialog());
		assertEquals(0, server.users.get("ann@example.com").guards.size());
	}

	@Test
	public void aLongPressRemovesAGuard() throws Exception {
		guards();
		Soap.apiUserGuard("ann@example.com", "bob@example.com", "cid@example.com", "", "", "");
		click(main, "My guards");
		GuardActivity guards = next();

		guards.findViewById(R.id.txtGuardEmail1).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("bob@example.com is no longer your guard", dialog());
		assertEquals(1, server.users.get("ann@example.com").guards.size());
		// After the removal, the remaining guard moves up into the first field.
		assertEquals("cid@example.com", text(guards, R.id.txtGuardEmail1));
	}
}
