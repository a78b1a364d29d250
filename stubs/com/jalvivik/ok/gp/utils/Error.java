/*
 * Stand-in for the error type of the OkSpin interactive ad SDK, which can't be had here:
 * a code and a message.
 */
package com.jalvivik.ok.gp.utils;

public class Error {
    private final int code;
    private final String message;

    public Error(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "Error{code=" + code + ", message=" + message + "}";
    }
}
