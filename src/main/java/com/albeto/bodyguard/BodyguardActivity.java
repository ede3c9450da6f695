/*
 * Start screen: shows a splash, makes a "bodyguard" directory on external storage when it is
 * mounted, and asks for push registration if no id is stored. After three seconds it either shows
 * the login form or logs in silently with the stored email and password. Each of the three tasks
 * works the same way: doInBackground calls a Soap method and returns the raw reply, or null on any
 * exception. onPostExecute then parses the JSON and branches on an "error" or "success" key. A
 * successful manual login saves the email and password, and the next start reads them to skip the
 * form.
 */
package com.albeto.bodyguard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import java.io.File;

import org.json.JSONObject;

public class BodyguardActivity extends Activity {
	
	private EditText txtUserName;
	private EditText txtPassword;
	private EditText txtForgotPassUserName;
	
	private SharedPreferences prefs;
	private MyProgressDialog progressDialog;
	
	private Handler handler = new Handler();
	/**
	 * Runs on the main thread through the handler. Either empty stored value shows the form.
	 * Otherwise the two values are passed as params[0] and params[1] to DirectLoginTask.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			
			SharedPreferences prefs = PreferenceManager.
					getDefaultSharedPreferences(BodyguardActivity.this);
			String myemail = prefs.getString(PREFS_myEmail, "");
			String password = prefs.getString(PREFS_mypassword, "");
			
			if(myemail.equals("") || password.equals("")){
				setContentView(R.layout.login);
				
				txtUserName = (EditText)findViewById(R.id.txtUserName);
				txtPassword = (EditText) findViewById(R.id.txtPassword);
			}
			
			else{
				DirectLoginTask task= new DirectLoginTask();
				task.execute(myemail,password);
			}
		}
	};
	
	/**
	 * Preference keys shared with the other activities. The registration id is written by
	 * C2DMMessageReceiver and sent with every login request.
	 */
	public static final String PREFS_myEmail = "myEmail";
	public static final String PREFS_RegId = "c2dmRegistrationId";
	public static final String PREFS_alarm = "alarm";
	public static final String PREFS_mypassword = "password";
	
