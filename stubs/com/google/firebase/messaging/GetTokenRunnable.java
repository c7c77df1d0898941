// Stand-in for firebase-messaging's task runnable; kind 13 (getToken's) fetches the token into a task source.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class GetTokenRunnable implements Runnable {
    public final Object target;
    public final int kind;
    public final Object source;

    public GetTokenRunnable(Object target, int kind, Object source) {
        this.target = target;
        this.kind = kind;
        this.source = source;
    }

    @Override
    public void run() {
        switch (kind) {
            case 13: {
                FirebaseMessaging messaging = (FirebaseMessaging) target;
                TaskCompletionSource completion = (TaskCompletionSource) source;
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
