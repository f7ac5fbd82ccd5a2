// Stand-in for the Tencent search SDK's BaseObject (a search service no registry serves), written from the app's callers.
package com.tencent.lbssearch.httpresponse;

/** An answer of the search service: status 0 and message "query ok" when it went well. */
public class BaseObject {
    protected int status;
    protected String message = "query ok";
    protected Exception exception;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public boolean isStatusOk() {
        return status == 0;
    }

    public Exception getException() {
        return exception;
    }
}
