package androidx.databinding;

/**
 * What the data-binding build generates in the app: the component interface that bindings
 * receive. The app's layouts use no instance binding adapters, so it declares no getters.
 */
public interface DataBindingComponent {
}
