package testsupport;

import android.os.Bundle;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import jp.quavalor.popinfo.sdk.common.MetaDataReader;
import jp.quavalor.popinfo.sdk.common.PopinfoPrefs;

/**
 * For tests of the Popinfo SDK: each test reads this app's own preferences (PopinfoPrefs caches
 * the first ones it opened, which would carry values from an earlier test or class), and meta-data flags
 * flipped with flag() are put back after the test.
 */
public abstract class SdkTestBase extends AppTestBase {
    private final Map<String, Boolean> flipped = new HashMap<>();

    @BeforeClass
    public static void forgetPrefsOfEarlierClasses() throws ReflectiveOperationException {
        clearPrefsCache();
    }

    @Before
    @After
    public void forgetCachedPrefs() throws ReflectiveOperationException {
        clearPrefsCache();
    }

    private static void clearPrefsCache() throws ReflectiveOperationException {
        for (String name : new String[] {"preferences", "editor"}) {
            Field field = PopinfoPrefs.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @After
    public void restoreFlags() {
        Bundle meta = MetaDataReader.getMetaData(app());
        for (Map.Entry<String, Boolean> entry : flipped.entrySet()) {
            if (entry.getValue() == null) {
                meta.remove(entry.getKey());
            } else {
                meta.putBoolean(entry.getKey(), entry.getValue());
            }
        }
        flipped.clear();
    }

    /** Sets a meta-data flag in the SDK's cached manifest meta-data, until the test ends. */
    protected void flag(String key, boolean value) {
        Bundle meta = MetaDataReader.getMetaData(app());
        if (!flipped.containsKey(key)) {
            flipped.put(key, meta.containsKey(key) ? meta.getBoolean(key) : null);
        }
        meta.putBoolean(key, value);
    }
}
