/*
 * Wraps a duration where -1 means invalid, 0 means permanent and any other value is a finite
 * duration. getValidity maps the two special values to the shared constants, and max and min
 * combine two validities, treating a null operand as absent and returning the other one.
 */
package com.miravan.mine.mineshare.entity.permission;

public class Validity {
    public static final Validity INVALID = new Validity(-1L);
    public static final Validity PERMANENT = new Validity(0L);

    /**
     * a permanent validity is the max
     * otherwise it's the valid one with highest duration
     */
    public static Validity max(Validity one, Validity other) {
        if (one == null) return other;
        if (other == null) return one;
        if (other.isPermanent()) {
            if (one.isPermanent()) return one;
            return other;
        }
        if (one.isPermanent()) return one;
        if (!one.isValid()) return other;
        if (!other.isValid()) return one;
        if (one.getDuration() > other.getDuration()) return one;
        return other;
    }

    /**
     * An invalid operand makes the result INVALID. PERMANENT acts as the identity, so
     * min(PERMANENT, d) is d. Otherwise the shorter duration wins, and on a tie the first operand
     * is returned.
     */
    public static Validity min(Validity one, Validity other) {
        if (one == null) return other;
        if (other == null) return one;
        if (!one.isValid() || !other.isValid()) return INVALID;
        if (one.isPermanent()) return other;
        if (other.isPermanent()) return one;
        if (one.getDuration() > other.getDuration()) return other;
        return one;
    }

    private final long duration;

    public long getDuration() {
        return duration;
    }

    public boolean isValid() {
        return duration != -1;
    }

    public boolean isPermanent() {
        return duration == 0;
    }

    public static Validity getValidity(long duration) {
        if (duration == -1) return INVALID;
        if (duration == 0) return PERMANENT;
        return new Validity(duration);
    }

    private Validity(long duration) {
        this.duration = duration;
    }
}
