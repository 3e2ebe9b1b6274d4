// Stand-in for the Fabric SDK (not served): remembers the kits it was started with, sends nothing.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class Fabric {
    private static List<Kit> kits;

    public static void with(Context context, Kit... kits) {
        Fabric.kits = Arrays.asList(kits);
    }

    public static boolean isInitialized() {
        return kits != null;
    }
}
