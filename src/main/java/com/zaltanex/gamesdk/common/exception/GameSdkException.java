package com.zaltanex.gamesdk.common.exception;

/**
 * Argument checks of the SDK.
 */
public class GameSdkException {

    /**
     * Always throws IllegalArgumentException, so a call never returns normally.
     */
    public static void illegalArgument(String msg) {
        throw new IllegalArgumentException(msg);
    }
}
