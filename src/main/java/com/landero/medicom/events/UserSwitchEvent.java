package com.landero.medicom.events;

/**
 * On this event the ui should be updated from database.
 */
public class UserSwitchEvent {
    /**
     * Carries no data; receivers must reload from the database themselves.
     */
    public UserSwitchEvent() {

    }
}
