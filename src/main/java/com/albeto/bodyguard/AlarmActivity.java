/*
 * Plays a looping alarm sound and shows a dialog that cannot be cancelled, which asks for the
 * account password and stays up until the server accepts it. The stop button creates a progress
 * dialog and starts LoginTask. Its background step sends the stored email, the typed password and
 * the stored push registration id to Soap.apiUserLogin. The UI step parses the JSON reply. An
 * "error" key shows "Wrong Password" inside the dialog. A "success" key stops the player, opens
 * Main and finishes. The task relies on onCreate having already set the shared fields aPlayer,
 * prefs, my_email and txtPassword.
 */
package com.albeto.bodyguard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AsyncPlayer;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;

public class AlarmActivity extends Activity {
	
	private EditText txtPassword;
	private TextView txtError;
	private Button btnStopAlarm;
	private View textEntryView;
	private SharedPreferences prefs;
	/**
	 * Filled from preferences in onCreate and read later by LoginTask.doInBackground; empty if no
	 * login was ever saved.
	 */
	static private String my_email;
	private MyProgressDialog progressDialog;
	private AsyncPlayer aPlayer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		try{
			super.onCreate(savedInstanceState);
			prefs = PreferenceManager.getDefaultSharedPreferences(this);
			my_email = prefs.getString(BodyguardActivity.PREFS_myEmail, "");
			
			// The layout is inflated rather than set as the content view because it becomes the
			// body of the alert dialog below.
			textEntryView = LayoutInflater.from(this).inflate(R.layout.alarm, null);
			
			txtPassword = (EditText) textEntryView.findViewById(R.id.txtAlarmPassword);
			txtError = (TextView) textEntryView.findViewById(R.id.txtAlarmError);
			btnStopAlarm = (Button) textEntryView.findViewById(R.id.btnStopAlarm);
			
			btnStopAlarm.setOnClickListener(new View.OnClickListener(){

				public void onClick(View v) {
					progressDialog = new MyProgressDialog(AlarmActivity.this);
					LoginTask task = new LoginTask();
					task.execute("");
				}
				
			});
			
			aPlayer = new AsyncPlayer("aPlayer");
			String PACKAGE_NAME = getApplicationContext().getPackageName();
			
			// Loop the alarm sound resource until the password is confirmed
			aPlayer.play(this,Uri.parse("android.resource://"+ PACKAGE_NAME + "/" + R.raw.alarm) , true, AudioManager.STREAM_SYSTEM);
			
			// Because of setCancelable(false), the back key cannot close the dialog, so a success
			// reply is the only path that stops the sound.
			new AlertDialog.Builder(this).setCancelable(false)
		    .setTitle("Trouble Alarm")
		    .setView(textEntryView)
		    .create()
		    .show();
		}
		catch(Exception e){

		}
	}
	
	public class LoginTask extends AsyncTask<String, MyProgressDialog, String>
	{
		
		@Override
	    protected void onPostExecute(String result) {
			
	        super.onPostExecute(result);
	          
	        if(result != null){        	
	        	
	        	try{
					
		        	// A reply that is not JSON throws here and is silently caught, so the dialog
		        	// just stays; the progress dialog is still dismissed below.
		        	JSONObject jsonObj = new JSONObject(result);
		        	
		        	if(!jsonObj.isNull("error")){
		        		String Error = "Wrong Password";
		        		    
		     			if(!Error.equals("")){
		     				txtError.setText(Error);
		     			}
		        	}
		        	else if(!jsonObj.isNull("success")){
		        		aPlayer.stop();
		        		Intent in = new Intent(AlarmActivity.this,Main.class);
		     			startActivity(in);
		     			finish();
		        	}
	        	}
	        	catch(Exception e){
	        	}
				
			}
	        else
	        	txtError.setText(R.string.server_error);
	        
	        // Reached on every path, including a null reply; progressDialog was created in the
	        // click handler before this task started.
	        progressDialog.dismiss();
		}

		protected String doInBackground(String... params) {
			
			String result = null;
			
			try {
				result = Soap.apiUserLogin(my_email, txtPassword.getText().toString(), "0", prefs.getString(BodyguardActivity.PREFS_RegId, ""));
			} catch (Exception e) {

			}
			
			return result;
		}
	}
	
}
