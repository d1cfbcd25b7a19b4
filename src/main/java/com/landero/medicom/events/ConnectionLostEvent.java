package com.landero.medicom.events;

/**
 * when connection is lost listen for this event
 */
public class ConnectionLostEvent {
    /**
     * Carries no data; subscribers react to the event type alone.
     */
    public ConnectionLostEvent() {

    }
}
