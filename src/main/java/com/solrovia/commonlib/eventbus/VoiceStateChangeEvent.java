/*
 * Carries one flag set at construction; the field is package-private, so outside code reads it
 * through isUserClick.
 */
package com.solrovia.commonlib.eventbus;

public class VoiceStateChangeEvent {
    public VoiceStateChangeEvent(boolean isUserClick) {
        this.isUserClick = isUserClick;
    }

    boolean isUserClick;

    public boolean isUserClick() {
        return isUserClick;
    }
}
