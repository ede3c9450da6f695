/*
 * Sends the form's four fields to the server and reports the JSON reply. A save click shows the
 * wait dialog and starts RegisterTask. Its doInBackground calls Soap.apiUserRegister and turns any
 * exception into a null result. Back on the UI thread, onPostExecute picks one of four outcomes:
 * field errors, a success message that closes the screen, the server_error string for null, or the
 * exception text when the reply cannot be read. Every outcome ends by dismissing the wait dialog.
 */
package com.albeto.bodyguard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;

/**
 * Registers a new user on the server. The name and phone are what guards see in an alarm.
 */
public class RegisterActivity extends Activity {

	private EditText txtRegisterName;
	private EditText txtRegisterEmail;
	private EditText txtRegisterPhone;
	private EditText txtRegisterPassword;
	/**
	 * Created by each save click and dismissed at the end of that task's onPostExecute.
	 */
	private MyProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);

		txtRegisterName = (EditText) findViewById(R.id.txtRegisterName);
		txtRegisterEmail = (EditText) findViewById(R.id.txtRegisterEmail);
		txtRegisterPhone = (EditText) findViewById(R.id.txtRegisterPhone);
		txtRegisterPassword = (EditText) findViewById(R.id.txtRegisterPassword);
	}

	public void SaveRegisterClick(View v){
		progressDialog = new MyProgressDialog(this);
		RegisterTask task= new RegisterTask();
		task.execute("");
	}

	public void BackRegisterClick(View v){
		finish();
	}

	public class RegisterTask extends AsyncTask<String, MyProgressDialog, String>
	{
		@Override
	    protected void onPostExecute(String result) {

	        super.onPostExecute(result);

	        if(result != null){

	        	try{

		        	JSONObject jsonObj = new JSONObject(result);

		        	if(!jsonObj.isNull("error")){
		        		// Messages are joined in the fixed order name, email, phone, password,
		        		// each ending in a newline. An error object with email and password
		        		// entries gives "<email message>\n<password message>\n".
		        		String Error = "";

		        		JSONObject objError = jsonObj.getJSONObject("error");

		        		if(!objError.isNull("name")){
	     			    	Error = Error + objError.getString("name") + "\n";
	     			    }
		        		if(!objError.isNull("email")){
	     			    	Error = Error + objError.getString("email") + "\n";
	     			    }
		        		if(!objError.isNull("phone")){
	     			    	Error = Error + objError.getString("phone") + "\n";
	     			    }
					    if(!objError.isNull("password")){
	     			    	Error = Error + objError.getString("password") + "\n";
	     			    }

		     			// An error object with none of the four keys leaves this empty, and then
		     			// no alert is shown.
		     			if(!Error.equals("")){
		     				new AlertDialog.Builder(RegisterActivity.this)
		     				.setMessage(Error)
		     				.setNeutralButton("ok", null)
		     				.show();
		     			}
		        	}
		        	else if(!jsonObj.isNull("success")){
		        		// Back to the login form once the message is read
		        		new AlertDialog.Builder(RegisterActivity.this)
		        		.setCancelable(false)
		        		.setMessage(jsonObj.getJSONObject("success").getString("message"))
		        		.setNeutralButton("ok", new DialogInterface.OnClickListener() {
		        			public void onClick(DialogInterface dialog, int which) {
		        				finish();
		        			}
		        		})
		        		.show();
		        	}
	        	}
	        	catch(Exception e){
	        		// Reached when the reply is not JSON or a success object has no message.
	        		new AlertDialog.Builder(RegisterActivity.this)
     				.setMessage(e.toString())
     				.setNeutralButton("ok", null)
     				.show();
	        	}

			}
	        else
	        	new AlertDialog.Builder(RegisterActivity.this).setMessage(R.string.server_error).setNeutralButton("ok", null).show();

	        progressDialog.dismiss();
		}

		protected String doInBackground(String... params) {

			// Stays null when the call throws, and onPostExecute shows that as server_error.
			String result = null;

			try {
				result = Soap.apiUserRegister(txtRegisterName.getText().toString(), txtRegisterEmail.getText().toString(),
						txtRegisterPhone.getText().toString(), txtRegisterPassword.getText().toString());
			} catch (Exception e) {

			}

			return result;
		}

	}
}
