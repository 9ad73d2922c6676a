// Stand-in for the interface that the data-binding compiler generates for a module with data
// binding on. This project has no binding adapters, so it declares no members.
package androidx.databinding;

public interface DataBindingComponent {
}
