/*
 * Plain holder for a logged-in user, with public fields and setters. Each constructor fills only
 * some fields, and the access token is never among them, so the rest stay null until their setters
 * run.
 */
package com.zaltanex.gamesdk.common.bean;

/**
 * The user handed to the game after a guest or Facebook login; the game reads the fields.
 */
public class ZaltanexUser {
    public String openId;
    public String accessToken;
    public String name;
    public String avatarUrl;
    public String facebookId;

    public ZaltanexUser() {
    }

    /**
     * Only the open id is set; the name, avatar and Facebook id stay null.
     */
    public ZaltanexUser(String openId) {
        this.openId = openId;
    }

    public ZaltanexUser(String openId, String name, String avatarUrl, String facebookId) {
        this.openId = openId;
        this.name = name;
        this.avatarUrl = avatarUrl;
        this.facebookId = facebookId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }
}
