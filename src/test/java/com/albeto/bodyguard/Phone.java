package com.albeto.bodyguard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import webservice.StandInServer;

/**
 * The app on a phone, against a stand-in server of its own: a run starts at the launcher activity
 * and goes on through the activities that the app starts, the buttons on their screens and the
 * pushes that C2DM would deliver.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Phone {

	static final String PASSWORD = "secret";

	protected StandInServer server;
	protected Application app;
	/** The media players that the app made, each able to play any sound. */
	final List<MediaPlayer> players = new CopyOnWriteArrayList<>();

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start(0);
		System.setProperty("bodyguard.server", server.url());
		app = RuntimeEnvironment.getApplication();
		// The tasks' server calls run in line, their results on the next idle
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// C2DM's broadcasts are sent from here, and C2DM holds the permission that the receiver demands
		shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Starts the app as the launcher does, on a phone with its storage mounted, and waits out the splash. */
	static Activity launch() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = open(intent);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return activity;
	}

	static Activity open(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Opens the activity that the app started last but not yet opened. */
	@SuppressWarnings("unchecked")
	<T extends Activity> T next() throws Exception {
		idle();
		return (T) open(shadowOf(app).getNextStartedActivity());
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Registers a user on the server, with PASSWORD. */
	void user(String name, String email, String phone) throws Exception {
		Soap.apiUserRegister(name, email, phone, PASSWORD);
	}

	/** A phone of its own (no stored login), that C2DM registers as deviceId; the user logs in at the start. */
	Main phone(String email, String deviceId) throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
		registration(deviceId);
		Activity start = launch();
		type(start, R.id.txtUserName, email);
		type(start, R.id.txtPassword, PASSWORD);
		click(start, "Login");
		return next();
	}

	/** C2DM's answer to the app's registration request. */
	void registration(String deviceId) {
		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTRATION");
		intent.addCategory(app.getPackageName());
		intent.putExtra("registration_id", deviceId);
		app.sendBroadcast(intent, "com.google.android.c2dm.permission.SEND");
		idle();
	}

	/** Hands the pushes that the server holds for deviceId to the app, as C2DM would; returns their count. */
	int pushes(String deviceId) throws Exception {
		JSONArray messages;
		try (InputStream in = new URL(server.url() + "c2dm/" + deviceId).openStream()) {
			messages = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		}
		for (int i = 0; i < messages.length(); i++) {
			JSONObject data = messages.getJSONObject(i);
			Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
			intent.addCategory(app.getPackageName());
			for (Iterator<String> keys = data.keys(); keys.hasNext();) {
				String key = keys.next();
				intent.putExtra(key, data.getString(key));
			}
			app.sendBroadcast(intent, "com.google.android.c2dm.permission.SEND");
		}
		idle();
		return messages.length();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Clicks the (first) button labelled text on the activity's screen. */
	static void click(Activity activity, String text) {
		buttons(activity.getWindow().getDecorView(), text, new ArrayList<>()).get(0).performClick();
		idle();
	}

	/** The buttons labelled text that show, in the layout's order. */
	static List<Button> buttons(View view, String text, List<Button> found) {
		if (view instanceof Button && view.isShown() && ((Button) view).getText().toString().equals(text))
			found.add((Button) view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				buttons(((ViewGroup) view).getChildAt(i), text, found);
			}
		}
		return found;
	}

	/** Idles the main looper until the condition holds, for five seconds at the most. */
	static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle();
		}
		return condition.getAsBoolean();
	}

	/** Whether the alarm sound, the resource at 2130837510, plays in a loop (it starts on a thread of its own). */
	boolean alarmSounds() throws InterruptedException {
		return waitFor(() -> players.stream().anyMatch(player -> player.isPlaying() && player.isLooping()
				&& shadowOf(player).getSourceUri().toString().endsWith("/2130837510")));
	}

	boolean silent() throws InterruptedException {
		return waitFor(() -> players.stream().noneMatch(player -> shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED));
	}

	/** The message of the dialog shown last. */
	static String dialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : null;
	}
}
