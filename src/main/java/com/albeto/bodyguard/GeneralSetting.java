/*
 * Loads and saves the user's alarm settings through Soap calls keyed by the email stored in shared
 * preferences: a seconds value before the alarm, a start delay and a flash on/off flag. onCreate
 * binds the two number fields and the checkbox, then runs SettingListTask, which fetches the
 * stored values off the UI thread and fills the fields. If a field is still empty afterwards, it
 * falls back to 10 or 30. saveClick runs SettingCreateTask, which sends the current field values
 * and shows either the server's per-field errors or its success message. Both tasks end by
 * dismissing the shared progressDialog, and the three info buttons only show fixed text from Main.
 */
package com.albeto.bodyguard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import org.json.JSONObject;

public class GeneralSetting extends Activity {
	
	/**
	 * Holds the dialog for the task now running; each task's onPostExecute dismisses whatever
	 * instance this field holds at that moment.
	 */
	private MyProgressDialog progressDialog;
	private String my_mail;
	private EditText txtAlarmSec,txtDelaySec;
	private CheckBox chkFlashStatus;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Defaults to an empty string when no email was stored, and that value is still sent as
		// the user key to both server calls.
		my_mail = prefs.getString(BodyguardActivity.PREFS_myEmail, "");
		txtAlarmSec = (EditText) findViewById(R.id.txtGeneralSettingAlarmStartAfter);
		txtDelaySec = (EditText) findViewById(R.id.txtGeneralSettingStartDelay);
		chkFlashStatus = (CheckBox) findViewById(R.id.chkFlashStatus);
		
		// my_mail and all three views must be assigned before the list task starts, because its
		// callbacks read them.
		progressDialog = new MyProgressDialog(GeneralSetting.this);
		//read for general setting data from apis
		SettingListTask task = new SettingListTask();
		task.execute("");
	}
	
	public void saveClick(View v)
	{
		// Each save gets a fresh dialog, which SettingCreateTask.onPostExecute dismisses.
		progressDialog = new MyProgressDialog(GeneralSetting.this);
		SettingCreateTask task = new SettingCreateTask();
		task.execute("");
	}
	
	public void startDelayClick(View v)
	{
		new AlertDialog.Builder(this).setMessage(Main.START_DELAY).setNeutralButton("Ok", null).show();
	}
	
	public void alarmDelayClick(View v)
	{
		new AlertDialog.Builder(this).setMessage(Main.ALARM_DELAY).setNeutralButton("Ok", null).show();
	}
	
	public void flashClick(View v)
	{
		new AlertDialog.Builder(this).setMessage(Main.FLASH_STATUS).setNeutralButton("Ok", null).show();
	}
	
	public void backClick(View v)
	{
		this.finish();
	}
	
	public void ChangePassClick(View v)
	{
		Intent intent=new Intent(GeneralSetting.this, ChangePassword.class);
		startActivity(intent);
	}
	
	public class SettingCreateTask extends AsyncTask<String, MyProgressDialog, String> {
		@Override
		protected String doInBackground(String... parm1) {
			String response = null;
			try {
				// The flag goes out as the string "1" or "0", the same coding that SettingListTask
				// reads back from flash_status.
				String flash="0";
				if(chkFlashStatus.isChecked())
					flash = "1";
				// Field text is sent exactly as typed, with no local check, and the server reports
				// bad values under its error object.
				response = Soap.apiGeneralSettingCreate(my_mail, txtAlarmSec.getText().toString(),txtDelaySec.getText().toString(), flash);
			} catch (Exception e) {
			}
			// Null when the call threw. onPostExecute then says the server was not reached.
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			String Error = "";
			if (result != null) {
				try {
					JSONObject jsonObj = new JSONObject(result);
					// An error object wins: when it is present, success is not looked at. Only the
					// user_email, alarm_sec and delay_sec messages are collected, one per line; if
					// none of those keys is set, no dialog appears.
					if (!jsonObj.isNull("error")) {						
						JSONObject objError= jsonObj.getJSONObject("error"); 	
						if(!objError.isNull("user_email"))
							Error += objError.getString("user_email") + "\n";
						if(!objError.isNull("alarm_sec"))
							Error += objError.getString("alarm_sec") + "\n";
						if(!objError.isNull("delay_sec"))
							Error += objError.getString("delay_sec") + "\n";
						if (!Error.equals(""))
							new AlertDialog.Builder(GeneralSetting.this).setMessage(Error).setNeutralButton("ok", null).show();
					} else if (!jsonObj.isNull("success")) {						
						JSONObject objSuccess = jsonObj.getJSONObject("success");
						// The success object must carry a message key; without it getString
						// throws, the empty catch swallows it, and nothing is shown.
						new AlertDialog.Builder(GeneralSetting.this).setMessage(objSuccess.getString("message")).setNeutralButton("ok", null).show();
						
					}

				} catch (Exception e) {
				}
			}
			else
				new AlertDialog.Builder(GeneralSetting.this).setMessage(R.string.server_error).setNeutralButton("ok", null).show();
			// Runs after every branch, including a reply that failed to parse and was swallowed by
			// the empty catch, so the dialog never stays up.
			progressDialog.dismiss();
		}
	}
	
	public class SettingListTask extends AsyncTask<String, MyProgressDialog, String> {
		@Override
		protected String doInBackground(String... parm1) {
			String response = null;
			try {
				// Returns null when the call throws, and onPostExecute then only applies the
				// defaults.
				response = Soap.apiGeneralSettingList(my_mail);
			} catch (Exception e) {
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			String Error = "";
			if (result != null) {
				try {
					JSONObject jsonObj = new JSONObject(result);
					if (!jsonObj.isNull("error")) {						
						JSONObject objError= jsonObj.getJSONObject("error"); 	
						if(!objError.isNull("user_email"))
							Error += objError.getString("user_email") + "\n";
						if (!Error.equals(""))
							new AlertDialog.Builder(GeneralSetting.this).setMessage(Error).setNeutralButton("ok", null).show();
					} else if (!jsonObj.isNull("success")) {						
						// Here success is an array, unlike in the save reply, and only its first
						// element is read.
						JSONObject objSuccess = jsonObj.getJSONArray("success").getJSONObject(0);
						if(!objSuccess.isNull("alarm_sec"))
							txtAlarmSec.setText(objSuccess.getString("alarm_sec"));
						if(!objSuccess.isNull("delay_sec"))
							txtDelaySec.setText(objSuccess.getString("delay_sec"));
						// flash_status "1" checks the box and any other value unchecks it; a
						// missing key leaves the box as the layout set it.
						if(!objSuccess.isNull("flash_status"))
							if(objSuccess.getString("flash_status").equals("1"))							
								chkFlashStatus.setChecked(true);
							else
								chkFlashStatus.setChecked(false);
					}

				} catch (Exception e) {
				}
			}
			// Applied after every outcome, including a null reply or a parse failure. With no
			// reply the fields stay empty and so show 10 and 30, while a server value such as "0"
			// is not empty and is kept.
			if (txtAlarmSec.getText().toString().equals(""))
				txtAlarmSec.setText("10");
			if (txtDelaySec.getText().toString().equals(""))
				txtDelaySec.setText("30");
			progressDialog.dismiss();
		}
	}

}
