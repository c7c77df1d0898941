// Stand-in for firebase-messaging's R8-merged task runnable (readable name runnable.LoadUrlRunnable); kind 13 fetches the token into a task source.
package runnable;

import com.google.firebase.messaging.FirebaseMessaging;

import settings.AppSettings;

public final class LoadUrlRunnable implements Runnable {
    public final Object target;
    public final int kind;
    public final Object source;

    public LoadUrlRunnable(Object target, int kind, Object source) {
        this.target = target;
        this.kind = kind;
        this.source = source;
    }

    @Override
    public void run() {
        switch (kind) {
            case 13: {
                FirebaseMessaging messaging = (FirebaseMessaging) target;
                AppSettings completion = (AppSettings) source;
                try {
                    completion.setResult(messaging.blockingGetToken());
                } catch (Exception e) {
                    completion.setException(e);
                }
                return;
            }
            default:
                throw new IllegalArgumentException("Unknown runnable kind " + kind);
        }
    }
}
