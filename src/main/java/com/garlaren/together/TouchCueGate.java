/*
 * Admits at most one call per 30 seconds: accept succeeds once now reaches nextAllowed, then moves
 * nextAllowed 30,000 ms later.
 */
package com.garlaren.together;

final class TouchCueGate {
    private long nextAllowed;

    TouchCueGate(long nextAllowed) {
        this.nextAllowed = nextAllowed;
    }

    long nextAllowed() { return nextAllowed; }

    boolean accept(long now) {
        if (now < nextAllowed) return false;
        nextAllowed = now + 30_000L;
        return true;
    }
}
