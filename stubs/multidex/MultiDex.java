// Stand-in for androidx.multidex.MultiDex.
package multidex;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import dalvik.system.BaseDexClassLoader;

/**
 * Loads an APK's secondary dex files on VMs without native multidex. A VM of version 2.1 or
 * higher (ART) loads them itself, so nothing is installed there.
 */
public final class MultiDex {
    private static final String TAG = "MultiDex";
    private static final int NATIVE_MAJOR = 2;
    private static final int NATIVE_MINOR = 1;
    private static final int MAX_SUPPORTED_SDK_VERSION = 20;
    private static final String SECONDARY_FOLDER = "code_cache" + File.separator + "secondary-dexes";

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
     * Installs the secondary dex files of sourceApk into the context's class loader, once per APK.
     * Each classesN.dex (N >= 2) is copied into its own zip under dataDir/code_cache/secondary-dexes
     * and added to the loader's dex path.
     */
    public static void b(Context context, File sourceApk, File dataDir) throws IOException {
        synchronized (installedApk) {
            if (installedApk.contains(sourceApk)) {
                return;
            }
            installedApk.add(sourceApk);
            if (Build.VERSION.SDK_INT > MAX_SUPPORTED_SDK_VERSION) {
                Log.w(TAG, "MultiDex is not guaranteed to work in SDK version " + Build.VERSION.SDK_INT
                        + ": SDK version higher than " + MAX_SUPPORTED_SDK_VERSION
                        + " should be backed by runtime with built-in multidex capabilty but it's not the case here: java.vm.version=\""
                        + System.getProperty("java.vm.version") + "\"");
            }
            ClassLoader loader = context.getClassLoader();
            if (!(loader instanceof BaseDexClassLoader)) {
                Log.e(TAG, "Context class loader is null or not dex-capable. Must be running in test mode. Skip patching.");
                return;
            }
            File dexDir = new File(dataDir, SECONDARY_FOLDER);
            if (!dexDir.isDirectory() && !dexDir.mkdirs()) {
                throw new IOException("Failed to create dex directory " + dexDir.getPath());
            }
            List<File> dexFiles = extractSecondaryDexes(sourceApk, dexDir);
            for (File dexFile : dexFiles) {
                ((BaseDexClassLoader) loader).addDexPath(dexFile.getPath());
            }
            Log.i(TAG, "Installed " + dexFiles.size() + " secondary dex files from " + sourceApk.getPath());
        }
    }

    private static List<File> extractSecondaryDexes(File sourceApk, File dexDir) throws IOException {
        List<File> files = new ArrayList<>();
        try (ZipFile apk = new ZipFile(sourceApk)) {
            for (int index = 2; ; index++) {
                ZipEntry entry = apk.getEntry("classes" + index + ".dex");
                if (entry == null) {
                    return files;
                }
                File target = new File(dexDir, sourceApk.getName() + ".classes" + index + ".zip");
                try (InputStream in = apk.getInputStream(entry);
                     ZipOutputStream out = new ZipOutputStream(new FileOutputStream(target))) {
                    ZipEntry dex = new ZipEntry("classes.dex");
                    dex.setTime(entry.getTime());
                    out.putNextEntry(dex);
                    copy(in, out);
                    out.closeEntry();
                }
                if (!target.setReadOnly()) {
                    Log.w(TAG, "Failed to mark " + target.getPath() + " read-only");
                }
                files.add(target);
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[16384];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }
}
