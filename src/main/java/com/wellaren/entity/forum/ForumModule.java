package com.wellaren.entity.forum;

/**
 * A forum module: its server, the config loaded from it (null until loaded) and the signed-in
 * account (null when signed out).
 */
public final class ForumModule {
    public final long id;
    public String url;
    public ForumConfig config;
    public ForumAccount account;

    public ForumModule(long id, String url) {
        this.id = id;
        this.url = url;
    }

    public boolean isSignedIn() {
        return account != null;
    }

    public boolean isGuestSearchEnabled() {
        return config != null && "1".equals(config.guestSearchEnabled);
    }

    public boolean isMessageEnabled() {
        return config != null && "1".equals(config.messageEnabled);
    }

    public boolean isConversationEnabled() {
        return config != null && "1".equals(config.conversationEnabled);
    }

    public boolean isMemberListDisabled() {
        return config != null && "1".equals(config.memberListDisabled);
    }
}
