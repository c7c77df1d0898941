// Stand-in for androidx.activity.BackEventCompat (R8 name c.b; progress is c_3).
package c;

public final class b_2 {
    public final float a;
    public final float b;
    public final float c_3;
    public final int d;

    public b_2(float touchX, float touchY, float progress, int swipeEdge) {
        this.a = touchX;
        this.b = touchY;
        this.c_3 = progress;
        this.d = swipeEdge;
    }

    @Override
    public String toString() {
        return "BackEventCompat{touchX=" + a + ", touchY=" + b + ", progress=" + c_3 + ", swipeEdge=" + d + '}';
    }
}
