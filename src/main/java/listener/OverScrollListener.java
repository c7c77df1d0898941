package listener;

/** Told by CustomWebView after each over-scroll, with the scroll position and which axes were clamped. */
public interface OverScrollListener {
    void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY);
}
