package testsupport;

import android.os.Bundle;

import org.junit.After;

import java.util.HashMap;
import java.util.Map;

import jp.quavalor.popinfo.sdk.common.MetaDataReader;

/**
 * For tests of the Popinfo SDK: meta-data flags flipped with flag() are put back after the test.
 */
public abstract class SdkTestBase extends AppTestBase {
    private final Map<String, Boolean> flipped = new HashMap<>();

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
