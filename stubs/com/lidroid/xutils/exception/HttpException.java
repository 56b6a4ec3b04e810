// Stand-in for xUtils 2's HttpException: the failure handed to RequestCallBack.onFailure.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(Throwable cause) {
        // Carries no status code, unlike the library's getExceptionCode.
        super(cause);
    }
}
