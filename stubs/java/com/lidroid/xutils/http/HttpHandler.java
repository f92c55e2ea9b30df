// Stand-in for xUtils' HttpHandler: a running request of the HttpUtils replacement, which can be cancelled.
package com.lidroid.xutils.http;

public class HttpHandler<T> {
    private volatile boolean cancelled;

    /** Stops the request; its callback gets onCancelled instead of a result. */
    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
