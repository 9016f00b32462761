/*
 * Collects module events into a list that the test owns and lets the test block until a given
 * count has arrived. The list is both the lock and the wait object, so onEvent and await must
 * synchronize on the same list.
 */
package com.newland.me.driver;

import android.os.Handler;

import com.newland.mtype.event.DeviceEvent;
import com.newland.mtype.event.DeviceEventListener;

import java.util.List;

/** Collects the events a module hands its listener. */
public class Listener<E extends DeviceEvent> implements DeviceEventListener<E> {
    public final List<E> events;

    public Listener(List<E> events) {
        this.events = events;
    }

    @Override
    public void onEvent(E event, Handler handler) {
        // notifyAll wakes await as soon as the count may have been reached, instead of leaving it
        // on its 100 ms poll.
        synchronized (events) {
            events.add(event);
            events.notifyAll();
        }
    }

    @Override
    public Handler getUIHandler() {
        return null;
    }

    /** Waits up to 10 s until there are n events. */
    public static <E> void await(List<E> events, int n) throws InterruptedException {
        synchronized (events) {
            long end = System.currentTimeMillis() + 10000;
            // On timeout it returns quietly, so a missing event shows up later as a failed
            // assertion or an out-of-range get.
            while (events.size() < n && System.currentTimeMillis() < end) {
                events.wait(100);
            }
        }
    }
}
