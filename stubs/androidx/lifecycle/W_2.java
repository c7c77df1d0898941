// Stand-in for androidx.lifecycle.ViewModelProvider.Factory with the default AndroidViewModelFactory behaviour (R8 name androidx.lifecycle.W).
package androidx.lifecycle;

import android.app.Application;

import java.lang.reflect.Constructor;

public class W_2 {
    public U_2 create(Class<?> modelClass, p0.b_2 extras) {
        Object application = extras.get(p0.b_2.APPLICATION_KEY);
        try {
            if (application instanceof Application) {
                for (Constructor<?> constructor : modelClass.getConstructors()) {
                    Class<?>[] types = constructor.getParameterTypes();
                    if (types.length == 1 && types[0].isInstance(application)) {
                        return (U_2) constructor.newInstance(application);
                    }
                }
            }
            Constructor<?> constructor = modelClass.getDeclaredConstructor();
            return (U_2) constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot create an instance of " + modelClass, e);
        }
    }
}
