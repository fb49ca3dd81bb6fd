/*
 * Stand-in for the SDK's retrofit fork: a reply. c() is the HTTP status, f() the body of a 2xx reply,
 * g() the text of any other reply.
 */
package com.bytedance.retrofit2;

public class y<T> {

    private final int code;
    private final T body;
    private final String errorBody;

    y(int code, T body, String errorBody) {
        this.code = code;
        this.body = body;
        this.errorBody = errorBody;
    }

    public int c() {
        return code;
    }

    public T f() {
        return body;
    }

    public String g() {
        return errorBody;
    }
}
