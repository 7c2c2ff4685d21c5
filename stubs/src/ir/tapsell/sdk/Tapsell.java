// Stand-in for the Tapsell ad SDK, which cannot be had here: initialising does nothing.
package ir.tapsell.sdk;

import android.content.Context;

public class Tapsell {
    public static void initialize(Context context, String appKey) {
    }
}
