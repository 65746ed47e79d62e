/* Stand-in for the remote-config library's completion callback (stubs/). */
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
