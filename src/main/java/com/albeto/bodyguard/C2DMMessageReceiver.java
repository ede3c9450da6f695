/*
 * Handles push broadcasts. A registration reply stores the device id, and a message is routed by
 * its notification_type extra to a screen. "alarm" opens Googlemap_Activity with the sender's
 * name, phone and coordinates. "guard_request" and "guard_delete" both open GuardRequest with
 * their email extras, the payload and the type itself. Any other type is dropped without effect.
 */
package com.albeto.bodyguard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

public class C2DMMessageReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		
		
		// The string constants are compared first, so a broadcast with no action does not throw
		// and is simply ignored.
		String action = intent.getAction();

		if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
			createNotification(context, intent);
		}
		else if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
			// Every login sends it as the device id that pushes go to
			PreferenceManager.getDefaultSharedPreferences(context).edit()
					.putString(BodyguardActivity.PREFS_RegId, intent.getStringExtra("registration_id")).commit();
		}
	}

	/**
	 * Extras are copied across as strings. A missing extra is copied as null rather than skipped.
	 */
	public void createNotification(Context context, Intent intent) {
		
		String NotificationType = intent
				.getStringExtra("notification_type");
		String tickerText = intent.getStringExtra("payload");
		
		if("alarm".equals(NotificationType)){
			String latitude = intent.getStringExtra("latitude");
			String longitude = intent.getStringExtra("longitude");
			String user_name = intent.getStringExtra("user_name");
			String user_phone = intent.getStringExtra("user_phone");
			
			Intent GuardIntent = new Intent(context,Googlemap_Activity.class);
			GuardIntent.putExtra("payload", tickerText);
			GuardIntent.putExtra("notification_type", NotificationType);
			GuardIntent.putExtra("user_name", user_name);
			GuardIntent.putExtra("user_phone", user_phone);
			GuardIntent.putExtra("latitude", latitude);
			GuardIntent.putExtra("longitude", longitude);
			
			// This flag is needed because a receiver's context is not an Activity, and starting an
			// activity from such a context requires a new task.
			GuardIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			context.startActivity(GuardIntent);
		}
		else if("guard_request".equals(NotificationType)){
			String user_email = intent.getStringExtra("user_email");
			String guard_email = intent.getStringExtra("guard_email");
			
			Intent GuardIntent = new Intent(context,GuardRequest.class);
			GuardIntent.putExtra("payload", tickerText);
			GuardIntent.putExtra("notification_type", NotificationType);
			GuardIntent.putExtra("user_email", user_email);
			GuardIntent.putExtra("guard_email", guard_email);
			
			GuardIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			context.startActivity(GuardIntent);
		}
		else if("guard_delete".equals(NotificationType)){
			String guard_email = intent.getStringExtra("guard_email");
			
			Log.i("receiver", tickerText+","+guard_email);
			
			// A delete reuses the request screen, with only the guard email and payload attached.
			Intent GuardIntent = new Intent(context,GuardRequest.class);
			GuardIntent.putExtra("notification_type", NotificationType);
			GuardIntent.putExtra("payload", tickerText);
			GuardIntent.putExtra("guard_email", guard_email);
			
			GuardIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			context.startActivity(GuardIntent);
		}
	}
}
