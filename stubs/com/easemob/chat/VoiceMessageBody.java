/*
 * Stand-in for the Easemob chat SDK (com.easemob.*): a voice message's body; length in seconds.
 */
package com.easemob.chat;

import java.io.File;

public class VoiceMessageBody extends FileMessageBody {

    int length;

    VoiceMessageBody() {
    }

    public VoiceMessageBody(File voiceFile, int length) {
        super(voiceFile);
        this.length = length;
    }

    public int getLength() {
        return length;
    }

    @Override
    MessageBody copy() {
        VoiceMessageBody copy = copyFileFields(new VoiceMessageBody());
        copy.length = length;
        return copy;
    }

    @Override
    public String toString() {
        return "voice:" + fileName + "," + length + "s";
    }
}
