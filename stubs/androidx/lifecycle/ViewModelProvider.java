// Stand-in for androidx.lifecycle.ViewModelProvider (getViewModel is its ViewModelProviderImpl's), with its Factory.
package androidx.lifecycle;

import android.app.Application;

import androidx.lifecycle.viewmodel.CreationExtras;

import java.lang.reflect.Constructor;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;

public final class ViewModelProvider {
    private final ViewModelStore store;
    private final Factory factory;
    private final CreationExtras defaultExtras;

    public ViewModelProvider(ViewModelStore store, Factory factory, CreationExtras defaultExtras) {
        this.store = store;
        this.factory = factory;
        this.defaultExtras = defaultExtras;
    }

    public ViewModel getViewModel(KClass<?> modelClass, String key) {
        Class<?> javaClass = JvmClassMappingKt.getJavaClass(modelClass);
        synchronized (store) {
            ViewModel existing = store.get(key);
            if (javaClass.isInstance(existing)) {
                return existing;
            }
            CreationExtras extras = new CreationExtras(defaultExtras);
            extras.set(CreationExtras.VIEW_MODEL_KEY, key);
            ViewModel created = factory.create(javaClass, extras);
            store.put(key, created);
            return created;
        }
    }

    /** The factory with the default AndroidViewModelFactory behaviour. */
    public static class Factory {
        public ViewModel create(Class<?> modelClass, CreationExtras extras) {
            Object application = extras.get(CreationExtras.APPLICATION_KEY);
            try {
                if (application instanceof Application) {
                    for (Constructor<?> constructor : modelClass.getConstructors()) {
                        Class<?>[] types = constructor.getParameterTypes();
                        // Any public one-argument constructor that accepts the Application is used
                        // here, while the library's AndroidViewModelFactory takes that path only
                        // for AndroidViewModel subclasses.
                        if (types.length == 1 && types[0].isInstance(application)) {
                            return (ViewModel) constructor.newInstance(application);
                        }
                    }
                }
                Constructor<?> constructor = modelClass.getDeclaredConstructor();
                return (ViewModel) constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Cannot create an instance of " + modelClass, e);
            }
        }
    }
}
