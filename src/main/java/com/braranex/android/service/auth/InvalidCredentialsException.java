/*
 * Checked exception with a fixed message, which LoginActivity.onError tells apart from every other
 * sign-in failure.
 */
package com.braranex.android.service.auth;

/**
 * Reported to a LoginCallback when the sign-in page rejects the user name or password.
 */
public class InvalidCredentialsException extends Exception {

    public InvalidCredentialsException() {
        super("Invalid user name or password");
    }
}
