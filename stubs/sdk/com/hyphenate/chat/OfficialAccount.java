// Stand-in for the Hyphenate customer-service (helpdesk) SDK, which no registry here serves:
// the service account a received message comes from, with its avatar image address.
package com.hyphenate.chat;

public class OfficialAccount {

    private final String img;

    public OfficialAccount(String img) {
        this.img = img;
    }

    public String getImg() {
        return img;
    }
}
