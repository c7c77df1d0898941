// Stand-in for androidx.lifecycle.Observer (R8 name androidx.lifecycle.A; onChanged is a).
package androidx.lifecycle;

public interface A_2 {
    void a(Object value);
}
