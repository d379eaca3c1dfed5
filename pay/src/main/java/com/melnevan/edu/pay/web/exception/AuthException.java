package com.melnevan.edu.pay.web.exception;

/**
 * A refused request; error is the HTTP status that ApiExceptionHandler answers with.
 */
public class AuthException extends RuntimeException {
    private final int error;

    public AuthException(int error, String message) {
        super(message);
        this.error = error;
    }

    public int getError() {
        return error;
    }
}
