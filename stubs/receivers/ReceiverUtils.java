// Stand-in for androidx.core.content.ContextCompat (readable name receivers.ReceiverUtils): registers an app-internal receiver.
package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

public class ReceiverUtils extends ContextCompat {
    public static Intent registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        return registerReceiver(context, receiver, filter, RECEIVER_NOT_EXPORTED);
    }
}
