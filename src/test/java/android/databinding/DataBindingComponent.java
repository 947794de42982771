// Stand-ins for the two classes data binding's code generator writes into an app build; the
// library's ViewDataBinding needs both to be subclassed and loaded.
package android.databinding;

public interface DataBindingComponent {
}

class DataBinderMapper {
    static final int TARGET_MIN_SDK = 24;
}
