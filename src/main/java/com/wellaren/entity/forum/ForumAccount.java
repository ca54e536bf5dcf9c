/*
 * Reads the member's id, name and avatar URL from JSON; any absent key leaves its field null.
 */
package com.wellaren.entity.forum;

import org.json.JSONObject;

/**
 * The signed-in member.
 */
public final class ForumAccount {
    public String userId;
    public String userName;
    public String avatarUrl;

    public ForumAccount(JSONObject json) {
        userId = json.optString("userId", null);
        userName = json.optString("userName", null);
        avatarUrl = json.optString("avatarUrl", null);
    }
}
