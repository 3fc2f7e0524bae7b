// Stand-in for the Hyphenate customer-service (helpdesk) SDK, which no registry here serves:
// the client singleton. There is no sign-in service behind it; the local visitor counts as
// signed in, so isLoggedInBefore() is true.
package com.hyphenate.chat;

public class ChatClient {

    private static final ChatClient INSTANCE = new ChatClient();

    private final ChatManager chatManager = new ChatManager();

    private ChatClient() {
    }

    public static ChatClient getInstance() {
        return INSTANCE;
    }

    public boolean isLoggedInBefore() {
        return true;
    }

    public ChatManager chatManager() {
        return chatManager;
    }
}
