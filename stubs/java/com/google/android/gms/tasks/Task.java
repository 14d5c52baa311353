// Stand-in for the outside Play services tasks library, written from this app's callers (Sys_main).
package com.google.android.gms.tasks;

/** A task that is already complete: listeners are called at once. */
public class Task<T> {
    private final T result;

    public Task(T result) {
        this.result = result;
    }

    public boolean isSuccessful() {
        return result != null;
    }

    public T getResult() {
        return result;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }
}
