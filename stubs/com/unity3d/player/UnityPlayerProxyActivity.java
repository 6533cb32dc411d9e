// Stand-in for Unity's proxy activity, which starts the game: a plain Activity here.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerProxyActivity extends Activity {
}
