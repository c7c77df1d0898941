package androidx.databinding;

/**
 * The app's merged data-binding mapper, as the data-binding build generates it: it joins the
 * app's own mapper (and, through it, the libraries' mappers).
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    public DataBinderMapperImpl() {
        addMapper(new jp.velvoto.android.DataBinderMapperImpl());
    }
}
