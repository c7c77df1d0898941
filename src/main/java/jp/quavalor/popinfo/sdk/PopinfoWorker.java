/*
 * Turns WorkManager input Data back into an Intent and dispatches it. doWork walks every input key
 * and asks getKeyType which extra type to write. It copies each value, using a type-specific
 * default when the stored value has another type. It then takes the Intent action from the action
 * string extra and calls IntentDispatcher.dispatch with the application context.
 */
package jp.quavalor.popinfo.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import jp.quavalor.popinfo.sdk.manager.IntentDispatcher;

public class PopinfoWorker extends Worker {

    /**
     * Fallback for boolean-typed keys whose stored value is missing or not a Boolean, so
     * location_received stored as a String still becomes false.
     */
    private static final Boolean DEFAULT_BOOLEAN = false;

    public static final String PERIODIC_EVENT_SEND_WORK_NAME = "jp.quavalor.popinfo.sdk.PopinfoWorker.PERIODIC_EVENT_SEND";
    public static final String PERIODIC_EVENT_SEND_WORK_TAG  = "jp.quavalor.popinfo.sdk.PopinfoWorker.PERIODIC_EVENT_SEND_TAG";
    public static final String EXTRA_ACTION                  = "action";
    public static final long PERIODIC_WORK_INITIAL_DELAY = 3600000L;
    public static final long ONESHOT_WORK_INITIAL_DELAY  = 5L;
    public static final int TYPE_STRING = 0;
    public static final int TYPE_BOOLEAN= 1;
    public static final int TYPE_LONG   = 2;
    public static final int TYPE_INT    = 3;

    /**
     * Returns the TYPE_* value stored under the given input data key.
     */
    public static int getKeyType(String key) {
        // Keys location_received and location_timeout map to TYPE_BOOLEAN (1), time maps to
        // TYPE_LONG (2), and the two Bluetooth adapter state extras map to TYPE_INT (3). Every
        // other key, including action, maps to TYPE_STRING (0). A new non-string key must be added
        // here, or it reaches the Intent as a string or as null.
        // WorkManager worker that rebuilds an Intent from its input data and passes it to
        // IntentDispatcher.
        if (!key.equals("location_received") && !key.equals("location_timeout")) {
            if (key.equals("time")) {
                return TYPE_LONG;
            }
            if (key.equals("android.bluetooth.adapter.extra.STATE") || key.equals("android.bluetooth.adapter.extra.PREVIOUS_STATE")) {
                return TYPE_INT;
            }
            return TYPE_STRING;
        }
        return TYPE_BOOLEAN;
    }

    @Override
    public ListenableWorker.Result doWork() {
        Bundle extras = new Bundle();
        // Reads the raw values map of the input Data. Every key present here becomes exactly one
        // extra, in the map's iteration order.
        Map map = Collections.unmodifiableMap(getInputData().values);
        Iterator it = map.keySet().iterator();
        while (it.hasNext()) {
            String str = (String) it.next();
            int keyType = getKeyType(str);
            if (keyType != TYPE_BOOLEAN) {
                if (keyType != TYPE_LONG) {
                    if (keyType != TYPE_INT) {
                        Data inputData = getInputData();
                        Object value = inputData.values.get(str);
                        // Values that are not a String, such as a number stored under a key
                        // getKeyType does not list, become a null extra instead of being
                        // converted.
                        extras.putString(str, value instanceof String ? (String) value : null);
                    } else {
                        Data inputData = getInputData();
                        Object obj = 0;
                        Object value = inputData.values.get(str);
                        if (value instanceof Integer) {
                            obj = value;
                        }
                        // Non-Integer values fall back to 0. For example, a Long 12L stored under
                        // the STATE key yields 0, because instanceof Integer fails.
                        extras.putInt(str, ((Number) obj).intValue());
                    }
                } else {
                    Data inputData = getInputData();
                    Object obj = -1L;
                    Object value = inputData.values.get(str);
                    if (value instanceof Long) {
                        obj = value;
                    }
                    // Only a Long counts here. An Integer 1000 stored under time fails instanceof
                    // Long and is written as -1.
                    extras.putLong(str, ((Number) obj).longValue());
                }
            } else {
                Boolean bool = DEFAULT_BOOLEAN;
                Data inputData = getInputData();
                Object value = inputData.values.get(str);
                if (value instanceof Boolean) {
                    bool = (Boolean) value;
                }
                extras.putBoolean(str, (boolean) bool);
            }
        }
        Intent intent = new Intent();
        intent.putExtras(extras);
        // The action is read back from the extras just copied, so it is set only when the input
        // held a String under action; otherwise it is null. The action extra also stays in the
        // bundle.
        intent.setAction(intent.getStringExtra(EXTRA_ACTION));
        IntentDispatcher.dispatch(getApplicationContext(), intent);
        // Success is returned once dispatch returns; no path here asks WorkManager to retry.
        return new ListenableWorker.Result.Success();
    }

    public PopinfoWorker(Context context, WorkerParameters workerParameters) {
        super(context, workerParameters);
    }
}
