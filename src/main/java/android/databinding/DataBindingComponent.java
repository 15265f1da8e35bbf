package android.databinding;

/**
 * What the data binding compiler generates for an app: the component interface the binding
 * classes take. This app binds no adapters, so it declares nothing.
 */
public interface DataBindingComponent {
}
