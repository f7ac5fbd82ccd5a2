// Stand-in for the Tencent search SDK's HttpResponseListener (a search service no registry serves), written from the app's callers.
package com.tencent.lbssearch.httpresponse;

/** Told on the main thread how a search request went. */
public abstract class HttpResponseListener<T extends BaseObject> {
    public abstract void onSuccess(int code, T response);

    public abstract void onFailure(int code, String message, Throwable error);
}
