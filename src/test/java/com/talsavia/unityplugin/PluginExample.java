package com.talsavia.unityplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.talsavia.unityplugin.ad.NendoIconPlugin;
import com.talsavia.unityplugin.ad.NendoPlugin;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerProxyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: plays Unity's part under Robolectric and prints what the player would see.
 * Run it with: mvn test -Dtest=PluginExample
 */
@RunWith(RobolectricTestRunner.class)
public class PluginExample {

	private Activity activity;

	@Test
	public void run() {
		activity = Robolectric.setupActivity(UnityPlayerProxyActivity.class);
		UnityPlayer.currentActivity = activity;

		NendoPlugin banner = new NendoPlugin();
		banner.Init();
		show("banner Init() with the manifest's nendo_Spot_ID and nendo_Api_key");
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
	}

	private void show(String step) {
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("== after " + step);
		print(activity.findViewById(android.R.id.content), "  ");
	}

	private static void print(View view, String indent) {
		StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName())
				.append(view.getVisibility() == View.VISIBLE ? " visible" : " gone");
		if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
			line.append(", margins ").append(m.leftMargin).append(',').append(m.topMargin)
					.append(',').append(m.rightMargin).append(',').append(m.bottomMargin);
		}
		if (view instanceof ViewGroup) {
			line.append(", ").append(((ViewGroup) view).getChildCount()).append(" views inside");
		}
		System.out.println(line);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
