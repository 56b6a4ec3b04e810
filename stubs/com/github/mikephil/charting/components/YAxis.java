// Stand-in for MPAndroidChart 2.1.x YAxis (part of a renderer): keeps only its enabled flag (on at first), which the app
// flips; its other settings are taken and not kept.
package com.github.mikephil.charting.components;

public class YAxis {

    private boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setLabelCount(int count, boolean force) {
    }

    public void setTextSize(float size) {
    }

    public void setStartAtZero(boolean startAtZero) {
    }

    public void setDrawLabels(boolean enabled) {
    }
}
