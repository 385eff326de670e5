/* Stand-in for the EaseMob chat SDK (2.x): an incoming-message event; its data is the EMMessage. */
package com.easemob;

public class EMNotifierEvent {
    public enum Event { EventNewMessage, EventNewCMDMessage }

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
