package com.albeto.bodyguard;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The "Please wait..." dialog of the server calls. It shows itself when it is created, just
 * before a task starts, and the task dismisses it when it is done.
 */
public class MyProgressDialog extends ProgressDialog {

	public MyProgressDialog(Context context) {
		super(context);
		setMessage("Please wait...");
		show();
	}
}
