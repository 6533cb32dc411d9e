/*
 * Receives GCM broadcasts through the library's base receiver and names UnityGCMIntentService in
 * this package as the service that handles them, so that string must match the service class.
 */
package com.talsavia.unityplugin.gcm;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMBroadcastReceiver;

public class UnityGCMBroadcastReceiver extends GCMBroadcastReceiver {
	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		Log.v("com.talsavia.unityplugin.gcm.UnityGCMBroadcastReceiver","getGCMIntentServiceClassName");
	    return "com.talsavia.unityplugin.gcm.UnityGCMIntentService";
	}
}
