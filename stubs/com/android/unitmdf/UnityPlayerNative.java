// Stand-in for injected outside code with no published package; it does nothing.
package com.android.unitmdf;

import android.app.Activity;

public class UnityPlayerNative {
    public static void Init(Activity activity) {
    }
}
