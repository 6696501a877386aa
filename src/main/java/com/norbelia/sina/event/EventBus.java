/*
 * getDefault here hides the library's static method, so callers must import this class;
 * subscribers registered on the library's own default bus would not receive posts made here.
 */
package com.norbelia.sina.event;

/**
 * 全局唯一的事件总线 (greenrobot EventBus)
 */
public class EventBus extends de.greenrobot.event.EventBus {

    private static final EventBus DEFAULT = new EventBus();

    public static EventBus getDefault() {
        return DEFAULT;
    }
}
