/*
 * Robolectric checks of NendoPlugin and NendoIconPlugin through the views they leave in the
 * activity and the lines they log. Before each test a fresh UnityPlayerProxyActivity is created
 * and published in UnityPlayer.currentActivity. Each test then calls the plugin and idles the main
 * looper so the queued view work runs. It then searches the content view tree with find. Margins
 * are read from the ad's parent and visibility from the ad itself, while log lines are matched
 * exactly under the plugin's class-name tag.
 */
package com.talsavia.unityplugin.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerProxyActivity;

import net.nend.android.NendAdIconLayout;
import net.nend.android.NendAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdPluginTest {

	/**
	 * Equal to NendoPlugin's full class name; logged compares whole messages, so a changed wording
	 * or tag fails the checks.
	 */
	private static final String BANNER_TAG = "com.talsavia.unityplugin.ad.NendoPlugin";

	private Activity activity;

	@Before
	public void setUp() {
		// Runs before every test, so no view from an earlier test is left in the tree.
		activity = Robolectric.setupActivity(UnityPlayerProxyActivity.class);
		UnityPlayer.currentActivity = activity;
	}

	@Test
	public void bannerTakesTheManifestSettingsAndIsMovedHiddenAndShown() {
		NendoPlugin banner = new NendoPlugin();
		banner.Init();
		banner.SetMargins(1, 2, 3, 4);
		banner.SetVisibility(false);
		idle();

		NendAdView ad = find(NendAdView.class);
		assertNotNull(ad);
		assertEquals(View.GONE, ad.getVisibility());
		// The plugin sets margins on a container around the ad, not on the ad; of (1, 2, 3, 4)
		// only top and right are checked.
		ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) ((View) ad.getParent()).getLayoutParams();
		assertEquals(2, margins.topMargin);
		assertEquals(3, margins.rightMargin);
		// 10001 and your_nend_api_key come from the application meta-data that Init() reads; the
		// meta-data test below shows no banner without it.
		assertTrue(logged(BANNER_TAG, "nendo spotID=10001"));
		assertTrue(logged(BANNER_TAG, "nendo apiKey=your_nend_api_key"));
		// The NendAdView stub answers loadAd at once with onReceiveAd, so this line is logged
		// during the idle.
		assertTrue(logged(BANNER_TAG, "onReceiveAd"));

		banner.SetVisibility(true);
		idle();
		assertEquals(View.VISIBLE, ad.getVisibility());
	}

	@Test
	public void initWithInfoWinsOverTheManifest() {
		new NendoPlugin().InitWithInfo(777, "given_key");
		idle();

		assertTrue(logged(BANNER_TAG, "nendo spotID=777"));
		assertTrue(logged(BANNER_TAG, "nendo apiKey=given_key"));
	}

	@Test
	public void initWithoutMetaDataCreatesNothing() {
		// Clears the application meta-data in Robolectric's package info, so Init has no spot id
		// or key to read.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = null;
		new NendoPlugin().Init();
		idle();

		assertNull(find(NendAdView.class));
		assertTrue(logged(BANNER_TAG, "cant get nendo config!!!!!!!!"));
	}

	@Test
	public void setMarginsBeforeInitOnlyLogs() {
		// No Init first, so there is no banner: the call only logs and changes no view.
		new NendoPlugin().SetMargins(1, 2, 3, 4);
		idle();

		assertTrue(logged(BANNER_TAG, "SetMargins :: not exist nendo1!!!!"));
	}

	@Test
	public void destroyTakesTheBannerOffAndLaterCallsDoNotCrash() {
		NendoPlugin banner = new NendoPlugin();
		banner.Init();
		banner.Destroy();
		// After Destroy this call must not throw; the test fails on any exception.
		banner.SetVisibility(true);
		idle();

		assertNull(find(NendAdView.class));
	}

	@Test
	public void iconRowIsPlacedMovedHiddenAndTakenOff() {
		NendoIconPlugin icons = new NendoIconPlugin();
		// The NendAdIconLayout stub adds one child per icon, so getChildCount below equals the 5
		// passed here.
		icons.InitWithInfo(555, "icon_key", 5);
		icons.SetMargins(0, 9, 0, 0);
		icons.SetVisibility(false);
		idle();

		NendAdIconLayout row = find(NendAdIconLayout.class);
		assertEquals(5, row.getChildCount());
		assertEquals(View.GONE, row.getVisibility());
		// As with the banner, the margins sit on the row's parent.
		assertEquals(9, ((ViewGroup.MarginLayoutParams) ((View) row.getParent()).getLayoutParams()).topMargin);

		icons.Destroy();
		// A call after Destroy must neither throw nor bring the row back.
		icons.SetVisibility(false);
		idle();
		assertNull(find(NendAdIconLayout.class));
	}

	private static void idle() {
		// Runs the main looper's queued work; plugin calls show in the view tree only after this.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean logged(String tag, String msg) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.equals(msg)) {
				return true;
			}
		}
		return false;
	}

	private <T extends View> T find(Class<T> type) {
		return find(activity.findViewById(android.R.id.content), type);
	}

	private static <T extends View> T find(View view, Class<T> type) {
		// Depth first, the view itself before its children; the first match wins, and null means
		// none, which the Destroy checks rely on.
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
