// Stand-in for androidx.databinding.DataBindingUtil (R8 name a0.b): a = the app's mapper.
package a0;

import androidx.databinding.DataBinderMapperImpl;

public final class b_2 {
    public static final DataBinderMapperImpl a = new DataBinderMapperImpl();

    private b_2() {
    }
}
