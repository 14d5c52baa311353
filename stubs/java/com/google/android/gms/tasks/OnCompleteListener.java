// Stand-in for the outside Play services tasks library, written from this app's callers (Sys_main).
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
