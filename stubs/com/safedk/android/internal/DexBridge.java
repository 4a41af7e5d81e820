// Stand-in for the SafeDK ad-monitor's start hook; with no monitor to start, it does nothing.
package com.safedk.android.internal;

import android.app.Application;

public class DexBridge {
    public static void appClassOnCreateBefore(Application application) {
    }
}
