/*
 * Runs the two ad plugins and the GCM manager through one scripted session under Robolectric and
 * prints what results, asserting nothing. Each ad step idles the main looper, then prints the
 * activity's content view tree. The GCM part starts a local RegistServer and points the static
 * UnityGCMManager.registServerUrl at it. It then plays GCM's answers through gcmSends. What Unity
 * would hear is read back from log lines under the tag "Unity", which the UnityPlayer stub writes,
 * and printUnity keeps a cursor so each line is printed once. The static helpers gcmSends, message
 * and waitForUnity are shared with PushTest.
 */
package com.talsavia.unityplugin;

import static com.google.android.gcm.GCMBaseIntentService.ACTION_RECEIVE;
import static com.google.android.gcm.GCMBaseIntentService.ACTION_REGISTRATION;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.talsavia.unityplugin.ad.NendoIconPlugin;
import com.talsavia.unityplugin.ad.NendoPlugin;
import com.talsavia.unityplugin.gcm.UnityGCMIntentService;
import com.talsavia.unityplugin.gcm.UnityGCMManager;
import com.talsavia.registserver.RegistServer;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerProxyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.UUID;

/**
 * The start: plays Unity's and GCM's part under Robolectric and prints what the player would see.
 * Run it with: mvn test -Dtest=PluginExample
 */
@RunWith(RobolectricTestRunner.class)
public class PluginExample {

	private Activity activity;
	private int unitySeen;

	@Test
	public void run() throws Exception {
		// setupActivity takes the activity through create, start and resume, so its content view
		// exists for show() to print.
		activity = Robolectric.setupActivity(UnityPlayerProxyActivity.class);
		// Published before any plugin call; show() prints this same activity's content view, where
		// the plugins' views are expected to appear.
		UnityPlayer.currentActivity = activity;

		NendoPlugin banner = new NendoPlugin();
		banner.Init();
		show("banner Init() with the manifest's nendo_Spot_ID and nendo_Api_key");
		// Destroy before InitWithInfo takes the manifest banner off, so the next tree shows only
		// the banner built from the given values.
		banner.Destroy();
		show("banner Destroy()");
		banner.InitWithInfo(12345, "example_api_key");
		banner.SetMargins(0, 40, 0, 0);
		show("banner InitWithInfo(12345, \"example_api_key\"), SetMargins(0, 40, 0, 0)");
		banner.SetVisibility(false);
		show("banner SetVisibility(false)");
		banner.SetVisibility(true);
		banner.Destroy();
		show("banner SetVisibility(true), Destroy()");

		NendoIconPlugin icons = new NendoIconPlugin();
		icons.InitWithInfo(23456, "example_icon_key", 4);
		icons.SetMargins(10, 0, 10, 0);
		show("icons InitWithInfo(23456, \"example_icon_key\", 4), SetMargins(10, 0, 10, 0)");
		icons.SetVisibility(false);
		show("icons SetVisibility(false)");
		icons.SetVisibility(true);
		icons.Destroy();
		icons.Init();
		show("icons SetVisibility(true), Destroy(), Init() with the same settings");

		// A fresh server on a free loopback port; the URL field is static, so every
		// UnityGCMManager reads whichever URL was set last, and it must be set before Init.
		RegistServer server = new RegistServer();
		UnityGCMManager.registServerUrl = server.url();
		UnityGCMManager gcm = new UnityGCMManager();
		gcm.Init("PushReceiver", "example_app", "123456789012", "example_api_key");
		gcm.registGCM();
		// registGCM queues a REGISTER intent for the GSF package, which nothing here runs;
		// getNextStartedService takes it off Robolectric's queue, so later calls see only newer
		// services.
		Intent register = app().getNextStartedService();
		System.out.println("== GCM is asked: " + register.getAction() + " sender=" + register.getStringExtra("sender"));
		String regId = "example-" + UUID.randomUUID();
		// GCM's answer: the base service stores regId in shared preferences and calls
		// onRegistered, which leads to the post to the registration server.
		gcmSends(new Intent(ACTION_REGISTRATION).putExtra("registration_id", regId));
		// Matches OnRegistSuccess and OnRegistError alike, since waitForUnity looks for
		// ".OnRegist" anywhere in a line.
		waitForUnity("OnRegist");
		// record gives the query map as the server kept it, or null if the server refused the
		// request.
		System.out.println("== regist.php keeps " + server.record(regId));
		printUnity();
		// The id stored at registration is still in shared preferences, so this call takes the
		// already-registered path; PushTest checks that Unity then hears OnRegisteredSuccess.
		gcm.registGCM();
		System.out.println("== registGCM() again, with the kept id: GCM is asked " + app().getNextStartedService().getAction());
		printUnity();

		// Both messages land under notification id 1, so each printNotification reads only the
		// latest one.
		gcmSends(message("https://example.com/sale", "Sale", "Half price today"));
		printNotification("a message whose tickerText is a URL");
		gcmSends(message("New stage", "Update", "Stage 5 is open"));
		printNotification("a message whose tickerText is not a URL");
		// In the base service an error extra goes straight to onError, and an unregistered extra
		// clears the kept id to "" before onUnregistered.
		gcmSends(new Intent(ACTION_REGISTRATION).putExtra("error", "SERVICE_NOT_AVAILABLE"));
		gcmSends(new Intent(ACTION_REGISTRATION).putExtra("unregistered", "com.talsavia.unityplugin"));
		System.out.println("== GCM error, then unregistration");
		printUnity();
		server.stop();
	}

