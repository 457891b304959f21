// Generated-code stand-in: the data binding compiler would generate this interface; neither AAR ships it.
package androidx.databinding;

/**
 * Empty: the app declares no binding adapters that need a component.
 */
public interface DataBindingComponent {
}
