package com.zaltanex.gamesdk.common.exception;

/**
 * Thrown when a request needs an access token and none was given.
 */
public class TokenException extends Exception {

    /**
     * This is a checked exception, so callers must catch or declare it.
     */
    public TokenException(String message) {
        super(message);
    }
}
