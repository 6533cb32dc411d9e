// Stand-in for the nend ad SDK's banner listener (the nend SDK is served by no registry).
package net.nend.android;

public interface NendAdListener {

	void onClick(NendAdView nendAdView);

	void onDismissScreen(NendAdView nendAdView);

	void onFailedToReceiveAd(NendAdView nendAdView);

	void onReceiveAd(NendAdView nendAdView);
}
