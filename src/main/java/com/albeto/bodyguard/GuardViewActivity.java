/*
 * Shows up to five guards of the user whose email is stored under BodyguardActivity.PREFS_myEmail,
 * and lets the user remove one. onCreate binds five email fields and five check boxes, reads that
 * email, and starts listTask, which fills and colours the slots from the server's list.
 * Long-pressing a field asks for confirmation and then runs icoverDeleteTask with that field's
 * text. A successful delete starts listTask again to refresh the slots. Both tasks share my_mail
 * and the one progressDialog created in onCreate.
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
import android.widget.CheckBox;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;

public class GuardViewActivity extends Activity 
{
	/**
	 * Five fixed slots: listTask puts entry n-1 of the guard list into slot n, so a longer list
	 * shows only its first five entries.
	 */
	private EditText txtEmail1;
	private EditText txtEmail2;
	private EditText txtEmail3;
	private EditText txtEmail4;
	private EditText txtEmail5;
	/**
	 * Each box follows the field with the same number: it is checked with chek_image only when
	 * that guard's status is "1".
	 */
	private CheckBox chkEmail1;
	private CheckBox chkEmail2;
	private CheckBox chkEmail3;
	private CheckBox chkEmail4;
	private CheckBox chkEmail5;	
	private SharedPreferences prefs;
	/**
	 * Created once in onCreate and dismissed by both tasks when they end; a successful delete
	 * leaves the dismissal to the listTask it starts.
	 */
	private MyProgressDialog progressDialog;
	/**
	 * The user's own email, or an empty string when none is stored; it is sent with every list and
	 * delete request.
	 */
	private String my_mail;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guards_view); 
        
        prefs = PreferenceManager.getDefaultSharedPreferences(GuardViewActivity.this);
        my_mail = prefs.getString(BodyguardActivity.PREFS_myEmail, "");
        
        txtEmail1 = (EditText)findViewById(R.id.txtGuardViewEmail1);
        txtEmail2 = (EditText)findViewById(R.id.txtGuardViewEmail2);
        txtEmail3 = (EditText)findViewById(R.id.txtGuardViewEmail3);
        txtEmail4 = (EditText)findViewById(R.id.txtGuardViewEmail4);
        txtEmail5 = (EditText)findViewById(R.id.txtGuardViewEmail5);
        
        
        // The field's text is read when Yes is pressed, not at the long-press, and is sent as it
        // is, even when empty. Returning false leaves the long click unconsumed, so the EditText's
        // own long-press handling still runs. The four listeners below do the same for fields 2 to
        // 5.
        txtEmail1.setOnLongClickListener(new View.OnLongClickListener() 
		{
			
			public boolean onLongClick(View v) 
			{
				AlertDialog.Builder builderDELETE = new AlertDialog.Builder(GuardViewActivity.this);
				builderDELETE.setMessage("Are You Really Want To Remove This Guard?")
							 .setPositiveButton("Yes", new DialogInterface.OnClickListener()
							 				  {
								 					public void onClick(DialogInterface dialog, int which) 
								 					{
										             	icoverDeleteTask if_del = new icoverDeleteTask();
										            	if_del.execute(txtEmail1.getText().toString());		             				
										             	}
							 					  })
						 	 .setNegativeButton("No", null).show();
				return false;
			}
		});
        txtEmail2.setOnLongClickListener(new View.OnLongClickListener() 
		{
			
			public boolean onLongClick(View v) 
			{
				AlertDialog.Builder builderDELETE = new AlertDialog.Builder(GuardViewActivity.this);
				builderDELETE.setMessage("Are You Really Want To Remove This Guard?")
							 .setPositiveButton("Yes", new DialogInterface.OnClickListener()
							 				  {
								 					public void onClick(DialogInterface dialog, int which) 
								 					{
										             	icoverDeleteTask if_del = new icoverDeleteTask();
										            	if_del.execute(txtEmail2.getText().toString());		             				
										             	}
							 					  })
						 	 .setNegativeButton("No", null).show();
				return false;
			}
		});
        txtEmail3.setOnLongClickListener(new View.OnLongClickListener() 
		{
			
			public boolean onLongClick(View v) 
			{
				AlertDialog.Builder builderDELETE = new AlertDialog.Builder(GuardViewActivity.this);
				builderDELETE.setMessage("Are You Really Want To Remove This Guard?")
							 .setPositiveButton("Yes", new DialogInterface.OnClickListener()
							 				  {
								 					public void onClick(DialogInterface dialog, int which) 
								 					{
										             	icoverDeleteTask if_del = new icoverDeleteTask();
										            	if_del.execute(txtEmail3.getText().toString());		             				
										             	}
							 					  })
						 	 .setNegativeButton("No", null).show();
				return false;
			}
		});
        txtEmail4.setOnLongClickListener(new View.OnLongClickListener() 
		{
			
			public boolean onLongClick(View v) 
			{
				AlertDialog.Builder builderDELETE = new AlertDialog.Builder(GuardViewActivity.this);
				builderDELETE.setMessage("Are You Really Want To Remove This Guard?")
							 .setPositiveButton("Yes", new DialogInterface.OnClickListener()
							 				  {
								 					public void onClick(DialogInterface dialog, int which) 
								 					{
										             	icoverDeleteTask if_del = new icoverDeleteTask();
										            	if_del.execute(txtEmail4.getText().toString());		             				
										             	}
							 					  })
						 	 .setNegativeButton("No", null).show();
				return false;
			}
		});
        txtEmail5.setOnLongClickListener(new View.OnLongClickListener() 
		{
			
			public boolean onLongClick(View v) 
			{
				AlertDialog.Builder builderDELETE = new AlertDialog.Builder(GuardViewActivity.this);
				builderDELETE.setMessage("Are You Really Want To Remove This Guard?")
							 .setPositiveButton("Yes", new DialogInterface.OnClickListener()
							 				  {
								 					public void onClick(DialogInterface dialog, int which) 
								 					{
										             	icoverDeleteTask if_del = new icoverDeleteTask();
										            	if_del.execute(txtEmail5.getText().toString());		             				
										             	}
							 					  })
						 	 .setNegativeButton("No", null).show();
				return false;
			}
		});
        
        
        
        
        chkEmail1 = (CheckBox) findViewById(R.id.chkGuardViewEmail1);
        chkEmail2 = (CheckBox) findViewById(R.id.chkGuardViewEmail2);
        chkEmail3 = (CheckBox) findViewById(R.id.chkGuardViewEmail3);
        chkEmail4 = (CheckBox) findViewById(R.id.chkGuardViewEmail4);
        chkEmail5 = (CheckBox) findViewById(R.id.chkGuardViewEmail5);    
        
        // Created before the first list request so that listTask can dismiss it when the request
        // ends.
        progressDialog = new MyProgressDialog(GuardViewActivity.this);
        listTask task = new listTask();
        // The "" argument is unused; doInBackground reads only my_mail.
        task.execute("");
    }
    
    /**
     * Removes the guard whose email is the single parameter, then reports the server's answer.
     */
    public class icoverDeleteTask extends AsyncTask<String, MyProgressDialog, String>
	{
		@Override
		protected String doInBackground(String... params) 
		{
			// Any exception from the call leaves this null, which onPostExecute reports as a
			// server error.
			String response = null;
			try
			{	
				response = Soap.apiIcoverDelete(my_mail,params[0]);
				
			}
			catch (Exception ex)
			{
				
			}
			return response;
		}
		

		@Override
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			
			if(result != null)
			{	
				try
				{		
					JSONObject jsonObj = new JSONObject(result);
					// "error" is checked before "success"; a parsed answer with neither key shows
					// no alert and does not dismiss the progress dialog.
					if(!jsonObj.isNull("error"))
					{
						// Each message that is present gets a trailing newline; for example, error
						// {"user_email":"A","guard_email":"B"} gives "A\nB\n". With neither
						// message the string stays empty and no alert is shown, but the progress
						// dialog is still dismissed.
						String Error = "";
						
						JSONObject objError = jsonObj.getJSONObject("error");
							
						if(!objError.isNull("user_email"))
							Error += objError.getString("user_email") +"\n";
						if(!objError.isNull("guard_email"))
							Error += objError.getString("guard_email") +"\n";
						
						if(!Error.equals(""))
						{
							AlertDialog.Builder builder = new AlertDialog.Builder(GuardViewActivity.this);
				        	builder.setMessage(Error)
				        		   .setNeutralButton("ok", null).show();
						}
						progressDialog.dismiss();
						
					}
					else if(!jsonObj.isNull("success"))
					{
						// The list is reloaded so that the removed guard's slot is cleared; this
						// branch does not dismiss the progress dialog itself, because the new
						// listTask does so when it ends.
						listTask task = new listTask();
				        task.execute("");
						
						JSONObject objSuccess = jsonObj.getJSONObject("success");
						AlertDialog.Builder builder = new AlertDialog.Builder(GuardViewActivity.this);
			        	builder.setMessage(objSuccess.getString("message"))
			        		   .setNeutralButton("ok", null).show();
					}
					
				}
				catch (Exception ex)
				{
					// Reached on malformed JSON, an error or success value that is not an object,
					// or a success object without "message"; only the progress dialog is
					// dismissed, with no alert.
					progressDialog.dismiss();
				}
				
				
			}
			else
			{
				new AlertDialog.Builder(GuardViewActivity.this).setMessage(R.string.server_error).setNeutralButton("ok", null).show();
				progressDialog.dismiss();
			}
		}
	}
        
    
    
    
