/*
 * Main screen of the app: it starts location updates, loads global settings and shows a Facebook
 * page, and offers two alarm paths. A tap fetches the user's delays and runs a countdown that then
 * opens MotionDetectionActivity. A long press plays a looping alarm, shows a password dialog and
 * reports the current coordinates. The static lat and lng are written by the location callbacks
 * and read by SendNotificationTask. Each click handler creates progressDialog before starting its
 * task, and the task's onPostExecute dismisses it.
 */
package com.albeto.bodyguard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AsyncPlayer;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

public class Main extends Activity implements LocationListener {
	private String my_mail;
	
	private LinearLayout linearMotion;
	private LinearLayout old_linearMotion;
	private LinearLayout linearCountDown;
	private TextView txtCountDown;
	/**
	 * Alarm delay in milliseconds, 10000 until SettingListTask replaces it with alarm_sec * 1000;
	 * it is handed to MotionDetectionActivity as the "alarm_delay" extra.
	 */
	private static int alarm_delay = 10000;
	private Button btnStartMotionDetection;
	private ClockTimer CTTimer;
	
	private Dialog facebookLogin;
	/**
	 * Filled by SettingInfoTask from the server's key/value settings; they stay empty strings
	 * until that reply is parsed.
	 */
	public static String START_DELAY = "";
	public static String ALARM_DELAY = "";
	public static String FACEBOOK_URL = "";
	public static String FLASH_STATUS = "";
	public static String flash_status = "0";
	private WebView webViewFBLogin;
	private WebView webViewFB;
	/**
	 * Either 0 or 1; it is 1 while the Facebook login popup is open, so the login URL opens only
	 * one popup and only an open popup reacts to the close URLs.
	 */
	private int Fb_login_popup_open = 0;
	/**
	 * Replaced by each handler that starts a task; the task dismisses whichever dialog is stored
	 * here when it finishes.
	 */
	private MyProgressDialog progressDialog;
	private static SharedPreferences prefs;
	
	/**
	 * Both stay 0.0 until a last known location or the first update arrives, and those zeros are
	 * what an instant alarm would send.
	 */
	private static double lat;
	private static double lng;
	private static LocationManager locationManager;
	private static String provider;
	private AlertDialog loginDialog;
	private AsyncPlayer aPlayer;
	private View textEntryView;
	private static EditText txtPassword;
	private TextView txtError;
	private Button btnStopAlarm;
	private static String my_email;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Preferences are loaded first because the stored email is needed by every server call; a
		// missing email becomes the empty string.
		prefs = PreferenceManager.getDefaultSharedPreferences(Main.this);
		my_mail = prefs.getString(BodyguardActivity.PREFS_myEmail, "");
		my_email = my_mail;
		
	try{
		// Any exception in this block skips the rest of the location setup, but the layout below
		// is still built.
		turnGPSOn();
		
		Criteria mCriteria = new Criteria();
		locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		// Passing false lets a disabled provider be chosen as well.
		provider = locationManager.getBestProvider(mCriteria, false);
		Location location = locationManager.getLastKnownLocation(provider);
		
		if( location != null ){
			lat = location.getLatitude();
			lng = location.getLongitude();
		}
		// Zero minimum time and distance ask for every update; they arrive in onLocationChanged.
		locationManager.requestLocationUpdates(provider, 0, 0, this);
		}catch(Exception e){
		}
		setContentView(R.layout.motion_detection);
		
		// webViewFB is looked up before SettingInfoTask starts because that task's onPostExecute
		// loads the Facebook page into it.
		webViewFB = (WebView)findViewById(R.id.webViewFB);
		
