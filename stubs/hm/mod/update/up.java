// Stand-in for injected outside code with no published package; it does nothing.
package hm.mod.update;

import android.app.Activity;

public class up {
    public static void process(Activity activity) {
    }
}
