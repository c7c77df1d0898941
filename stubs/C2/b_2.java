// Stand-in for the androidx.work.Data serializer (R8 name C2.b) that Data.Builder.build runs.
package C2;

import androidx.work.Data;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Map;

public final class b_2 {
    private b_2() {
    }

    /**
     * Serializes the data. A value that is not a boolean, byte, int, long, float, double or String
     * (or an array of one of them) throws IllegalArgumentException, and data that takes more than
     * Data.MAX_DATA_BYTES bytes throws IllegalStateException.
     */
    public static byte[] w(Data data) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeInt(data.a.size());
            for (Map.Entry<String, Object> entry : data.a.entrySet()) {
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
        if (bytes.size() > Data.MAX_DATA_BYTES) {
            throw new IllegalStateException("Data cannot occupy more than " + Data.MAX_DATA_BYTES + " bytes when serialized");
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
}