	/** GCM's part: a broadcast reaches the manifest's receiver, whose service intent the host hands on. */
	public static void gcmSends(Intent intent) {
		Context context = RuntimeEnvironment.getApplication();
		// Delivery is queued on the paused main looper; idling runs the receiver, which points the
		// intent at the GCM service class and starts that service.
		context.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
		// Without the idle above no service would be queued yet and getNextStartedService would
		// give null; handleIntent runs onHandleIntent on the test thread, so its direct work is
		// done when gcmSends returns.
		Robolectric.buildIntentService(UnityGCMIntentService.class, app().getNextStartedService()).create().handleIntent();
	}

	/**
	 * The GCM service reads these three extras: contentTitle and contentText become the
	 * notification's title and text, and tickerText decides its icon and target, as PushTest
	 * checks.
	 */
	public static Intent message(String tickerText, String contentTitle, String contentText) {
		return new Intent(ACTION_RECEIVE).putExtra("tickerText", tickerText)
				.putExtra("contentTitle", contentTitle).putExtra("contentText", contentText);
	}

	/** Idles the main looper, where the registration server's answer arrives, until Unity hears method. */
	public static String waitForUnity(String method) throws InterruptedException {
		// Up to 500 rounds of about 20 ms, roughly ten seconds; each round idles the looper so the
		// server's answer can land, then rescans every Unity line from the start.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
				if (item.msg.contains("." + method)) {
					// The first line containing "." + method wins; for "OnRegist",
					// "PushReceiver.OnRegistSuccess(id)" matches, so a prefix of the callback name
					// is enough.
					return item.msg;
				}
			}
			Thread.sleep(20);
		}
		// null on timeout; run() ignores the result and goes on, while PushTest's assertEquals
		// then fails.
		return null;
	}

	/**
	 * The shadow of the shared Application holds the started-service queue that registGCM, the
	 * receiver and gcmSends all use.
	 */
	private static org.robolectric.shadows.ShadowApplication app() {
		return shadowOf((Application) RuntimeEnvironment.getApplication());
	}

	private void printUnity() {
		List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("Unity");
		// unitySeen persists across calls, so each call prints only lines logged since the
		// previous one; this relies on the log list only growing.
		for (; unitySeen < items.size(); unitySeen++) {
			System.out.println("  Unity hears " + items.get(unitySeen).msg);
		}
	}

	private void printNotification(String step) {
		Context context = RuntimeEnvironment.getApplication();
		Notification n = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		// The saved intent has a data URI for a URL ticker and otherwise names an activity class;
		// the print shows whichever is there.
		Intent leads = shadowOf(n.contentIntent).getSavedIntent();
		System.out.println("== notification for " + step + ": title \"" + n.extras.getString(Notification.EXTRA_TITLE)
				+ "\", text \"" + n.extras.getString(Notification.EXTRA_TEXT) + "\", icon "
				+ context.getResources().getResourceEntryName(n.icon) + ", opens "
				+ (leads.getData() != null ? leads.getData() : leads.getComponent().getClassName()));
	}

	private void show(String step) {
		// Idles first: plugin calls take effect on the main looper, so without it the tree would
		// show the state before the call.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("== after " + step);
		print(activity.findViewById(android.R.id.content), "  ");
	}

	private static void print(View view, String indent) {
		// Any visibility other than VISIBLE, INVISIBLE included, prints as gone.
		StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName())
				.append(view.getVisibility() == View.VISIBLE ? " visible" : " gone");
		// Margins print only for MarginLayoutParams; the plugins put them on the ad's container,
		// which is why AdPluginTest reads them from the ad's parent.
		if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
			line.append(", margins ").append(m.leftMargin).append(',').append(m.topMargin)
					.append(',').append(m.rightMargin).append(',').append(m.bottomMargin);
		}
		if (view instanceof ViewGroup) {
			line.append(", ").append(((ViewGroup) view).getChildCount()).append(" views inside");
		}
		System.out.println(line);
		// Depth first: each container line is followed by its children, two spaces further in per
		// level.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
