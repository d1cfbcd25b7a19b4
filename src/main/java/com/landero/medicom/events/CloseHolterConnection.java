/*
 * Empty marker event whose type alone carries the signal.
 */
package com.landero.medicom.events;

/*
 * Events
 * */

public class CloseHolterConnection {
    public CloseHolterConnection() {

    }
}
