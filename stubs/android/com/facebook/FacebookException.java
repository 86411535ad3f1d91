package com.facebook;

/**
 * Stand-in for the Facebook SDK's FacebookException (the SDK is not served as a jar).
 */
public class FacebookException extends RuntimeException {
    /**
     * Only this message constructor exists; the SDK's class also takes a cause.
     */
    public FacebookException(String message) {
        super(message);
    }
}
