package androidx.databinding;

/**
 * The interface the data binding compiler generates for an app: it lists the binding adapters
 * the app declares as instance methods. The app declares none, so it is empty (the libraries'
 * DataBinderMapper takes it as a parameter type).
 */
public interface DataBindingComponent {
}
