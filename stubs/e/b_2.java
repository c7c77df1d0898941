// Stand-in for androidx.activity.result.ActivityResultCallback (R8 name e.b; onActivityResult is b).
package e;

public interface b_2 {
    void b(Object result);
}
