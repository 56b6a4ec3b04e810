// Stand-in for the okhttputils library's Callback: parseNetworkResponse runs on the network thread,
// onResponse/onError on the main thread.
package com.zhy.http.okhttp.callback;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Lacks the library's onBefore, onAfter and inProgress.
 */
public abstract class Callback<T> {

    public abstract T parseNetworkResponse(Response response) throws IOException;

    public abstract void onError(Request request, Exception e);

    public abstract void onResponse(T response);
}
