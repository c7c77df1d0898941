// Stand-in for com.google.android.gms.tasks.TaskCompletionSource: task is completed by setResult or setException.
package com.google.android.gms.tasks;

public class TaskCompletionSource {
    public final Task task = new Task();

    public void setResult(Object result) {
        if (!task.trySetResult(result)) {
            // The library throws DuplicateTaskCompletionException, a subclass of
            // IllegalStateException.
            throw new IllegalStateException("Task is already complete");
        }
    }

    public void setException(Exception e) {
        if (!task.trySetException(e)) {
            throw new IllegalStateException("Task is already complete");
        }
    }
}
