/*
 * Manages up to five guard email addresses for the user whose email is stored in preferences.
 * onCreate binds five fields, gives each a long-press confirmation that deletes that field's
 * address on the server, then loads the current list with listTask. saveClicked sends all five
 * fields together through SaveTask. A delete that succeeds starts listTask again, which clears
 * every field and refills them in order from the server's array, colouring each by its status. All
 * tasks share progressDialog and dismiss it when their reply has been handled.
 */
package com.albeto.bodyguard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;

public class GuardActivity extends Activity {

	private EditText txtEmail1,txtEmail2,txtEmail3,txtEmail4,txtEmail5;
	/**
	 * Used only in onCreate to read the stored user email.
	 */
	private SharedPreferences prefs ;
	private MyProgressDialog progressDialog;
	private String my_mail;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guards);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		my_mail = prefs.getString(BodyguardActivity.PREFS_myEmail, "");
		txtEmail1=(EditText) findViewById(R.id.txtGuardEmail1);
		txtEmail2=(EditText) findViewById(R.id.txtGuardEmail2);
		txtEmail3=(EditText) findViewById(R.id.txtGuardEmail3);
		txtEmail4=(EditText) findViewById(R.id.txtGuardEmail4);
		txtEmail5=(EditText) findViewById(R.id.txtGuardEmail5);
		
		// Long-pressing a field asks for confirmation and, on Yes, deletes the address that field
		// holds.
		txtEmail1.setOnLongClickListener(new View.OnLongClickListener(){  
			@Override
			 public boolean onLongClick(View v) {  
				new AlertDialog.Builder(GuardActivity.this).setMessage("Are You Really Want To Remove This Guard?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						guardDeleteTask task = new guardDeleteTask();
						// The text is read when Yes is tapped, not when the press happened; an
						// empty field sends an empty string.
						task.execute(txtEmail1.getText().toString());
					}
				}).setNegativeButton("No", null).show();
                // Returning false leaves the long press unconsumed, so the field's default
                // long-click handling still runs after the dialog opens.
                return false; 
		 }  
		});  
		
		// Same confirm-and-delete flow as the first field, for the second address.
		txtEmail2.setOnLongClickListener(new View.OnLongClickListener(){  
			@Override
			 public boolean onLongClick(View v) {  
				new AlertDialog.Builder(GuardActivity.this).setMessage("Are You Really Want To Remove This Guard?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						guardDeleteTask task = new guardDeleteTask();
						task.execute(txtEmail2.getText().toString());
					}
				}).setNegativeButton("No", null).show();
                return false;              
		 }  
		});  
		txtEmail3.setOnLongClickListener(new View.OnLongClickListener(){  
			@Override
			 public boolean onLongClick(View v) {  
				new AlertDialog.Builder(GuardActivity.this).setMessage("Are You Really Want To Remove This Guard?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						guardDeleteTask task = new guardDeleteTask();
						task.execute(txtEmail3.getText().toString());
					}
				}).setNegativeButton("No", null).show();
                return false;  
		 }  
		});  
		txtEmail4.setOnLongClickListener(new View.OnLongClickListener(){  
			@Override
			 public boolean onLongClick(View v) {  
				new AlertDialog.Builder(GuardActivity.this).setMessage("Are You Really Want To Remove This Guard?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						guardDeleteTask task = new guardDeleteTask();
						task.execute(txtEmail4.getText().toString());
					}
				}).setNegativeButton("No", null).show();
                return false;              
		 }  
		});  
		// Same flow for the fifth and last field; there is no sixth slot.
		txtEmail5.setOnLongClickListener(new View.OnLongClickListener(){  
			@Override
			 public boolean onLongClick(View v) {  
				new AlertDialog.Builder(GuardActivity.this).setMessage("Are You Really Want To Remove This Guard?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						guardDeleteTask task = new guardDeleteTask();
						task.execute(txtEmail5.getText().toString());
					}
				}).setNegativeButton("No", null).show();
                return false;              
		 }  
		});  
		
		 // listTask dismisses this dialog when the initial list arrives.
		 progressDialog = new MyProgressDialog(GuardActivity.this);
		 listTask task = new listTask();
		 task.execute("");
	}				

	//Activity function
	public void saveClicked(View v)
	{
		// A fresh dialog for the save, which SaveTask dismisses in every branch.
		progressDialog = new MyProgressDialog(GuardActivity.this);
		SaveTask task = new SaveTask();
		task.execute("");
	}	
	
	public void backClicked(View v)
	{
		finish();
	}	
	
	//Async class
	public class SaveTask extends AsyncTask<String, MyProgressDialog, String> {
		@Override
		protected String doInBackground(String... parm) {
			String response = null;
			try {
				// All five fields are sent, empty ones included, and the server validates them.
				response = Soap.apiUserGuard(my_mail, txtEmail1.getText().toString(),txtEmail2.getText().toString(),txtEmail3.getText().toString(),txtEmail4.getText().toString(),txtEmail5.getText().toString());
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
						if(!objError.isNull("guard_email"))
						{
							// guard_email may carry several messages joined by '|', and each one
							// goes on its own line, so "a|b" becomes "a\nb\n".
							Error += objError.getString("guard_email").replace("|", "\n") + "\n";
						}
						if(!objError.isNull("user_email"))
							Error += objError.getString("user_email") + "\n";
						if (!Error.equals(""))
							new AlertDialog.Builder(GuardActivity.this).setMessage(Error).setNeutralButton("ok", null).show();
					} else if (!jsonObj.isNull("success")) {						
						JSONObject objSuccess = jsonObj.getJSONObject("success");
						new AlertDialog.Builder(GuardActivity.this).setMessage(objSuccess.getString("message")).setNeutralButton("ok", null).show();
						
					}

				} catch (Exception e) {
					// An unparsable reply shows the exception text to the user.
					new AlertDialog.Builder(GuardActivity.this).setMessage(e.toString()).setNeutralButton("ok", null).show();
				}
			}
			else
				new AlertDialog.Builder(GuardActivity.this).setMessage(R.string.server_error).setNeutralButton("ok", null).show();
			progressDialog.dismiss();
		}
	}	

	public class guardDeleteTask extends AsyncTask<String, MyProgressDialog, String> {

		@Override
		protected String doInBackground(String... parm) {
			String response = null;
			try {
				// Deletes only the one address passed to execute.
				response = Soap.apiGuardDelete(my_mail, parm[0]);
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
						if(!objError.isNull("guard_email"))
							Error += objError.getString("guard_email") + "\n";
						if (!Error.equals(""))
							new AlertDialog.Builder(GuardActivity.this).setMessage(Error).setNeutralButton("ok", null).show();
						// The error branch ends the flow, so the dialog is dismissed here.
						progressDialog.dismiss();
					} else if (!jsonObj.isNull("success")) {
						// On success the dialog stays up, and the listTask started here dismisses
						// it once the refreshed list arrives.
						listTask task = new listTask();
						task.execute("");
						JSONObject objSuccess = jsonObj.getJSONObject("success");
						// The message shows at once, while the refresh is still running.
						new AlertDialog.Builder(GuardActivity.this).setMessage(objSuccess.getString("message")).setNeutralButton("ok", null).show();
						
					}

				} catch (Exception e) {
					// A reply that fails to parse still closes the dialog, but shows nothing.
					progressDialog.dismiss();
				}
			}
		else
		{
			new AlertDialog.Builder(GuardActivity.this).setMessage(R.string.server_error).setNeutralButton("ok", null).show();
			progressDialog.dismiss();
		}
		}
	}	

	
	public class listTask extends AsyncTask<String, MyProgressDialog, String> {

		@Override
		protected String doInBackground(String... parm) {
			String response = null;
			try {
				// Returns null when the call throws, and onPostExecute then shows the server error
				// dialog.
				response = Soap.apiUserGuardList(my_mail);
			} catch (Exception e) {
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					JSONObject jsonObj = new JSONObject(result);
					// Fields are cleared only on a success reply, so an error reply or a parse
					// failure leaves the current entries and colours as they were.
					if (!jsonObj.isNull("success")) {	
						//clearing text box
						txtEmail1.setText("");
						txtEmail1.setBackgroundResource(R.drawable.text_fild_blue);
				        txtEmail2.setText("");
				        txtEmail2.setBackgroundResource(R.drawable.text_fild_blue);
				        txtEmail3.setText("");
				        txtEmail3.setBackgroundResource(R.drawable.text_fild_blue);
				        txtEmail4.setText("");
				        txtEmail4.setBackgroundResource(R.drawable.text_fild_blue);
				        txtEmail5.setText("");
				        txtEmail5.setBackgroundResource(R.drawable.text_fild_blue);
				        
						JSONArray jsonArr = jsonObj.getJSONArray("success");
						// Array index i maps to field i+1. Items past the fifth fall into the
						// default case and are ignored, and an item without an email leaves its
						// cleared field blue.
						for (int i = 0; i < jsonArr.length(); i++) {
							JSONObject jsonGuardEmail = jsonArr.getJSONObject(i);
						
						if(!jsonGuardEmail.isNull("email"))
						{
							
							switch(i)
							{
							case 0:
								txtEmail1.setText(jsonGuardEmail.getString("email"));
								// A status of "1" turns the field green and any other value uses
								// the red drawable. A missing status throws, and the empty catch
								// stops filling the later fields.
								if(jsonGuardEmail.getString("status").equals("1"))
									txtEmail1.setBackgroundResource(R.drawable.text_fild_green);
								else
									txtEmail1.setBackgroundResource(R.drawable.text_fild_read);
								break;
							case 1:
								txtEmail2.setText(jsonGuardEmail.getString("email"));
								if(jsonGuardEmail.getString("status").equals("1"))
									txtEmail2.setBackgroundResource(R.drawable.text_fild_green);
								else
									txtEmail2.setBackgroundResource(R.drawable.text_fild_read);
								break;
							case 2:
								txtEmail3.setText(jsonGuardEmail.getString("email"));
								if(jsonGuardEmail.getString("status").equals("1"))
									txtEmail3.setBackgroundResource(R.drawable.text_fild_green);
								else
									txtEmail3.setBackgroundResource(R.drawable.text_fild_read);
								break;
							case 3:
								txtEmail4.setText(jsonGuardEmail.getString("email"));
								if(jsonGuardEmail.getString("status").equals("1"))
									txtEmail4.setBackgroundResource(R.drawable.text_fild_green);
								else
									txtEmail4.setBackgroundResource(R.drawable.text_fild_read);
								break;
							case 4:
								txtEmail5.setText(jsonGuardEmail.getString("email"));
								if(jsonGuardEmail.getString("status").equals("1"))
									txtEmail5.setBackgroundResource(R.drawable.text_fild_green);
								else
									txtEmail5.setBackgroundResource(R.drawable.text_fild_read);
								break;
							default:
								break;
							}
						}
						}
					}

				} catch (Exception e) {
				}
			}
			else
				new AlertDialog.Builder(GuardActivity.this).setMessage(R.string.server_error).setNeutralButton("ok", null).show();
			// Dismissed on every path, including the refresh started after a delete.
			progressDialog.dismiss();
		}
	}
	
}
