// Stand-in for the Unity engine's player activity, which hosts the game; the engine is not
// rebuilt here, so this is a plain Activity that shows nothing.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
