// Stand-in for the firebase-messaging callback that FirebaseMessaging.newTokenListener holds: told of each token made on this device.
package com.google.firebase.messaging;

public interface NewTokenListener {
    void onNewToken(Object token);
}
