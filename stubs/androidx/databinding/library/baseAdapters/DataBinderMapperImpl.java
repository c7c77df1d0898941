// Stand-in for androidx.databinding.library.baseAdapters.DataBinderMapperImpl (the baseAdapters library's mapper: it has no layouts).
package androidx.databinding.library.baseAdapters;

import android.view.View;

import databinding.DataBinderMapper;
import databinding.ViewDataBinding;

public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public ViewDataBinding b(View view) {
        return null;
    }
}
