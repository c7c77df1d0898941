// Stand-in for androidx.lifecycle.viewmodel.CreationExtras / MutableCreationExtras.
package androidx.lifecycle.viewmodel;

import java.util.LinkedHashMap;

public class CreationExtras {
    /**
     * Plain string keys here; the library's keys are CreationExtras.Key objects.
     */
    public static final String APPLICATION_KEY = "androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY";
    public static final String VIEW_MODEL_KEY = "androidx.lifecycle.ViewModelProvider.NewInstanceFactory.VIEW_MODEL_KEY";

    private final LinkedHashMap<Object, Object> map = new LinkedHashMap<>();

    public CreationExtras() {
    }

    public CreationExtras(CreationExtras initialExtras) {
        map.putAll(initialExtras.map);
    }

    public final void set(Object key, Object value) {
        map.put(key, value);
    }

    public final Object get(Object key) {
        return map.get(key);
    }
}
