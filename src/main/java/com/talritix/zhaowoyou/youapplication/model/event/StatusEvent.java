package com.talritix.zhaowoyou.youapplication.model.event;

/**
 * An app-wide status change on the event bus: 1 new order, 2 an order about to start, 3 the
 * account is taken over, 4 log out.
 */
public class StatusEvent {
    private final int type;

    public StatusEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
