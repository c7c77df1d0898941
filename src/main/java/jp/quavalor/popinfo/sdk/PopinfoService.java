/*
 * Runs the intents this service receives on a single worker thread, one at a time and in arrival
 * order. Each job hands its stop request back to the main thread, so the service ends once its
 * most recent start has been dispatched.
 */
package jp.quavalor.popinfo.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.quavalor.popinfo.sdk.manager.IntentDispatcher;

/**
 * Starts the SDK's actions below API 26: each start hands its intent to IntentDispatcher on a
 * background thread and stops the service for that start id when done.
 */
public class PopinfoService extends Service {

    /**
     * One worker thread, so two dispatches never run at once even when starts arrive close
     * together.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    IntentDispatcher.dispatch(getApplicationContext(), intent);
                } finally {
                    // Posted from finally, so the start is released even when dispatch throws.
                    // stopSelf(startId) stops the service only if startId is the latest start, so
                    // earlier jobs finishing cannot cut off queued ones.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            stopSelf(startId);
                        }
                    });
                }
            }
        });
        // Not sticky: if the process is killed, the system does not restart the service with a
        // null intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