/**
 * Fetches the guard list for my_mail. An exception gives a null result, which leaves the fields
 * unchanged and says that the server was not reached.
 */
public class listTask extends AsyncTask<String, MyProgressDialog, String>
	{
		@Override
		protected String doInBackground(String... params) 
		{
			String response = null;
			try
			{	
				response = Soap.apiIcoverList(my_mail);
				
			}
			catch (Exception ex)
			{
				
			}
			return response;
		}
		

		@Override
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			
			if(result != null)
			{	
				try
				{		
					JSONObject jsonObj = new JSONObject(result);
					// Only an answer with a "success" array changes the slots; any other answer
					// leaves them as they were.
					if(!jsonObj.isNull("success"))
					{
						// Every slot is reset to empty, blue and unchecked first, so a guard
						// missing from the new list, such as one just removed, does not stay on
						// screen.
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
						
						chkEmail1.setChecked(false);
						chkEmail1.setButtonDrawable(R.drawable.unchek_image);
						chkEmail2.setChecked(false);
						chkEmail2.setButtonDrawable(R.drawable.unchek_image);
						chkEmail3.setChecked(false);
						chkEmail3.setButtonDrawable(R.drawable.unchek_image);
						chkEmail4.setChecked(false);
						chkEmail4.setButtonDrawable(R.drawable.unchek_image);
						chkEmail5.setChecked(false);
						chkEmail5.setButtonDrawable(R.drawable.unchek_image);
						
						JSONArray jsonArr = jsonObj.getJSONArray("success");
						
						// Entry i goes to slot i+1. Indexes past 4 match no case and are dropped,
						// and an entry whose email is null keeps its slot in the reset state.
						for(int i=0; i < jsonArr.length(); i++)
						{
							 JSONObject jsonGuardEmail = jsonArr.getJSONObject(i);
							 if(!jsonGuardEmail.isNull("email"))
							 {
								 
								 switch(i)
								 {
								 	case 0: 	txtEmail1.setText(jsonGuardEmail.getString("email"));
								 				// Status "1" gives green and a checked box; any
								 				// other value gives text_fild_read with the box
								 				// unchecked. Example:
								 				// [{"email":"a","status":"1"},{"email":"b","status":"0"}]
								 				// makes slot 1 green and checked, slot 2
								 				// text_fild_read, and slots 3 to 5 empty and blue. A
								 				// missing "status" key makes getString throw, so the
								 				// loop stops at that entry.
								 				if(jsonGuardEmail.getString("status").equals("1"))
								 				{
								 					txtEmail1.setBackgroundResource(R.drawable.text_fild_green);
								 					chkEmail1.setChecked(true);
								 					chkEmail1.setButtonDrawable(R.drawable.chek_image);
								 				}
								 				else
								 					txtEmail1.setBackgroundResource(R.drawable.text_fild_read);
								 				break;
								 	case 1:		txtEmail2.setText(jsonGuardEmail.getString("email"));
								 				if(jsonGuardEmail.getString("status").equals("1"))
								 				{
								 					txtEmail2.setBackgroundResource(R.drawable.text_fild_green);
								 					chkEmail2.setChecked(true);
								 					chkEmail2.setButtonDrawable(R.drawable.chek_image);
								 				}
								 				else
								 					txtEmail2.setBackgroundResource(R.drawable.text_fild_read);
								 				break;
								 	case 2:		txtEmail3.setText(jsonGuardEmail.getString("email"));
								 				if(jsonGuardEmail.getString("status").equals("1"))
								 				{
								 					txtEmail3.setBackgroundResource(R.drawable.text_fild_green);
								 					chkEmail3.setChecked(true);
								 					chkEmail3.setButtonDrawable(R.drawable.chek_image);
								 				}
								 				else
								 					txtEmail3.setBackgroundResource(R.drawable.text_fild_read);
								 				break;
								 	case 3:		txtEmail4.setText(jsonGuardEmail.getString("email"));
								 				if(jsonGuardEmail.getString("status").equals("1"))
								 				{
								 					txtEmail4.setBackgroundResource(R.drawable.text_fild_green);
								 					chkEmail4.setChecked(true);
								 					chkEmail4.setButtonDrawable(R.drawable.chek_image);
								 				}
								 				else
								 					txtEmail4.setBackgroundResource(R.drawable.text_fild_read);
								 				break;
								 	case 4:		txtEmail5.setText(jsonGuardEmail.getString("email"));
								 				if(jsonGuardEmail.getString("status").equals("1"))
								 				{
								 					txtEmail5.setBackgroundResource(R.drawable.text_fild_green);
								 					chkEmail5.setChecked(true);
								 					chkEmail5.setButtonDrawable(R.drawable.chek_image);
								 				}
								 				else
								 					txtEmail5.setBackgroundResource(R.drawable.text_fild_read);
								 				
								 				break;			
								 }
							 }
						}
						
						
						
						
					}
					
				}
				catch (Exception ex)
				{
					
				}
				
				
			}
			else
				new AlertDialog.Builder(GuardViewActivity.this).setMessage(R.string.server_error).setNeutralButton("ok", null).show();
			// This sits outside the if/else, so the progress dialog is dismissed after every list
			// request, whether it succeeded, failed to parse or got no answer.
			progressDialog.dismiss();
		}
	}
    
    
    /**
     * Closes this screen; the View parameter gives it the signature of a click handler.
     */
    public void backClicked(View v){
    	finish();
     }
	
    
}
