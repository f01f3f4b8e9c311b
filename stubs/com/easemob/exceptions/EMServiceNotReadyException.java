/*
 * Stand-in for the Easemob chat SDK (com.easemob.*): thrown when a call needs the chat connection
 * and there is none (not signed in).
 */
package com.easemob.exceptions;

public class EMServiceNotReadyException extends EaseMobException {

    public EMServiceNotReadyException(String message) {
        super(message);
    }
}
