/*
 * Checks that Main takes START_DELAY and the page URL from the server's settings. It also checks
 * that the page's web client moves a login URL into a popup and closes that popup on the
 * close-popup URL.
 */
package com.albeto.bodyguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MainTest extends Phone {

	@Test
	public void mainLoadsTheHelpTextsAndThePageWhoseLoginOpensInAPopup() throws Exception {
		// Blanked first, so the assertion below can pass only if Main set it from the server.
		Main.START_DELAY = "";
		user("Ann", "ann@example.com", "555-0101");
		Main main = phone("ann@example.com", "phone-a");

		assertEquals(server.settings.getProperty("START_DELAY"), Main.START_DELAY);
		WebView page = (WebView) main.findViewById(R.id.webViewFB);
		String url = server.settings.getProperty("FACEBOOK_URL");
		assertEquals(url, shadowOf(page).getLastLoadedUrl());

		WebViewClient client = shadowOf(page).getWebViewClient();
		client.onPageStarted(page, "https://m.facebook.com/login.php?next=like", null);
		Dialog popup = ShadowDialog.getLatestDialog();
		assertTrue(popup.isShowing());
		assertEquals("https://m.facebook.com/login.php?next=like",
				shadowOf((WebView) popup.findViewById(R.id.webViewFBLogin)).getLastLoadedUrl());

		// The close-popup URL shuts the popup and leaves the main page on the configured URL.
		client.onPageStarted(page, "http://m.facebook.com/plugins/close_popup.php", null);
		assertFalse(popup.isShowing());
		assertEquals(url, shadowOf(page).getLastLoadedUrl());
	}
}
