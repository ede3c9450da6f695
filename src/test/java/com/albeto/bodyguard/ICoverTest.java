/*
 * Checks the iCover list from the guard's side. The users who named this guard appear in order:
 * approved ones green and checked, pending ones read-coloured and unchecked with unchek_image. A
 * long press and confirm on an approved user removes the guard from that user's list. The rest of
 * the list shifts up, and one guard_delete notice is pushed to that user's device.
 */
package com.albeto.bodyguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ICoverTest extends Phone {

	@Test
	public void iCoverListsWhomIGuardAndALongPressStopsGuardingOne() throws Exception {
		user("Ann", "ann@example.com", "555-0101");
		user("Bob", "bob@example.com", "555-0102");
		user("Cid", "cid@example.com", "555-0103");
		Soap.apiUserGuard("ann@example.com", "bob@example.com", "", "", "", "");
		Soap.apiGuardApprove("ann@example.com", "bob@example.com", "1");
		// This user's request is never approved, which gives the pending row.
		Soap.apiUserGuard("cid@example.com", "bob@example.com", "", "", "", "");
		// The guarded user logs in on device "phone-a" so the removal notice has a device to
		// reach.
		Soap.apiUserLogin("ann@example.com", PASSWORD, "0", "phone-a");
		Main main = phone("bob@example.com", "phone-b");
		click(main, "iCover");
		GuardViewActivity cover = next();

		assertEquals("ann@example.com", text(cover, R.id.txtGuardViewEmail1));
		assertEquals(R.drawable.text_fild_green, shadowOf(cover.findViewById(R.id.txtGuardViewEmail1).getBackground()).getCreatedFromResId());
		assertTrue(((CheckBox) cover.findViewById(R.id.chkGuardViewEmail1)).isChecked());
		assertEquals("cid@example.com", text(cover, R.id.txtGuardViewEmail2));
		assertEquals(R.drawable.text_fild_read, shadowOf(cover.findViewById(R.id.txtGuardViewEmail2).getBackground()).getCreatedFromResId());
		assertFalse(((CheckBox) cover.findViewById(R.id.chkGuardViewEmail2)).isChecked());
		assertEquals(R.drawable.unchek_image, shadowOf((CheckBox) cover.findViewById(R.id.chkGuardViewEmail2)).getButtonDrawableId());

		cover.findViewById(R.id.txtGuardViewEmail1).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("You no longer guard ann@example.com", dialog());
		// The guarded user's own guard list is now empty, which is the server side of the removal.
		assertTrue(server.users.get("ann@example.com").guards.isEmpty());
		assertEquals("cid@example.com", text(cover, R.id.txtGuardViewEmail1));
		assertEquals(1, pushes("phone-a"));
		assertEquals("guard_delete", shadowOf(app).getNextStartedActivity().getStringExtra("notification_type"));
	}
}
