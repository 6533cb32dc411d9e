// Stand-in for the GCM client library's registrar (the library is served by no registry). Google's push
// service is not rebuilt: register only sends the REGISTER request, and the host plays GCM's answer.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public final class GCMRegistrar {

	public static final String ACTION_REGISTER = "com.google.android.c2dm.intent.REGISTER";
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/** The stand-in device always has GCM. */
	public static void checkDevice(Context context) {
	}

	/** The stand-in does not read the manifest; Android itself registers its receiver. */
	public static void checkManifest(Context context) {
	}

	/** The id kept from the last registration, "" when none. */
	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(PROPERTY_REG_ID, "");
	}

	static void setRegistrationId(Context context, String regId) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	/** Asks GCM for a registration id: a REGISTER service intent with the sender ids. */
	public static void register(Context context, String... senderIds) {
		// The library's REGISTER intent also carries an app PendingIntent extra; this one carries
		// only the sender ids.
		Intent intent = new Intent(ACTION_REGISTER);
		intent.setPackage("com.google.android.gsf");
		intent.putExtra("sender", TextUtils.join(",", senderIds));
		context.startService(intent);
	}
}
