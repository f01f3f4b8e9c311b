/*
 * Stand-in for the Easemob chat SDK (com.easemob.*): one chat event as EMChatManager hands it to
 * its listeners. The data is the EMMessage the event is about, or a List<EMMessage> for
 * EventOfflineMessage.
 */
package com.easemob;

public class EMNotifierEvent {

    public enum Event {
        EventNewMessage,
        EventNewCMDMessage,
        EventOfflineMessage,
        EventDeliveryAck,
        EventReadAck
    }

    private final Event event;
    private final Object data;

    public EMNotifierEvent(Event event, Object data) {
        this.event = event;
        this.data = data;
    }

    public Event getEvent() {
        return event;
    }

    public Object getData() {
        return data;
    }
}
