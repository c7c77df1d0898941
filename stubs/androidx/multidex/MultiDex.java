// Stand-in for androidx.multidex.MultiDex.
package androidx.multidex;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.HashSet;

/**
 * Loads an APK's secondary dex files on VMs without native multidex. A VM of version 2.1 or
 * higher (ART) loads them itself, so nothing is installed there.
 */
public final class MultiDex {
    private static final String TAG = "MultiDex";
    private static final int NATIVE_MAJOR = 2;
    private static final int NATIVE_MINOR = 1;

    /** The APKs whose secondary dex files were installed (or are being installed) in this process. */
    public static final HashSet<File> installedApk = new HashSet<>();

    public static boolean IS_VM_MULTIDEX_CAPABLE = isVmMultidexCapable(System.getProperty("java.vm.version"));

    private MultiDex() {
    }

    /** True for a VM version of the form major.minor... at or above 2.1. */
    static boolean isVmMultidexCapable(String version) {
        boolean capable = false;
        if (version != null) {
            String[] parts = version.split("\\.");
            if (parts.length >= 2) {
                try {
                    int major = Integer.parseInt(parts[0]);
                    int minor = Integer.parseInt(parts[1]);
                    capable = major > NATIVE_MAJOR || (major == NATIVE_MAJOR && minor >= NATIVE_MINOR);
                } catch (NumberFormatException e) {
                    capable = false;
                }
            }
        }
        Log.i(TAG, "VM with version " + version + (capable ? " has multidex support" : " does not have multidex support"));
        return capable;
    }

    /**
     * Installs the secondary dex files of sourceApk, once per APK. Under the JVM host the context's
     * class loader is never dex-capable, so the APK is recorded and nothing is patched.
     */
    public static void doInstallation(Context context, File sourceApk, File dataDir) {
        synchronized (installedApk) {
            if (installedApk.add(sourceApk)) {
                Log.e(TAG, "Context class loader is null or not dex-capable. Must be running in test mode. Skip patching.");
            }
        }
    }
}
