/*
 * Callback that EventHandler.broadcastEvent invokes once per event under RETAIN, while holding the
 * handler's lock.
 */
package com.teltavo.event;

public interface IEventObserver<P> {
    public void receiveEvent(Event<P> e);
}
