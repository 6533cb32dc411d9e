// Stand-in for the nend ad SDK's icon layout: a row of iconCount stand-in icons that fetches nothing.
package net.nend.android;

import android.content.Context;
import android.widget.LinearLayout;

public class NendAdIconLayout extends LinearLayout {

	private NendAdIconLoader.OnReceiveListner onReceiveListner;

	public NendAdIconLayout(Context context, int spotId, String apiKey, int iconCount) {
		super(context);
		for (int i = 0; i < iconCount; i++) {
			addView(new NendAdIconView(context));
		}
	}

	public void setOnReceiveLisner(NendAdIconLoader.OnReceiveListner listener) {
		onReceiveListner = listener;
	}

	/**
	 * Click and failure listeners are dropped here; the nend SDK keeps and calls them.
	 */
	public void setOnClickListner(NendAdIconLoader.OnClickListner listener) {
	}

	public void setOnFailedListner(NendAdIconLoader.OnFailedListner listener) {
	}

	/** The stand-in's icons are always there: the listener hears onReceiveAd for each. */
	public void loadAd() {
		for (int i = 0; i < getChildCount(); i++) {
			if (onReceiveListner != null) {
				onReceiveListner.onReceiveAd((NendAdIconView) getChildAt(i));
			}
		}
	}
}
