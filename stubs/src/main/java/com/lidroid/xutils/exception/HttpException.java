/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: the failure of an HttpUtils call.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    public HttpException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
