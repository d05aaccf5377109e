/*
 * Immutable answer holding whether the reservation time check passed and the reserve time it
 * concerns, both fixed at construction.
 */
package com.pelvomex.officemessenger.projectlib.event;

/** Answer to a reservation time check (4200). */
public class ReserveResultEvent {
    private final boolean success;
    private final long reserveTime;

    public ReserveResultEvent(boolean success, long reserveTime) {
        this.success = success;
        this.reserveTime = reserveTime;
    }

    public boolean isSuccess() {
        return success;
    }

    public long getReserveTime() {
        return reserveTime;
    }
}
