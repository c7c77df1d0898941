package jp.velvoto.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Collections;

import org.junit.Test;

import multidex.MultiDex;
import testsupport.AppTestBase;

public class MultiDexStartTest extends AppTestBase {
    @Test
    public void multidexVmPatchesNothingAndOtherVmTakesTheInstallPath() {
        assertTrue(app() instanceof MyApp);
        assertTrue(MultiDex.IS_VM_MULTIDEX_CAPABLE);
        assertTrue(MultiDex.installedApk.isEmpty());

        MultiDex.IS_VM_MULTIDEX_CAPABLE = false;
        try {
            new MyApp().attachBaseContext(app().getBaseContext());
            assertEquals(Collections.singleton(new File(app().getApplicationInfo().sourceDir)), MultiDex.installedApk);
        } finally {
            MultiDex.IS_VM_MULTIDEX_CAPABLE = true;
            MultiDex.installedApk.clear();
        }
    }
}
