/*
 * Reads six counts from the server's statistics object into boxed Longs, so a count the answer
 * leaves out stays distinguishable from 0.
 */
package com.wellaren.entity.forum;

import org.json.JSONObject;

/**
 * The forum's figures; each is null when the server leaves it out.
 */
public final class ForumStatistics {
    public Long totalThreads;
    public Long totalPosts;
    public Long totalMembers;
    public Long activeMembers;
    public Long totalOnline;
    public Long guestOnline;

    public ForumStatistics(JSONObject json) {
        totalThreads = figure(json, "totalThreads");
        totalPosts = figure(json, "totalPosts");
        totalMembers = figure(json, "totalMembers");
        activeMembers = figure(json, "activeMembers");
        totalOnline = figure(json, "totalOnline");
        guestOnline = figure(json, "guestOnline");
    }

    private static Long figure(JSONObject json, String name) {
        // isNull is true both for an absent key and for JSON null; any other value goes through
        // optLong.
        return json.isNull(name) ? null : json.optLong(name);
    }
}
