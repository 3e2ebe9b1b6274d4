package br.com.lanvevo.adamainternational.host;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host support: the JVM has no app native-library directory (Robolectric leaves
 * ApplicationInfo.nativeLibraryDir null), so SoLoader has no .so sources to scan there.
 */
@Implements(SoLoader.class)
public class ShadowSoLoader {

    @Implementation
    public static void init(Context context, int flags) {
    }
}
