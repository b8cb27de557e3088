// Stand-in for the AMap search SDK's com.amap.api.services.route.DrivePath (one drive route: its steps, length and time).
package com.amap.api.services.route;

import java.util.List;

public class DrivePath {
    private List<DriveStep> steps;
    private float distance;
    private long duration;

    DrivePath(List<DriveStep> steps, float distance, long duration) {
        this.steps = steps;
        this.distance = distance;
        this.duration = duration;
    }

    public List<DriveStep> getSteps() {
        return steps;
    }

    /** metres */
    public float getDistance() {
        return distance;
    }

    /** seconds */
    public long getDuration() {
        return duration;
    }
}
