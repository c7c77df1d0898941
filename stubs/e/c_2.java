// Stand-in for androidx.activity.result.ActivityResultLauncher (R8 name e.c; launch is a).
package e;

public abstract class c_2 {
    private final f.a_2 contract;
    private final b_2 callback;

    protected c_2(f.a_2 contract, b_2 callback) {
        this.contract = contract;
        this.callback = callback;
    }

    protected abstract ActivityResultRegistry registry();

    public void a(Object input) {
        registry().launch(contract, input, callback);
    }

    public void launch(Object input) {
        a(input);
    }

}
