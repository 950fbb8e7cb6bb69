// Stand-in for the Mi Push SDK's MiPushCommandMessage (com.xiaomi.mipush.sdk), not served by any
// registry (push services command phones): a command result as this app's receiver reads it. Own code.
package com.xiaomi.mipush.sdk;

import java.util.List;

public class MiPushCommandMessage {
    private final String command;
    private final List<String> arguments;
    private final long resultCode;

    MiPushCommandMessage(String command, List<String> arguments, long resultCode) {
        this.command = command;
        this.arguments = arguments;
        this.resultCode = resultCode;
    }

    public String getCommand() {
        return command;
    }

    public List<String> getCommandArguments() {
        return arguments;
    }

    /** 0 for success. */
    public long getResultCode() {
        return resultCode;
    }
}
