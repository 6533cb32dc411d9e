// Stand-in for the nend ad SDK's icon loader: only its three listener interfaces are used.
package net.nend.android;

public class NendAdIconLoader {

	public interface OnReceiveListner {
		void onReceiveAd(NendAdIconView sender);
	}

	public interface OnClickListner {
		void onClick(NendAdIconView sender);
	}

	public interface OnFailedListner {
		void onFailedToReceiveAd(NendIconError sender);
	}
}
