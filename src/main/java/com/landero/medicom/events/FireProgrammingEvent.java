package com.landero.medicom.events;

/**
 * fire this when you want to check for the program status
 */
public class FireProgrammingEvent {
    /**
     * Carries no data; handlers are expected to answer with a ProgrammingResponseEvent.
     */
    public FireProgrammingEvent() {

    }
}
