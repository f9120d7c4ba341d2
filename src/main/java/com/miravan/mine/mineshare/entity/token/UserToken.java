package com.miravan.mine.mineshare.entity.token;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One user's grant of a token: when it was last granted, for how long in milliseconds (0 means
 * without limit) and how many times it has been granted.
 */
public class UserToken {
    @JsonProperty
    private long grantTime;

    @JsonProperty
    private long duration;

    @JsonProperty
    private int count;

    public long getDuration() {
        return duration;
    }

    public int getCount() {
        return count;
    }

    @JsonIgnore
    public boolean isExpired() {
        // Example: granted at 1000 for 500 ms, the grant expires once the clock passes 1500.
        return duration != 0 && System.currentTimeMillis() > grantTime + duration;
    }

    /**
     * Counts the grant. The new duration starts now, unless the current grant is still valid and
     * lasts longer (a permanent grant stays permanent).
     */
    public void grant(long newDuration) {
        long now = System.currentTimeMillis();
        // count 0 marks the first grant. Example: granted at 0 for 60000, at 10000 a new 30000
        // ends at 40000 and the old grant stays; a new 60000 ends at 70000 and replaces it.
        if (isExpired() || count == 0 || newDuration == 0
                || (duration != 0 && now + newDuration > grantTime + duration)) {
            grantTime = now;
            duration = newDuration;
        }
        count++;
    }
}
