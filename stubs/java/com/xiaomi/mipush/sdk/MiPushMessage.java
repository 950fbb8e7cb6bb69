// Stand-in for the Mi Push SDK's MiPushMessage (com.xiaomi.mipush.sdk), not served by any
// registry (push services command phones): a pushed message as this app's receiver reads it. Own code.
package com.xiaomi.mipush.sdk;

public class MiPushMessage {
    private final String content;
    private final String topic;
    private final String alias;
    private final String userAccount;

    MiPushMessage(String content, String topic, String alias, String userAccount) {
        this.content = content;
        this.topic = topic;
        this.alias = alias;
        this.userAccount = userAccount;
    }

    public String getContent() {
        return content;
    }

    public String getTopic() {
        return topic;
    }

    public String getAlias() {
        return alias;
    }

    public String getUserAccount() {
        return userAccount;
    }
}
