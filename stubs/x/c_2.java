// Stand-in for the androidx class (R8 name x.c) whose instances app.pool.ObjectPool holds.
package x;

public class c_2 {
}
