// Stand-in for the GCM client library's receiver: it hands each GCM intent to the app's GCM service.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Starts the service without the library receiver's wake lock.
		intent.setClassName(context, getGCMIntentServiceClassName(context));
		context.startService(intent);
	}

	/** The class name of the service that handles the GCM intents. */
	protected abstract String getGCMIntentServiceClassName(Context context);
}
