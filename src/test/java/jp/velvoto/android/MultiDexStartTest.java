/*
 * Checks MyApp's MultiDex start-up through the MultiDex log tag. On a multidex-capable VM,
 * start-up logs only that the support library is disabled. With the capability flag forced off, a
 * fresh MyApp's attachBaseContext runs the full install, logging from "Installing application" to
 * "install done".
 */
package jp.velvoto.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.multidex.MultiDex;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import testsupport.AppTestBase;

public class MultiDexStartTest extends AppTestBase {
    @Test
    public void multidexVmPatchesNothingAndOtherVmTakesTheInstallPath() {
        assertTrue(app() instanceof MyApp);
        assertEquals(List.of("Installing application", "VM has multidex support, MultiDex support library is disabled."),
                multiDexLog());

        // Drops earlier entries so the log below holds only the second run.
        ShadowLog.clear();
        // The flag and installedApk are static, so the finally block restores both to keep the
        // change from reaching other tests.
        MultiDex.IS_VM_MULTIDEX_CAPABLE = false;
        try {
            new MyApp().attachBaseContext(app().getBaseContext());
        } finally {
            MultiDex.IS_VM_MULTIDEX_CAPABLE = true;
            MultiDex.installedApk.clear();
        }
        List<String> log = multiDexLog();
        assertEquals("Installing application", log.get(0));
        assertEquals("install done", log.get(log.size() - 1));
    }

    private static List<String> multiDexLog() {
        // Collects the message text of each MultiDex-tagged log entry, in logged order.
        return ShadowLog.getLogsForTag("MultiDex").stream().map(item -> item.msg).collect(Collectors.toList());
    }
}
