// Stand-in for androidx.work.Data.
package androidx.work;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** The key-value input a worker is given. */
public class Data {
    public static final int MAX_DATA_BYTES = 10 * 1024;
    public static final Data EMPTY = new Data(Collections.<String, Object>emptyMap());

    public final Map<String, Object> values;

    public Data(Map<String, ?> values) {
        this.values = new HashMap<>(values);
    }

    /**
     * Serializes the data, as Data.Builder.build does. A value that is not a boolean, byte, int,
     * long, float, double or String (or an array of one of them) throws IllegalArgumentException,
     * and data that takes more than MAX_DATA_BYTES bytes throws IllegalStateException.
     */
    public static byte[] toByteArrayInternalV1(Data data) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeInt(data.values.size());
            for (Map.Entry<String, Object> entry : data.values.entrySet()) {
                Object value = entry.getValue();
                if (value != null && !isSupported(value.getClass())) {
                    throw new IllegalArgumentException("Key " + entry.getKey() + " has invalid type " + value.getClass());
                }
                out.writeUTF(entry.getKey());
                out.writeObject(value);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Error in Data#toByteArray: ", e);
        }
        if (bytes.size() > MAX_DATA_BYTES) {
            throw new IllegalStateException("Data cannot occupy more than " + MAX_DATA_BYTES + " bytes when serialized");
        }
        return bytes.toByteArray();
    }

    private static boolean isSupported(Class<?> type) {
        Class<?> element = type.isArray() ? type.getComponentType() : type;
        if (element.isPrimitive()) {
            return element != char.class && element != short.class && element != void.class;
        }
        return element == Boolean.class || element == Byte.class || element == Integer.class || element == Long.class
                || element == Float.class || element == Double.class || element == String.class;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Data && values.equals(((Data) other).values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return "Data " + values;
    }
}
