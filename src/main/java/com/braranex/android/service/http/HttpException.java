/*
 * Carries an HTTP failure's status code, folding URL, code and message into the exception text.
 */
package com.braranex.android.service.http;

public class HttpException extends Exception {
    private int    code;
    private String url;
    private String message;

    public HttpException(String url, int code, String msg) {

        super("url=" + url + ", code=" + code + ", msg=" + msg);

        this.url = url;
        this.code = code;
        this.message = msg;
    }

    public int getCode() {
        return code;
    }
}
