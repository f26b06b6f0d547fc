// Stand-in for Google Play services: the result of a call that is delivered later.
package com.google.android.gms.common.api;

public abstract class PendingResult<R extends Result> {
    /**
     * The callback is called with the result on the main thread, never from inside this call.
     */
    public abstract void setResultCallback(ResultCallback<? super R> callback);
}
