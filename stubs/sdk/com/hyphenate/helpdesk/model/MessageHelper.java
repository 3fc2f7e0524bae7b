// Stand-in for the Hyphenate customer-service (helpdesk) SDK, which no registry here serves:
// reads the agent info of a message (null for the visitor's own messages).
package com.hyphenate.helpdesk.model;

import com.hyphenate.chat.Message;

public final class MessageHelper {

    private MessageHelper() {
    }

    public static AgentInfo getAgentInfo(Message message) {
        return message.getAgentInfo();
    }
}
