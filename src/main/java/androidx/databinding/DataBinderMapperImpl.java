// Generated-code stand-in: the data binding compiler would generate this class; neither AAR ships it.
package androidx.databinding;

/**
 * The mapper DataBindingUtil loads: the app's own mapper and, through it, its dependencies.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.quavitor.player.DataBinderMapperImpl());
    }
}
