// Stand-in for the firebase-messaging callback (readable name result.ResultCallback) that FirebaseMessaging.k holds: told of each token made on this device.
package result;

public interface ResultCallback {
    void onResult(Object result);
}
