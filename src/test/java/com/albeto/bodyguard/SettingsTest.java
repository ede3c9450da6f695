package com.albeto.bodyguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class SettingsTest extends Phone {

	Main main;

	/**
	 * Returns the settings activity that the Settings click on Main started.
	 */
	GeneralSetting open() throws Exception {
		user("Ann", "ann@example.com", "555-0101");
		main = phone("ann@example.com", "phone-a");
		click(main, "Settings");
		return next();
	}

	@Test
	public void defaultsAreShownUntilSettingsAreSaved() throws Exception {
		GeneralSetting settings = open();
		// Nothing is stored on the server yet, so the form shows 10 for the alarm delay and 30 for
		// the start delay.
		assertEquals("10", text(settings, R.id.txtGeneralSettingAlarmStartAfter));
		assertEquals("30", text(settings, R.id.txtGeneralSettingStartDelay));

		type(settings, R.id.txtGeneralSettingAlarmStartAfter, "5");
		type(settings, R.id.txtGeneralSettingStartDelay, "20");
		((CheckBox) settings.findViewById(R.id.chkFlashStatus)).setChecked(true);
		click(settings, "Save");
		assertEquals("Settings saved", dialog());
		// The checked box reaches the server as "1", and the delays are stored as the strings that
		// were typed.
		assertEquals(Map.of("alarm_sec", "5", "delay_sec", "20", "flash_status", "1"), server.users.get("ann@example.com").settings);

		click(settings, "Back");
		assertTrue(settings.isFinishing());
		// Reopening the screen reads the settings back, so the saved values replace the defaults.
		click(main, "Settings");
		GeneralSetting again = next();
		assertEquals("5", text(again, R.id.txtGeneralSettingAlarmStartAfter));
		assertEquals("20", text(again, R.id.txtGeneralSettingStartDelay));
		assertTrue(((CheckBox) again.findViewById(R.id.chkFlashStatus)).isChecked());
	}

	@Test
	public void delaysThatAreNotWholeNumbersAreReported() throws Exception {
		GeneralSetting settings = open();
		// An empty alarm delay and a fraction both fail the server's digits-only check, which
		// gives one line each, alarm delay first.
		type(settings, R.id.txtGeneralSettingAlarmStartAfter, "");
		type(settings, R.id.txtGeneralSettingStartDelay, "1.5");
		click(settings, "Save");

		assertEquals("The alarm delay must be a whole number of seconds\nThe start delay must be a whole number of seconds\n", dialog());
	}

	@Test
	public void helpShowsTheServersTextsAndChangePasswordOpens() throws Exception {
		GeneralSetting settings = open();
		List<String> help = new ArrayList<>();
		// Each shown Help button, in layout order, opens a dialog whose message is collected.
		for (Button button : buttons(settings.getWindow().getDecorView(), "Help", new ArrayList<>())) {
			button.performClick();
			help.add(dialog());
		}
		// The layout's order is alarm delay, start delay, flash, which differs from the order of
		// the server's setting keys.
		assertEquals(List.of(server.settings.getProperty("ALARM_DELAY"), server.settings.getProperty("START_DELAY"),
				server.settings.getProperty("FLASH_STATUS")), help);

		click(settings, "Change password");
		assertTrue(next() instanceof ChangePassword);
	}
}
