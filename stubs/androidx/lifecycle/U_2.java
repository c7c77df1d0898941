// Stand-in for androidx.lifecycle.ViewModel (R8 name androidx.lifecycle.U).
package androidx.lifecycle;

public abstract class U_2 {
    protected void onCleared() {
    }

    final void clear() {
        onCleared();
    }
}
