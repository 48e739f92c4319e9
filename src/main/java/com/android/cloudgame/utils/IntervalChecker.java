/*
 * Shares one timestamp between calls: check compares nanoTime with the last accepted call and
 * moves it forward only when a call is let through.
 */
package com.android.cloudgame.utils;

/**
 * Lets a call through at most once per interval, measured with System.nanoTime. The first call is
 * always let through.
 */
public class IntervalChecker {
    private long intervalNs;
    private long lastAcceptedNs;
    private boolean accepted;

    public void setInternal(long intervalNs) {
        this.intervalNs = intervalNs;
    }

    public boolean check() {
        long now = System.nanoTime();
        // Subtracting the timestamps keeps the test right across nanoTime overflow. Refused calls
        // leave lastAcceptedNs alone, so with a 200 ms interval, calls at 0, 150 and 210 ms give
        // true, false, true.
        if (accepted && now - lastAcceptedNs < intervalNs) {
            return false;
        }
        accepted = true;
        lastAcceptedNs = now;
        return true;
    }
}
