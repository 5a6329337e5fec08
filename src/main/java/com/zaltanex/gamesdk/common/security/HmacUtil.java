/*
 * Computes HMAC-SHA256 digests: string inputs are encoded as UTF-8, a new Mac is created and
 * initialised with the secret on each call, and doFinal yields the raw digest bytes. Checked
 * crypto exceptions and an uninitialised Mac are rethrown as IllegalArgumentException, so callers
 * handle one unchecked type.
 */
package com.zaltanex.gamesdk.common.security;

import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacUtil {
    public static byte[] getBytes(final String string, final Charset charset) {
        // A null string maps to null bytes; passed as a secret, that reaches getInitializedMac and
        // fails as "Null key".
        if (string == null) {
            return null;
        }
        return string.getBytes(charset);
    }

    public static byte[] getBytesUtf8(final String string) {
        return getBytes(string, Charset.forName("UTF-8"));
    }

    public static Mac getHmacSha256(final byte[] secret) {
        return getInitializedMac(HmacAlgorithms.HMAC_SHA_256, secret);
    }

    public static Mac getInitializedMac(final HmacAlgorithms algorithm, final byte[] key) {
        return getInitializedMac(algorithm.toString(), key);
    }

    public static byte[] hmacSha256(final byte[] secret, final byte[] payload) {
        try {
            return getHmacSha256(secret).doFinal(payload);
        } catch (final IllegalStateException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static Mac getInitializedMac(final String algorithm, final byte[] key) {
        if (key == null) {
            throw new IllegalArgumentException("Null key");
        }
        try {
            // SecretKeySpec rejects an empty key with IllegalArgumentException, which passes
            // through uncaught.
            final SecretKeySpec keySpec = new SecretKeySpec(key, algorithm);
            final Mac mac = Mac.getInstance(algorithm);
            mac.init(keySpec);
            return mac;
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static byte[] hmacSha256(final String secret, final String payload) {
        return hmacSha256(getBytesUtf8(secret), getBytesUtf8(payload));
    }

}
