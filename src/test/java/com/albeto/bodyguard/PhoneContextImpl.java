package com.albeto.bodyguard;

import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The host as the phone is at the app's old target: an implicit service intent (the C2DM
 * registration request) is let through, where Robolectric refuses it at any target.
 */
@Implements(className = "android.app.ContextImpl")
public class PhoneContextImpl extends ShadowContextImpl {

	@Implementation
	protected void validateServiceIntent(Intent service) {
	}
}
