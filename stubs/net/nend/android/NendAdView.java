// Stand-in for the nend ad SDK's banner view: a plain coloured 320x50 box that fetches nothing.
package net.nend.android;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class NendAdView extends View {

	private NendAdListener listener;

	public NendAdView(Context context, int spotId, String apiKey) {
		super(context);
		setBackgroundColor(Color.rgb(255, 160, 0));
		setMinimumWidth(320);
		setMinimumHeight(50);
	}

	public void setListener(NendAdListener listener) {
		this.listener = listener;
	}

	/** The stand-in's ad is always there: the listener hears onReceiveAd. */
	public void loadAd() {
		if (listener != null) {
			listener.onReceiveAd(this);
		}
	}
}