		SettingInfoTask settingInfoTask = new SettingInfoTask();
		settingInfoTask.execute();
		txtCountDown = (TextView)findViewById(R.id.txtMotionCountDown);
		linearMotion = (LinearLayout)findViewById(R.id.linear_motion_detection);
		old_linearMotion = linearMotion;
		linearCountDown = (LinearLayout)findViewById(R.id.linear_count_down);
		btnStartMotionDetection = (Button)findViewById(R.id.btnStartMotionDetection);
		// A long press raises an instant alarm
		btnStartMotionDetection.setOnLongClickListener(new View.OnLongClickListener() {
			
			public boolean onLongClick(View arg0) {
				SendNotificationTask sendTask = new SendNotificationTask();
				sendTask.execute();
				// The long press is consumed, so no click (and no countdown) follows it.
				return true;
			}
		});
		
	}
	protected void onResume() {
		super.onResume();
		
	} 
	
	public void myGuardsClick(View view) {
		Intent intent_guards = new Intent(Main.this, GuardActivity.class);
		startActivity(intent_guards);
	}
	
	public void logoutClick(View view) {
		progressDialog = new MyProgressDialog(Main.this);
		LogoutTask logoutTask = new LogoutTask();
		logoutTask.execute("");
	}
	
	/**
	 * Relies on CTTimer having been created by SettingListTask; cancelling it means onFinish never
	 * runs, so motion detection does not start.
	 */
	public void backToMotionDetection(View view) {
		CTTimer.cancel();
		linearCountDown.setVisibility(View.GONE);
		linearMotion.setVisibility(View.VISIBLE);
	}

	public void iCoverClick(View view) {
		Intent intent_view = new Intent(Main.this, GuardViewActivity.class);
		startActivity(intent_view);
	}
	
	public void generalSettingClick(View view) {
		Intent intent_setting = new Intent(Main.this, GeneralSetting.class);
		startActivity(intent_setting);
	}
	
	/**
	 * The dialog is created here and dismissed by SettingListTask.onPostExecute.
	 */
	public void startMotionDetection(View view) {
		progressDialog = new MyProgressDialog(Main.this);
		SettingListTask settingListTask = new SettingListTask();
		settingListTask.execute("");
	}
	
	// Loads the user's delays, then starts the countdown before motion detection
	public class SettingListTask extends AsyncTask<String, MyProgressDialog, String>
	{
		protected String doInBackground(String... urls) 
		{
			String res = null;
			
			try 
			{
				res = Soap.apiGeneralSettingList(my_mail);
			} 
			catch (Exception e) 
			{ 
			}
			
			return res;
		}
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			
			JSONObject resultJO;
			// Fallback countdown of 30 seconds, kept when there is no reply, no "success" entry or
			// no delay_sec. For example, delay_sec "15" gives 15000 ms, and "0" or "-5" gives
			// 30000. A non-numeric delay_sec throws, so the catch also skips the alarm_sec and
			// flash_status updates.
			int time = 30000;
			
			if ( result != null )
			{
				try 
				{
					resultJO = new JSONObject(result);
					
					if ( !resultJO.isNull("success")) 
					{
						JSONArray jsonArr = resultJO.getJSONArray("success");
						// Only the first element of the "success" array is read.
						JSONObject jsonObj = jsonArr.getJSONObject(0);
						
						if(!jsonObj.isNull("delay_sec")){
							time =  Integer.parseInt(jsonObj.getString("delay_sec")) * 1000;
							if(time<=0)
								time = 30000;
						}
							
						
						if(!jsonObj.isNull("alarm_sec"))
							alarm_delay = Integer.parseInt(jsonObj.getString("alarm_sec")) * 1000;
						if(!jsonObj.isNull("flash_status"))
						flash_status =  jsonObj.getString("flash_status");
							
					}
				} 
				catch (Exception e) 
				{
					
				}
			}
			
		
				// The countdown starts on every path, whether the settings were read or not.
				linearCountDown.setVisibility(View.VISIBLE);
				linearMotion.setVisibility(View.GONE);
			
				// Ticks once per second until time runs out, and then onFinish starts detection.
				CTTimer = new ClockTimer(time, 1000);
				CTTimer.start();
				
			progressDialog.dismiss();
		} 
	}

	private class ClockTimer extends CountDownTimer
	{
		public ClockTimer(long millisInFuture, long countDownInterval) 
		{
			super(millisInFuture, countDownInterval);
		}

		public void onFinish() {
			Intent intent_detection = new Intent(Main.this, MotionDetectionActivity.class);
			// With NO_HISTORY, MotionDetectionActivity is not kept on the back stack once the user
			// leaves it.
			intent_detection.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent_detection.putExtra("alarm_delay", alarm_delay);
			startActivity(intent_detection);
			
			// Hides the countdown, so this screen shows the start view again.
			linearCountDown.setVisibility(View.GONE);
			linearMotion.setVisibility(View.VISIBLE);
		}

		public void onTick(long millisUntilFinished) {
			
			// Integer division drops the fraction, so 14500 ms left shows "14".
			txtCountDown.setText(String.valueOf(millisUntilFinished/1000));
			
		}
	}
	
	/**
	 * Each update overwrites the shared coordinates and then calls turnGPSOff.
	 */
	public void onLocationChanged(Location location) {
		lat = location.getLatitude();
		lng = location.getLongitude();
		turnGPSOff();
			
	}

	public void onProviderDisabled(String provider) {}
	public void onProviderEnabled(String provider) {}
	public void onStatusChanged(String provider, int status, Bundle extras){}

	// Toggles GPS through the settings app widget
	private void turnGPSOn()
	{
	  // LOCATION_PROVIDERS_ALLOWED lists the enabled providers, so a "gps" substring means GPS is
	  // already on and no broadcast is sent.
	  String provider = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

	  if(!provider.contains("gps")){ //if gps is disabled
	    final Intent poke = new Intent();
	    poke.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider"); 
	    poke.addCategory(Intent.CATEGORY_ALTERNATIVE);
	    poke.setData(Uri.parse("3")); 
	    sendBroadcast(poke);
	  }
	}

	private void turnGPSOff()
	{
	  String provider = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

	  // This sends the same broadcast as turnGPSOn; only the check on the current provider list
	  // decides which of the two methods sends it.
	  if(provider.contains("gps")){ //if gps is enabled
	    final Intent poke = new Intent();
	    poke.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider"); 
	    poke.addCategory(Intent.CATEGORY_ALTERNATIVE);
	    poke.setData(Uri.parse("3")); 
	    sendBroadcast(poke);
	  }
	}
	
	// Plays the alarm, shows the password dialog and sends the instant notification
	private class SendNotificationTask extends AsyncTask<Integer, Integer, String>
	{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// A new player is made for each alarm and loops the raw alarm sound on the
			// notification stream. Only a successful LoginTask stops it.
			aPlayer = new AsyncPlayer("aPlayerInstant");			
			aPlayer.play(Main.this, Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.alarm), true, AudioManager.STREAM_NOTIFICATION);
			
			LayoutInflater factory = LayoutInflater.from(Main.this);
			// The inflated view is kept in fields because LoginTask reads txtPassword and writes
			// txtError on this same dialog.
			textEntryView = factory.inflate(R.layout.alarm, null);
			txtPassword = (EditText)textEntryView.findViewById(R.id.txtAlarmPassword);
			txtError = (TextView)textEntryView.findViewById(R.id.txtAlarmError);
			
			btnStopAlarm = (Button)textEntryView.findViewById(R.id.btnStopAlarm);
				btnStopAlarm.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					progressDialog = new MyProgressDialog(Main.this);
					LoginTask loginTask = new LoginTask();
					loginTask.execute("");
				}
			}); 
				
				// The dialog cannot be cancelled, so the Back key does not close it; only
				// LoginTask's success path dismisses it.
				loginDialog = new AlertDialog.Builder(Main.this)
				.setCancelable(false)
				.setTitle("Trouble Alarm")
				.setView(textEntryView).create();			
				loginDialog.show();
		}
		
		protected String doInBackground(Integer... params) 
		{
			String res = null;
			
			try 
			{
				// The coordinates go as decimal strings, for example "0.0" when no location has
				// been received yet.
				res = Soap.apiInstantNotification(my_email, String.valueOf(Main.lat), String.valueOf(Main.lng));
			} 
			catch (Exception e) 
			{ 
				
			}
			return res;
		}

		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			
			// No reply, an error or an unreadable reply: the dialog says that no guard was told
			boolean sent = false;
			try 
			{
				sent = !new JSONObject(result).isNull("success");
			} 
			catch (Exception e) 
			{
			}
			if ( !sent )
			{
				txtError.setVisibility(View.VISIBLE);
				txtError.setText(R.string.alarm_not_sent);
			}
		}
	}
	
	// Checks the password entered to stop the alarm
	public class LoginTask extends AsyncTask<String, MyProgressDialog, String>
	{
		protected String doInBackground(String... urls) 
		{
			String res = null;
			
			try 
			{
				// Sends the password typed in the alarm dialog together with the stored
				// registration id, which is empty if none is saved.
				res = Soap.apiUserLogin(my_email, txtPassword.getText().toString(), "0", prefs.getString(BodyguardActivity.PREFS_RegId, ""));
			} 
			catch (Exception e) 
			{ 
			}
			
			return res;
		}
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			
			if ( result != null )
			{
				try 
				{
					JSONObject resultJO = new JSONObject(result);

					// The "error" key is tested before "success", so a reply holding both counts
					// as a failure.
					if ( !resultJO.isNull("error")) 
					{
						// The server's own error text is ignored; the user always sees this fixed
						// message.
						String error = "Wrong Password";
						if ( !error.equals("") )
						{
							txtError.setVisibility(View.VISIBLE);
							txtError.setText(error);
						}
					}
					else
					{
						if ( !resultJO.isNull("success")) 
						{ 
							// Only a success stops the sound and closes the dialog. An
							// unparsable reply changes nothing.
							aPlayer.stop();
							loginDialog.dismiss();
						}
						
					}
				} 
				catch (Exception e) 
				{
				}
			}
			else
			{
				// With no reply the alarm keeps playing and the dialog stays open for another try.
				txtError.setVisibility(View.VISIBLE);
				txtError.setText(R.string.server_error);
			}
			
			progressDialog.dismiss();
		}
	}
	
	private class LogoutTask extends AsyncTask<String, MyProgressDialog, String>
	{
		protected String doInBackground(String... urls) 
		{
			String res = null;
			
			try 
			{
				// The email is read from preferences here rather than from the my_mail field.
				res = Soap.apiUserLogout(prefs.getString(BodyguardActivity.PREFS_myEmail, ""));
			} 
			catch (Exception e) 
			{ 
				e.printStackTrace();
			}
			
			return res;
		}
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			
			if ( result != null )
			{
				try 
				{
					JSONObject resultJO = new JSONObject(result);

					// A reply with an error shows a message and the user stays on this screen.
					if ( !resultJO.isNull("error")) 
					{
						String error = "Problem in logout. please try after sometime";
						if ( !error.equals("") )
						{
							new AlertDialog.Builder(Main.this)
							.setMessage(error)
							.setNeutralButton("ok", null).show();
						}
					}
					else
					{
						if ( !resultJO.isNull("success")) 
						{
							SharedPreferences.Editor editor = prefs.edit();
								
							// Clearing the stored email and password means BodyguardActivity has
							// no saved credentials after logout.
							editor.putString(BodyguardActivity.PREFS_myEmail, "");
							editor.putString(BodyguardActivity.PREFS_mypassword, "");
							editor.commit();
							
							Intent intent_fin = new Intent(Main.this, BodyguardActivity.class);
							intent_fin.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
							intent_fin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent_fin);
							// Finishing removes this screen, so Back from BodyguardActivity does
							// not return to it.
							finish();
						}
						
					}
				} 
				catch (Exception e) 
				{
				}
			}
			else
				new AlertDialog.Builder(Main.this).setMessage(R.string.server_error).setNeutralButton("ok", null).show();
			
			// Runs on every path, including a reply that fails to parse.
			progressDialog.dismiss();
		}
	}
	
	// Loads the global settings and the Facebook page to show
	public class SettingInfoTask extends AsyncTask<String, String, String>
	{
		protected String doInBackground(String... params) 
		{
			String res = null;
			
			try 
			{
				res = Soap.apiGetSetting();
			} 
			catch (Exception e) 
			{ 
				
			}
			
			return res;
		}
		
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);

			try 
			{
				if ( result != null )
				{
					JSONObject resultJO = new JSONObject(result);

					if ( !resultJO.isNull("success")) 
					{
						JSONArray jsonArr = resultJO.getJSONArray("success");
						JSONObject jsonObj;
						// Each entry is a key/value pair; keys other than these four are ignored.
						for(int i=0; i < jsonArr.length(); i++)
						{
							jsonObj = jsonArr.getJSONObject(i);
							
							String key = jsonObj.getString("key");
							
							if(key.equals("ALARM_DELAY"))
								ALARM_DELAY = jsonObj.getString("value");
							else if(key.equals("FLASH_STATUS"))
								FLASH_STATUS = jsonObj.getString("value");
							else if(key.equals("START_DELAY"))
								START_DELAY = jsonObj.getString("value");
							else if (key.equals("FACEBOOK_URL"))
							{
								FACEBOOK_URL = jsonObj.getString("value");
								// JavaScript and automatic window opening are enabled on the view
								// before the page loads.
								webViewFB.getSettings().setJavaScriptEnabled(true);
								webViewFB.setBackgroundColor(Color.TRANSPARENT);
								webViewFB.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
								webViewFB.loadUrl(FACEBOOK_URL);
								webViewFB.setWebViewClient(new LikeWebviewClient());
							}
						} 
					}
				}
			} 
			catch (Exception e) 
			{ 
				
			}
		}
	}

	// Opens the Facebook login in a popup and reloads the page once it closes
	private class LikeWebviewClient extends WebViewClient {
		
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			
			Log.i("fb url", url);
			// A Facebook login page that starts loading in either view, while no popup is open, is
			// moved into a separate dialog.
			if ((url.startsWith("https://m.facebook.com/login.php") || url
					.startsWith("http://m.facebook.com/login.php"))
					&& Fb_login_popup_open == 0) {
				facebookLogin = new Dialog(Main.this,
						android.R.style.Theme_Translucent_NoTitleBar);
				facebookLogin.setCancelable(true);
				facebookLogin.setContentView(R.layout.facebook_login);
				
				webViewFBLogin = (WebView) facebookLogin
						.findViewById(R.id.webViewFBLogin);
				webViewFBLogin.getSettings().setJavaScriptEnabled(true);
				webViewFBLogin.setBackgroundColor(Color.TRANSPARENT);
				webViewFBLogin.getSettings()
						.setJavaScriptCanOpenWindowsAutomatically(true);
				// The popup shares this client, so its own page loads also reach onPageStarted and
				// can trigger the close branch below.
				webViewFBLogin.setWebViewClient(this);
				webViewFBLogin.loadUrl(url);
				// Loading empty HTML clears the main view while the login runs in the popup.
				view.loadData("", "text/html", null);
				facebookLogin.show();
				Fb_login_popup_open = 1;
				// Returning here skips the superclass call for the login URL.
				return;
			} 
			else if ((url
					.startsWith("http://www.facebook.com/connect/connect_to_external_page_widget_loggedin.php")
					|| url.startsWith("http://www.facebook.com/plugins/close_popup.php")
					|| url.startsWith("http://m.facebook.com/connect/connect_to_external_page_widget_loggedin.php") 
					|| url.startsWith("http://m.facebook.com/plugins/close_popup.php")) 
					&& Fb_login_popup_open == 1) 
			{
				// A logged-in or close-popup URL while the popup is open means login has ended:
				// the main view reloads the configured page, the flag resets and the popup closes.
				// The superclass call then receives FACEBOOK_URL instead of the close URL.
				url = FACEBOOK_URL;
				webViewFB.loadUrl(url);
				Fb_login_popup_open = 0;
				facebookLogin.dismiss();
			}
			super.onPageStarted(view, url, favicon);
		}
	}
	
}
