// Stand-in for androidx.databinding.DataBinderMapper.
package androidx.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

public abstract class DataBinderMapper {
    /**
     * Library lookups also take a binding component and layout id.
     */
    public abstract ViewDataBinding getDataBinder(View view);

    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
