package androidx.databinding;

/**
 * What the data-binding build generates in the app: the mapper DataBindingUtil creates, joined to
 * the app's own mapper (which brings in the library's through collectDependencies).
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new ru.norvolin.gov.visitpeterburg.DataBinderMapperImpl());
    }
}
