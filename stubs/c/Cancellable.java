// Stand-in for androidx.activity.Cancellable.
package c;

public interface Cancellable {
    void cancel();
}
