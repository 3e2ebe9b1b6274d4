// Stand-in for the Fabric SDK (not served): takes the kits it is started with and sends nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static void with(Context context, Kit... kits) {
    }
}
