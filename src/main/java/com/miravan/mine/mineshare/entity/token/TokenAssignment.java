package com.miravan.mine.mineshare.entity.token;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A token granted through an object (gate, block, space) for a duration in milliseconds; 0 means
 * without limit.
 */
public class TokenAssignment {
    @JsonProperty
    private String token;

    @JsonProperty
    private long duration;

    /**
     * Lets Jackson construct the object before it fills the fields.
     */
    public TokenAssignment() {
    }

    public TokenAssignment(String token, long duration) {
        this.token = token;
        this.duration = duration;
    }

    public String getToken() {
        return token;
    }

    public long getDuration() {
        return duration;
    }
}
