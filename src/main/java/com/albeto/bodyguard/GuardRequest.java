/*
 * Shows one dialog, chosen by the notification_type extra of the starting intent: an alarm
 * message, a notice that a guard removed the user, or a guard request that the user can accept or
 * reject. Each dialog reads its text from the intent extras and shows nothing when the extras or
 * its key are missing. Accept and Reject send the answer through Soap.apiGuardApprove on a new
 * worker thread. A failed call goes to answerFailed, which switches back to the UI thread and can
 * rebuild the request dialog. The other two dialogs finish the activity from their single button.
 */
package com.albeto.bodyguard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class GuardRequest extends Activity {

	private MyProgressDialog progressDialog;
	private String NotificationType;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	try
    	{
	        super.onCreate(savedInstanceState);
	        
	        // If the extras are null, or the type is missing, the NullPointerException here or on
	        // the first equals is swallowed by the catch below, so no dialog appears; an
	        // unrecognised type likewise shows none.
	        NotificationType = getIntent().getExtras().getString("notification_type");
	        
	        if(NotificationType.equals("guard_request"))
	        {
	        	GuardDialog();
	        }
	        else if(NotificationType.equals("alarm"))
	        {
	        	alarmDialog();	
	        }
	        else if(NotificationType.equals("guard_delete"))
	        {
	        	GuardDeleteDialog();
	        }
       
    	}
    	catch(Exception ex){
    	}
    }
    
    
	private void alarmDialog() {
		Bundle extras = getIntent().getExtras();
   	  	if (extras != null) {
   	  		String payload = extras.getString("payload");
        if(payload != null)
        {    	
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        	builder.setMessage(payload)
			           .setNeutralButton("ok", new DialogInterface.OnClickListener() {
			               public void onClick(DialogInterface dialog, int id) {
			            	   finish();
			            	}
			        });
        	
        	builder.show();
        	}
    	}
	}


	private void GuardDeleteDialog() {
		Bundle extras = getIntent().getExtras();
	   	  	if (extras != null) {
	
	   	  		final String guard_email = extras.getString("guard_email");
	   	  		
	        if(guard_email != null)
	        {    	
	        	AlertDialog.Builder builderDELETE = new AlertDialog.Builder(this);
	        	builderDELETE.setMessage(guard_email+" removed you from guard")
		           .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		            	   finish();
		            	   
		           }});
	        	builderDELETE.show();
        	}
    	}			

	}



	private void GuardDialog()
	{
		Bundle extras = getIntent().getExtras();

   	  	if (extras != null) {
   	  		String payload = extras.getString("payload");
   	  		final String user_email = extras.getString("user_email");
   	  		final String guard_email = extras.getString("guard_email");
   	  		
        if(payload != null)
        {    	
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        	// Not cancelable, so the back key cannot close the request; the user has to answer
	        	// Reject or Accept.
	        	builder.setMessage(payload)
	        	
        		   .setCancelable(false)
	        	
	        			   .setNegativeButton("Reject", new DialogInterface.OnClickListener() 
	        			   {
			               public void onClick(DialogInterface dialog, int id) 
			               {
			            	   // Kept in the field so answerFailed, reached from the worker
			            	   // thread's failure path, can dismiss this same instance.
			            	   progressDialog = new MyProgressDialog(GuardRequest.this);
			            	   
			            	   // The network call runs off the UI thread. finish() runs after it
			            	   // returned; a call that threw shows the request again.
			            	   new Thread(new Runnable() 
			            	   {
			            		   
			            		   public void run() 
			            			{
			            			   try
			            			   {
			            				  Soap.apiGuardApprove(user_email,guard_email,"0");
			            			   }
			            			   catch(Exception ex)
			            			   {
			            				   answerFailed();
			            				   return;
			            			   }
			            			   
			            			   finish();
			            			}
			            		}).start();
			               }
		               })
			           .setPositiveButton("Accept", new DialogInterface.OnClickListener()
			           {
			               public void onClick(DialogInterface dialog, int id) 
			               {
			            	   progressDialog = new MyProgressDialog(GuardRequest.this);
			            	   // Same flow as Reject, except that the answer sent is "1" instead
			            	   // of "0".
			            	   new Thread(new Runnable() 
			            	   {
			            		   
			            		   public void run() 
			            			{
			            			   try
			            			   {
			            				   Soap.apiGuardApprove(user_email,guard_email,"1");			            				   
			            			   }
			            			   catch(Exception ex)
			            			   {
			            				   answerFailed();
			            				   return;
			            			   }
			            			   
			            			   finish();
			            			}
			            		}).start();
		               }
		               
			        });
		    		       
       	
	        	builder.show();
				
				
        	}
    	
   	  	}
        
   	  	
	}

	/**
	 * The answer did not reach the server: the user is told, and OK shows the request again.
	 */
	private void answerFailed()
	{
		// answerFailed is called from the worker thread, and dialogs must be touched on the UI
		// thread, hence runOnUiThread.
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				progressDialog.dismiss();
				new AlertDialog.Builder(GuardRequest.this)
				.setCancelable(false)
				.setMessage(R.string.server_error)
				.setNeutralButton("ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// GuardDialog re-reads the same intent extras, so the rebuilt request
						// carries the same payload and emails and can be answered again.
						GuardDialog();
					}
				})
				.show();
			}
		});
	}
   
}
