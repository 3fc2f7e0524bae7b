// Stand-in for the Hyphenate customer-service (helpdesk) SDK, which no registry here serves:
// a chat message with its direction, sender, receiving IM number and text. Messages the visitor
// creates carry no official account and no agent info.
package com.hyphenate.chat;

import com.hyphenate.helpdesk.model.AgentInfo;

public class Message {

    public enum Direct { SEND, RECEIVE }

    /** Sender id of every message the local visitor creates. */
    public static final String VISITOR_ID = "visitor";

    private final Direct direct;
    private final String from;
    private final String to;
    private final String text;
    private final OfficialAccount officialAccount;
    private final AgentInfo agentInfo;

    public Message(Direct direct, String from, String to, String text,
                   OfficialAccount officialAccount, AgentInfo agentInfo) {
        this.direct = direct;
        this.from = from;
        this.to = to;
        this.text = text;
        this.officialAccount = officialAccount;
        this.agentInfo = agentInfo;
    }

    public static Message createTxtSendMessage(String text, String to) {
        return new Message(Direct.SEND, VISITOR_ID, to, text, null, null);
    }

    public Direct direct() {
        return direct;
    }

    public String from() {
        return from;
    }

    public String to() {
        return to;
    }

    public String getText() {
        return text;
    }

    public OfficialAccount getOfficialAccount() {
        return officialAccount;
    }

    public AgentInfo getAgentInfo() {
        return agentInfo;
    }
}
