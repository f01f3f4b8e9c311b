/*
 * Stand-in for the Easemob chat SDK (com.easemob.*): a command message's body. Command messages
 * reach listeners as EventNewCMDMessage and are kept in no conversation.
 */
package com.easemob.chat;

public class CmdMessageBody extends MessageBody {

    public String action;

    public CmdMessageBody(String action) {
        this.action = action;
    }

    @Override
    MessageBody copy() {
        return new CmdMessageBody(action);
    }

    @Override
    public String toString() {
        return "cmd:\"" + action + "\"";
    }
}
