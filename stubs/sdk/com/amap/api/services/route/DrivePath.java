// Stand-in for the AMap search SDK's com.amap.api.services.route.DrivePath (one drive route: its steps).
package com.amap.api.services.route;

import java.util.List;

public class DrivePath {
    private List<DriveStep> steps;

    DrivePath(List<DriveStep> steps) {
        this.steps = steps;
    }

    public List<DriveStep> getSteps() {
        return steps;
    }
}
