// Stand-in for the Facebook Android SDK's com.facebook.AccessToken: a token string, its user id and
// its permissions. There is no current token until a login succeeds or a test sets one. Facebook's
// side of the token (which user a token string belongs to) is kept here for the stand-in server.
package com.facebook;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class AccessToken {

    private static AccessToken current;
    private static final Map<String, String> issued = new ConcurrentHashMap<>(); // token -> user id

    private final String token = "EAA" + UUID.randomUUID().toString().replace("-", "");
    private final String userId;
    private final Set<String> permissions;
    private final Set<String> declinedPermissions = new HashSet<>();

    public AccessToken(String userId, Collection<String> permissions) {
        this.userId = userId;
        this.permissions = new HashSet<>(permissions);
        issued.put(token, userId);
    }

    /** The user id Facebook gives for a token string (as its debug_token lookup), or null. */
    public static String userIdOf(String token) {
        return token == null ? null : issued.get(token);
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public Set<String> getDeclinedPermissions() {
        return declinedPermissions;
    }

    public boolean isExpired() {
        // Never expires here; the real token reports expiry by its date.
        return false;
    }
}
