/*
 * Password change form. The stored email is read once in onCreate. Save starts ChangePassTask,
 * which sends that email and the three typed fields to Soap.apiUserChangePassword. On the UI
 * thread, the task then shows the server's per-field errors or its success message, and after a
 * success it clears the form.
 */
package com.albeto.bodyguard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;

public class ChangePassword extends Activity {
	
	private EditText txtChCurrentPassword;
	private EditText txtChNewPassword;
	private EditText txtChConfirmPassword;

	private String EmailId;
	private SharedPreferences prefs;
	private MyProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.change_password);
		
		txtChCurrentPassword = (EditText) findViewById(R.id.txtChCurrentPassword);
		txtChNewPassword = (EditText) findViewById(R.id.txtChNewPassword);
		txtChConfirmPassword = (EditText) findViewById(R.id.txtChConfirmPassword);
		// If no login has been saved, this is empty and the server receives an empty email.
		EmailId = PreferenceManager.getDefaultSharedPreferences(this).getString(BodyguardActivity.PREFS_myEmail, "");
	}
	
	public void BackChangePassClick(View v){
		finish();
	}
	
	public void SaveChangePassClick(View v){
		progressDialog = new MyProgressDialog(this);
		ChangePassTask task= new ChangePassTask();
		task.execute("");
	}
	
	public class ChangePassTask extends AsyncTask<String, MyProgressDialog, String>
	{
		@Override
	    protected void onPostExecute(String result) {
			
	        super.onPostExecute(result);
	          
	        try{
	        	
	        	// With a null result, this call or the JSONObject constructor throws. That is how
	        	// a failed call reaches the catch below, which then shows the server error text.
	        	Log.d("ChangePassword", result);
				
	        	JSONObject jsonObj = new JSONObject(result);
	        	
	        	if(!jsonObj.isNull("error")){
	        		String Error = "";
	        		    
	        		// The messages are joined one per line. For example, errors on both
	        		// "new_password" and "confirm_password" give "msgA\nmsgB\n", and the typed
	        		// fields are kept for correction.
	        		JSONObject objError = jsonObj.getJSONObject("error");
	    		        
	        		if(!objError.isNull("user_email")){
     			    	Error = Error + objError.getString("user_email") + "\n";
     			    }
				    if(!objError.isNull("current_password")){
     			    	Error = Error + objError.getString("current_password") + "\n";
     			    }
				    if(!objError.isNull("new_password")){
     			    	Error = Error + objError.getString("new_password") + "\n";
     			    }
				    if(!objError.isNull("confirm_password")){
     			    	Error = Error + objError.getString("confirm_password") + "\n";
     			    }
				    
	     			if(!Error.equals("")){
	     				new AlertDialog.Builder(ChangePassword.this)
	     				.setMessage(Error)
	     				.setNeutralButton("ok", null)
	     				.show();
	     			}
	        	}
	        	else if(!jsonObj.isNull("success")){
	        		
	        		JSONObject jsonSucc = jsonObj.getJSONObject("success");
	        		
					// A success object without "message" throws here, so the catch shows the
					// exception text and the fields are not cleared.
					String Success = jsonSucc.getString("message");
					
					new AlertDialog.Builder(ChangePassword.this)
     				.setMessage(Success)
     				.setNeutralButton("ok", null)
     				.show();
					
					txtChCurrentPassword.setText("");
					txtChNewPassword.setText("");
					txtChConfirmPassword.setText("");
	        	}
        	}
        	catch(Exception e){
        		// A null result is a call that failed
        		new AlertDialog.Builder(ChangePassword.this)
 				.setMessage(result == null ? getString(R.string.server_error) : e.toString())
 				.setNeutralButton("ok", null)
 				.show();
        	}
	        
	        // Reached after every branch, because the catch above absorbs all exceptions.
	        progressDialog.dismiss();
		}

		protected String doInBackground(String... params) {
			
			String result = null;
			
			try {
				// Reads the fields when the task runs; params is not used. Any exception leaves
				// result null.
				result = Soap.apiUserChangePassword(EmailId,txtChCurrentPassword.getText().toString(),txtChNewPassword.getText().toString(),txtChConfirmPassword.getText().toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return result;
		}
		
	}
}
