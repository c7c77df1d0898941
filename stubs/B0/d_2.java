// Stand-in for androidx.lifecycle.ViewModelProvider's implementation (R8 name B0.d; getViewModel is x).
package B0;

import androidx.lifecycle.U_2;
import androidx.lifecycle.W_2;
import androidx.lifecycle.Y_2;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;

public final class d_2 {
    private final Y_2 store;
    private final W_2 factory;
    private final p0.b_2 defaultExtras;

    public d_2(Y_2 store, W_2 factory, p0.b_2 defaultExtras) {
        this.store = store;
        this.factory = factory;
        this.defaultExtras = defaultExtras;
    }

    public U_2 x(KClass<?> modelClass, String key) {
        Class<?> javaClass = JvmClassMappingKt.getJavaClass(modelClass);
        synchronized (store) {
            U_2 existing = store.get(key);
            if (javaClass.isInstance(existing)) {
                return existing;
            }
            p0.b_2 extras = new p0.b_2(defaultExtras);
            extras.set(p0.b_2.VIEW_MODEL_KEY, key);
            U_2 created = factory.create(javaClass, extras);
            store.put(key, created);
            return created;
        }
    }
}
