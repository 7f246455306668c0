/*
 * Holds an integer event code fixed at construction, plus an optional message that stays null
 * until setMessage is called.
 */
package com.quatetia.adtd.adtlab.appCore.utils;

public class SyncEvent {
    private int eventCode;
    private String message;

    public SyncEvent(int eventCode) {
        this.eventCode = eventCode;
    }

    public int getEventCode() {
        return eventCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
