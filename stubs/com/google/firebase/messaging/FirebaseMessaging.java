// Stand-in for com.google.firebase.messaging.FirebaseMessaging: the token is made on the device (a random id), kept in SharedPreferences and handed out on the init executor.
package com.google.firebase.messaging;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.google.firebase.FirebaseApp;

public final class FirebaseMessaging {
    static final String TAG = "FirebaseMessaging";
    static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";
    static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    static final String EXTRA_TOKEN = "token";
    private static final String STORE_NAME = "com.google.firebase.messaging";
    private static final String KEY_TOKEN = "token";

    public static NewTokenListener newTokenListener;

    private static final Map<FirebaseApp, FirebaseMessaging> instances = new HashMap<>();

    private final FirebaseApp app;
    private final Context context;
    public final ExecutorService initExecutor;

    private FirebaseMessaging(FirebaseApp app) {
        this.app = app;
        this.context = app.getApplicationContext();
        this.initExecutor = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "Firebase-Messaging-Init");
            thread.setDaemon(true);
            return thread;
        });
    }

    public static synchronized FirebaseMessaging getInstance(FirebaseApp app) {
        FirebaseMessaging instance = instances.get(app);
        if (instance == null) {
            instance = new FirebaseMessaging(app);
            instances.put(app, instance);
        }
        return instance;
    }

    private SharedPreferences store() {
        return context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
    }

    public synchronized String blockingGetToken() {
        SharedPreferences store = store();
        String token = store.getString(KEY_TOKEN, null);
        if (token != null) {
            return token;
        }
        // The token is a random UUID made on the device, whereas Firebase obtains its token from
        // the FCM backend.
        token = UUID.randomUUID().toString();
        if (!store.edit().putString(KEY_TOKEN, token).commit()) {
            throw new IllegalStateException("Could not store the FCM token");
        }
        // The first service that resolves MESSAGING_EVENT gets the token by NEW_TOKEN intent; only
        // the first match is used, and failures are just logged.
        onNewToken(token);
        return token;
    }

    private void onNewToken(String token) {
        NewTokenListener listener = newTokenListener;
        if (listener != null) {
            listener.onNewToken(token);
        }
        Intent query = new Intent(ACTION_MESSAGING_EVENT).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(query, 0);
        if (services == null || services.isEmpty() || services.get(0).serviceInfo == null) {
            return;
        }
        Intent intent = new Intent(ACTION_NEW_TOKEN)
                .setComponent(new ComponentName(context.getPackageName(), services.get(0).serviceInfo.name))
                .putExtra(EXTRA_TOKEN, token);
        try {
            context.startService(intent);
        } catch (IllegalStateException | SecurityException e) {
            Log.w(TAG, "Could not deliver the new token to the messaging service", e);
        }
    }
}
