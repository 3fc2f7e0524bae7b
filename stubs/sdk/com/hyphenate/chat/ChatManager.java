// Stand-in for the Hyphenate customer-service (helpdesk) SDK, which no registry here serves:
// keeps sent messages in memory, one conversation per receiving IM number, in sending order.
// There is no server, so nothing is delivered and nothing is received.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatManager {

    private final Map<String, List<Message>> conversations = new HashMap<>();

    public void sendMessage(Message message) {
        List<Message> messages = conversations.get(message.to());
        if (messages == null) {
            messages = new ArrayList<>();
            conversations.put(message.to(), messages);
        }
        messages.add(message);
    }

    /** The messages of the conversation with imNumber, oldest first (a copy; empty if none). */
    public List<Message> getMessages(String imNumber) {
        List<Message> messages = conversations.get(imNumber);
        return messages == null ? new ArrayList<>() : new ArrayList<>(messages);
    }
}