	//Directory
	public static final String Dir_Bodyguard = "bodyguard";
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			File directory = new File(Environment.getExternalStorageDirectory() + File.separator + Dir_Bodyguard);
			if(!directory.isDirectory()){
				directory.mkdirs();
			}
		}
		
		// The field prefs is assigned a few lines below, but it is set synchronously within
		// onCreate, long before the 3000 ms delay lets DirectLoginTask read it.
		handler.postDelayed(runnable, 3000);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		String registrationId = prefs.getString(PREFS_RegId, "");

		// The registration reply arrives later as a broadcast. Any login made before the id is
		// stored sends an empty string in its place.
		if (registrationId.equals("")) {

			String emailOfSender = "c2dm-sender@mail.example";
			Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
			intent.putExtra("app",PendingIntent.getBroadcast(this, 0, new Intent(),0));
			intent.putExtra("sender", emailOfSender);
			startService(intent);
		}
	}
	
	/**
	 * Each click handler replaces progressDialog before starting its task, and that task's
	 * onPostExecute dismisses this instance.
	 */
	public void LoginClick(View v){
		progressDialog = new MyProgressDialog(this);
		LoginTask task= new LoginTask();
		task.execute("");
	}
	
	public void RegisterClick(View v){
		Intent intent = new Intent(this,RegisterActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Swaps layouts within the same activity. txtForgotPassUserName is assigned only here, so
	 * ResetClick depends on this having run first.
	 */
	public void ForgotPasswordClick(View v){
		setContentView(R.layout.forgot_password);
		
		txtForgotPassUserName = (EditText) findViewById(R.id.txtForgotPassUserName);
	}
	
	public void ResetClick(View v){
		progressDialog = new MyProgressDialog(this);
		ForgotPassTask task= new ForgotPassTask();
		task.execute("");
	}
	
	/**
	 * Returns to login by starting a fresh copy of this activity, which repeats the splash, the
	 * directory check and the three-second delay.
	 */
	public void ForgotBackClick(View v){
		Intent intent = new Intent(this,BodyguardActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Silent login started by the splash runnable. It shows no progress dialog. If the server
	 * rejects the stored credentials or cannot be reached, the login form is shown.
	 */
	public class DirectLoginTask extends AsyncTask<String, MyProgressDialog, String>
	{
		@Override
	    protected void onPostExecute(String result) {
			
	        super.onPostExecute(result);
	          
	        if(result != null){        	
	        	
	        	try{
					
		        	JSONObject jsonObj = new JSONObject(result);
		        	
		        	// Rejected stored credentials fall back to the form. The views must be looked
		        	// up again because setContentView replaced the previous layout.
		        	if(!jsonObj.isNull("error")){
		        		setContentView(R.layout.login);
						
						txtUserName = (EditText)findViewById(R.id.txtUserName);
						txtPassword = (EditText) findViewById(R.id.txtPassword);
		        	}
		        	else if(!jsonObj.isNull("success")){
		        		Intent in = new Intent(BodyguardActivity.this,Main.class);
		    			in.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		    			in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		     			startActivity(in);
		     			finish();
		        	}
	        	}
	        	catch(Exception e){
	        		new AlertDialog.Builder(BodyguardActivity.this)
     				.setMessage(e.toString())
     				.setNeutralButton("ok", null)
     				.show();
	        	}
				
			}
	        else{
	        	// No reply: the login form, where the user can log in once the server is reached
	        	setContentView(R.layout.login);
	        	txtUserName = (EditText)findViewById(R.id.txtUserName);
	        	txtPassword = (EditText) findViewById(R.id.txtPassword);
	        	new AlertDialog.Builder(BodyguardActivity.this).setMessage(R.string.server_error).setNeutralButton("ok", null).show();
	        }
	        
		}

		protected String doInBackground(String... params) {
			
			String result = null;
			
			try {
				// The email and password come from the runnable, not from the form, so this works
				// even though no login layout has been shown yet.
				result = Soap.apiUserLogin(params[0], params[1], "0",
						prefs.getString(PREFS_RegId, ""));
			} catch (Exception e) {

			}
			
			return result;
		}
		
	}
	
	public class LoginTask extends AsyncTask<String, MyProgressDialog, String>
	{
		@Override
	    protected void onPostExecute(String result) {
			
	        super.onPostExecute(result);
	          
	        if(result != null){        	
	        	
	        	try{
					
		        	JSONObject jsonObj = new JSONObject(result);
		        	
		        	// Each error message the server sends is joined on its own line. For example,
		        	// both "email" and "password" present gives "msg1\nmsg2\n". Only these four
		        	// keys are read, and an error with none of them shows nothing.
		        	if(!jsonObj.isNull("error")){
		        		String Error = "";
		        		    
		        		JSONObject objError = jsonObj.getJSONObject("error");
		    		        
		        		if(!objError.isNull("email")){
	     			    	Error = Error + objError.getString("email") + "\n";
	     			    }
					    if(!objError.isNull("password")){
	     			    	Error = Error + objError.getString("password") + "\n";
	     			    }
					    if(!objError.isNull("device")){
	     			    	Error = Error + objError.getString("device") + "\n";
	     			    }
					    if(!objError.isNull("device_id")){
	     			    	Error = Error + objError.getString("device_id") + "\n";
	     			    }
					    
		     			if(!Error.equals("")){
		     				new AlertDialog.Builder(BodyguardActivity.this)
		     				.setMessage(Error)
		     				.setNeutralButton("ok", null)
		     				.show();
		     			}
		        	}
		        	else if(!jsonObj.isNull("success")){
		        		
		        		// The credentials are stored only on success, so a failed attempt never
		        		// replaces the values used for silent login.
		        		SharedPreferences prefs = PreferenceManager
								.getDefaultSharedPreferences(BodyguardActivity.this);
						SharedPreferences.Editor edit = prefs.edit();
						edit.putString(PREFS_myEmail, txtUserName.getText().toString());
						edit.putString(PREFS_mypassword, txtPassword.getText().toString());
						edit.commit();
		        		
		        		Intent in = new Intent(BodyguardActivity.this,Main.class);
		    			in.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		    			in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		     			startActivity(in);
		     			finish();
		        	}
	        	}
	        	catch(Exception e){
	        		new AlertDialog.Builder(BodyguardActivity.this)
     				.setMessage(e.toString())
     				.setNeutralButton("ok", null)
     				.show();
	        	}
				
			}
	        else
	        	new AlertDialog.Builder(BodyguardActivity.this).setMessage(R.string.server_error).setNeutralButton("ok", null).show();
	        
	        progressDialog.dismiss();
		}

		protected String doInBackground(String... params) {
			
			String result = null;
			
			try {
				// The typed values are read when the task runs; params is not used.
				result = Soap.apiUserLogin(txtUserName.getText().toString(), txtPassword.getText().toString(), "0",
						prefs.getString(PREFS_RegId, ""));
			} catch (Exception e) {

			}
			
			return result;
		}
		
	}
	
	public class ForgotPassTask extends AsyncTask<String, MyProgressDialog, String>
	{
		@Override
	    protected void onPostExecute(String result) {
			
	        super.onPostExecute(result);
	          
	        if(result != null){        	
	        	
	        	try{
					
		        	JSONObject jsonObj = new JSONObject(result);
		        	
		        	// For a password reset, only the "email" key of the error object is shown.
		        	if(!jsonObj.isNull("error")){
		        		String Error = "";
		        		    
		        		JSONObject objError = jsonObj.getJSONObject("error");
		    		        
		        		if(!objError.isNull("email")){
	     			    	Error = Error + objError.getString("email") + "\n";
	     			    }
					    
		     			if(!Error.equals("")){
		     				new AlertDialog.Builder(BodyguardActivity.this)
		     				.setMessage(Error)
		     				.setNeutralButton("ok", null)
		     				.show();
		     			}
		        	}
		        	else if(!jsonObj.isNull("success")){
		        		
		        		// The success message is shown while the user stays on the reset form,
		        		// from which ForgotBackClick returns to login.
		        		JSONObject objSuccess = jsonObj.getJSONObject("success");
		        		
		        		if(!objSuccess.isNull("message")){
		     				new AlertDialog.Builder(BodyguardActivity.this)
		     				.setMessage(objSuccess.getString("message"))
		     				.setNeutralButton("ok", null)
		     				.show();
		     			}
		        	}
	        	}
	        	catch(Exception e){
	        		new AlertDialog.Builder(BodyguardActivity.this)
     				.setMessage(e.toString())
     				.setNeutralButton("ok", null)
     				.show();
	        	}
				
			}
	        else
	        	new AlertDialog.Builder(BodyguardActivity.this).setMessage(R.string.server_error).setNeutralButton("ok", null).show();
	        
	        progressDialog.dismiss();
		}

		protected String doInBackground(String... params) {
			
			String result = null;
			
			try {
				// Sends only the typed address; params is not used.
				result = Soap.apiUserForgotPassword(txtForgotPassUserName.getText().toString());
			} catch (Exception e) {

			}
			
			return result;
		}
		
	}
}
