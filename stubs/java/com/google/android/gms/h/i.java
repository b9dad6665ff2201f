// Stand-in for the Play services task source, which can't be had here: b(Exception) fails the task and keeps the exception.
package com.google.android.gms.h;

public class i<TResult> {
    private Exception exception;

    public void b(Exception exception) {
        // A second call overwrites the exception, where Play services' task source throws once the
        // task has completed.
        this.exception = exception;
    }

    public Exception getException() {
        return this.exception;
    }
}
