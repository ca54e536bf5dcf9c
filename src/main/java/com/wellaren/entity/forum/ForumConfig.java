/*
 * Copies six flags from the server's config object as raw strings, null when a key is absent.
 * ForumModule compares them with "1", so "0", null and any other text all mean no.
 */
package com.wellaren.entity.forum;

import org.json.JSONObject;

/**
 * The forum's settings as its server gives them; "1" means yes.
 */
public final class ForumConfig {
    public String signUpEnabled;
    public String guestMemberListEnabled;
    public String guestSearchEnabled;
    public String messageEnabled;
    public String conversationEnabled;
    /**
     * Inverted sense: "1" here hides the member list.
     */
    public String memberListDisabled;

    public ForumConfig(JSONObject json) {
        signUpEnabled = json.optString("signUpEnabled", null);
        guestMemberListEnabled = json.optString("guestMemberListEnabled", null);
        guestSearchEnabled = json.optString("guestSearchEnabled", null);
        messageEnabled = json.optString("messageEnabled", null);
        conversationEnabled = json.optString("conversationEnabled", null);
        memberListDisabled = json.optString("memberListDisabled", null);
    }
}
