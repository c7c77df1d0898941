// Stand-in for androidx.lifecycle.viewmodel.CreationExtras / MutableCreationExtras (R8 name p0.b).
package p0;

import java.util.LinkedHashMap;

public class b_2 {
    public static final String APPLICATION_KEY = "androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY";
    public static final String VIEW_MODEL_KEY = "androidx.lifecycle.ViewModelProvider.NewInstanceFactory.VIEW_MODEL_KEY";

    private final LinkedHashMap<Object, Object> map = new LinkedHashMap<>();

    public b_2() {
    }

    public b_2(b_2 initialExtras) {
        map.putAll(initialExtras.map);
    }

    public final void set(Object key, Object value) {
        map.put(key, value);
    }

    public final Object get(Object key) {
        return map.get(key);
    }
}
