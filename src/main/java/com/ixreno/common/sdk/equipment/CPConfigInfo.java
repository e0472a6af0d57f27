/*
 * Holds three pairs of upper and lower float limits, filled one value at a time through setters
 * and exposed only through toString, which prints all six. Fields left unset stay at 0.0, so a
 * partly filled object prints zeros for the missing limits.
 */
package com.ixreno.common.sdk.equipment;

public class CPConfigInfo {
    private float max_12;
    private float min_12;

    private float max_9;
    private float min_9;

    private float max_6;
    private float min_6;

    public void setMax12(float max12) {
        max_12 = max12;
    }

    public void setMax6(float max6) {
        max_6 = max6;
    }

    public void setMax9(float max9) {
        max_9 = max9;
    }

    public void setMin12(float min12) {
        min_12 = min12;
    }

    public void setMin6(float min6) {
        min_6 = min6;
    }

    public void setMin9(float min9) {
        min_9 = min9;
    }

    @Override
    public String toString() {
        return "CPInfo{" +
                "max_12=" + max_12 +
                ", min_12=" + min_12 +
                ", max_9=" + max_9 +
                ", min_9=" + min_9 +
                ", max_6=" + max_6 +
                ", min_6=" + min_6 +
                '}';
    }
}
