/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: the failure of an HttpUtils call.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    private final int exceptionCode;

    public HttpException(int exceptionCode, String msg, Throwable cause) {
        super(msg, cause);
        this.exceptionCode = exceptionCode;
    }

    /** The HTTP status, 0 when no answer came. */
    public int getExceptionCode() {
        return exceptionCode;
    }
}
