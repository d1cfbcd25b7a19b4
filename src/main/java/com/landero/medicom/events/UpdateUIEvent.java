package com.landero.medicom.events;

/**
 * on this event the ui should be updated
 */

public class UpdateUIEvent {
    /**
     * Carries no data; receivers decide for themselves what to refresh.
     */
    public UpdateUIEvent() {

    }

}
