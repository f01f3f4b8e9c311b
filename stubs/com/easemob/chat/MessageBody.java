/*
 * Stand-in for the Easemob chat SDK (com.easemob.*): the body of an EMMessage (text, command,
 * location or a file of some kind).
 */
package com.easemob.chat;

public abstract class MessageBody {

    /** A copy for the other side of the relay. */
    abstract MessageBody copy();
}
