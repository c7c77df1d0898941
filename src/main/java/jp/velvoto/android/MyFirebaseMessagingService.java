/*
 * Firebase messaging service that hands each incoming message and each refreshed token straight to
 * the Popinfo SDK, keeping no state of its own.
 */
package jp.velvoto.android;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import kotlin.jvm.internal.Intrinsics;

import jp.quavalor.popinfo.sdk.Popinfo;

public final class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override // com.google.firebase.messaging.FirebaseMessagingService
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // No filtering here; Popinfo decides how to handle the message.
        Popinfo.fcmMessageHandler(this, remoteMessage);
    }

    @Override // com.google.firebase.messaging.FirebaseMessagingService
    public void onNewToken(String token) {
        Intrinsics.checkNotNullParameter(token, "token");
        Popinfo.setToken(this, token);
    }
}
