// Stand-in for the nend ad SDK's icon view: a plain coloured 75x75 box that fetches nothing.
package net.nend.android;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class NendAdIconView extends View {

	public NendAdIconView(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(0, 150, 255));
		setMinimumWidth(75);
		setMinimumHeight(75);
	}
}
