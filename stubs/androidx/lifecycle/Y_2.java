// Stand-in for androidx.lifecycle.ViewModelStore (R8 name androidx.lifecycle.Y).
package androidx.lifecycle;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class Y_2 {
    private final LinkedHashMap<String, U_2> map = new LinkedHashMap<>();

    public final void put(String key, U_2 viewModel) {
        U_2 oldViewModel = map.put(key, viewModel);
        if (oldViewModel != null && oldViewModel != viewModel) {
            oldViewModel.clear();
        }
    }

    public final U_2 get(String key) {
        return map.get(key);
    }

    public final void clear() {
        for (U_2 viewModel : new ArrayList<>(map.values())) {
            viewModel.clear();
        }
        map.clear();
    }
}
