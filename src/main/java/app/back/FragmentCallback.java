package app.back;

/**
 * Implemented by the activity that hosts the app's pages. Each page checks for it when it is
 * attached and reaches the host through it.
 */
public interface FragmentCallback {
}
