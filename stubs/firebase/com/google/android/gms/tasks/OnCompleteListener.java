// Stand-in for Google Play services' OnCompleteListener (see Task in this folder and stubs/README.md).
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
