// Stand-in for xUtils 2's HttpException (not served here): a failed request, with the HTTP status
// when the server answered.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    public HttpException(int exceptionCode, String message) {
        super(exceptionCode + " " + message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
