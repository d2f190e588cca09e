package com.google.android.gms.tasks;

import android.app.Activity;

/**
 * Stand-in for Play services' Task (not served here): a task that is already complete, with
 * its result or its failure, and tells a listener at once.
 */
public class Task<T> {
    private final boolean successful;
    private final T result;

    public Task(boolean successful, T result) {
        this.successful = successful;
        this.result = result;
    }

    public boolean isSuccessful() {
        return successful;
    }

    /**
     * Returns the result even for a failed task, where Play services' getResult throws.
     */
    public T getResult() {
        return result;
    }

    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }
}
