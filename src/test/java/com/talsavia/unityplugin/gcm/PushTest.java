/*
 * Robolectric checks of UnityGCMManager and UnityGCMIntentService against a local RegistServer,
 * with GCM's answers played by PluginExample.gcmSends. Before each test, setUp starts a fresh
 * server, points the static registServerUrl at it, publishes an activity and calls Init, in that
 * order; tearDown stops the server. What Unity hears is read from log lines under the tag "Unity",
 * one per UnitySendMessage, indexed in the order they were sent. Notifications are read back from
 * Robolectric's notification manager under id 1.
 */
package com.talsavia.unityplugin.gcm;

import static com.google.android.gcm.GCMBaseIntentService.ACTION_RECEIVE;
import static com.google.android.gcm.GCMBaseIntentService.ACTION_REGISTRATION;
import static com.talsavia.unityplugin.PluginExample.gcmSends;
import static com.talsavia.unityplugin.PluginExample.message;
import static com.talsavia.unityplugin.PluginExample.waitForUnity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.talsavia.registserver.RegistServer;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerProxyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * JUnit makes a new test object for each test, so each test gets its own manager;
	 * registServerUrl is static and is reset in setUp.
	 */
	private final UnityGCMManager gcm = new UnityGCMManager();
	private RegistServer server;

	@Before
	public void setUp() throws Exception {
		server = new RegistServer();
		// Set before Init and anew for each test, because the field is static and each server has
		// its own port.
		UnityGCMManager.registServerUrl = server.url();
		UnityPlayer.currentActivity = Robolectric.setupActivity(UnityPlayerProxyActivity.class);
		gcm.Init("Receiver", "app", "42", "key");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void registrationReachesTheServerThenUnityAndIsKept() throws Exception {
		gcm.registGCM();
		Intent register = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
		// The sender extra is the project number passed as Init's third argument.
		assertEquals("42", register.getStringExtra("sender"));

		gcmSends(new Intent(ACTION_REGISTRATION).putExtra("registration_id", "id1"));
		// Waiting is needed: the server's answer reaches Unity through the main looper, which
		// waitForUnity idles.
		assertEquals("Receiver.OnRegistSuccess(id1)", waitForUnity("OnRegistSuccess"));
		// The server keeps its query map in arrival order, so this string also pins the order of
		// the manager's parameters; client_id=2 is sent by the manager itself.
		assertEquals("{registration_id=id1, app_id=app, client_id=2, google_project_id=42}", server.record("id1"));

		gcm.registGCM();
		// Index 1 is the line after OnRegistSuccess: with the id kept from the first registration,
		// registGCM reports OnRegisteredSuccess without any wait.
		assertEquals("Receiver.OnRegisteredSuccess(id1)", ShadowLog.getLogsForTag("Unity").get(1).msg);
	}

	@Test
	public void serverRefusalGivesOnRegistError() throws Exception {
		// An empty app id makes the server answer 400; no registGCM call is needed, since the
		// REGISTRATION intent alone leads to the post.
		gcm.Init("Receiver", "", "42", "key");
		gcmSends(new Intent(ACTION_REGISTRATION).putExtra("registration_id", "id2"));

		// The message carries the HTTP status code and reason phrase of the refusal.
		assertEquals("Receiver.OnRegistError(status code: 400, reason phrase: Bad Request)", waitForUnity("OnRegistError"));
		assertNull(server.record("id2"));
	}

	@Test
	public void messageBecomesANotificationWhoseIconAndIntentFollowTheTicker() {
		gcmSends(message("https://example.com/sale", "Sale", "Half price"));
		Notification url = notifications().getNotification(1);
		assertEquals("Sale", url.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Half price", url.extras.getString(Notification.EXTRA_TEXT));
		// A URL ticker gives the app_icon_ero icon and an intent whose data is that URL; a plain
		// ticker gives app_icon and an intent for UnityPlayerProxyActivity.
		assertEquals("app_icon_ero", app.getResources().getResourceEntryName(url.icon));
		assertEquals("https://example.com/sale", shadowOf(url.contentIntent).getSavedIntent().getDataString());

		gcmSends(message("News", "Update", "Stage 5"));
		// Both messages use id 1, so this reads the second, which replaced the first.
		Notification plain = notifications().getNotification(1);
		assertEquals("app_icon", app.getResources().getResourceEntryName(plain.icon));
		assertEquals(UnityPlayerProxyActivity.class.getName(), shadowOf(plain.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void messageWithoutContentTextGivesNoNotification() {
		gcmSends(new Intent(ACTION_RECEIVE).putExtra("tickerText", "News").putExtra("contentTitle", "Update"));

		// Without contentText no notification is posted at all, not even one with empty text.
		assertEquals(0, notifications().size());
	}

	@Test
	public void errorAndUnregistrationReachUnity() {
		gcmSends(new Intent(ACTION_REGISTRATION).putExtra("error", "ACCOUNT_MISSING"));
		gcmSends(new Intent(ACTION_REGISTRATION).putExtra("unregistered", app.getPackageName()));

		// The unregistered line carries an empty message; the lines come in send order because
		// each gcmSends handles its intent before returning.
		assertEquals("Receiver.OnError(ACCOUNT_MISSING)", ShadowLog.getLogsForTag("Unity").get(0).msg);
		assertEquals("Receiver.OnUnregistered()", ShadowLog.getLogsForTag("Unity").get(1).msg);
	}

	private org.robolectric.shadows.ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}
}
