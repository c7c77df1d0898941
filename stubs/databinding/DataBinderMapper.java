// Stand-in for androidx.databinding.DataBinderMapper (readable name databinding.DataBinderMapper).
package databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

public abstract class DataBinderMapper {
    public abstract ViewDataBinding b(View view);

    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
