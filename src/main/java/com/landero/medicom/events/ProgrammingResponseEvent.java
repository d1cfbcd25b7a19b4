package com.landero.medicom.events;

/**
 * catch this event if you fire the FireProgrammingEvent
 */
public class ProgrammingResponseEvent {
    /**
     * The false default is always overwritten, since the only constructor sets success.
     */
    private boolean success = false;

    public ProgrammingResponseEvent(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
