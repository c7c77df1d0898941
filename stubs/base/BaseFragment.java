// Stand-in for androidx.fragment.app.Fragment under its readable name; the code lives in l0.z_2.
package base;

public class BaseFragment extends l0.z_2 {
    public BaseFragment() {
        super();
    }
}
