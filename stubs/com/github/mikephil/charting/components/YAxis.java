// Stand-in for MPAndroidChart 2.1.x YAxis: the value axis of a radar chart (its settings only).
package com.github.mikephil.charting.components;

public class YAxis {

    public boolean enabled = true, forceLabels, startAtZero = true, drawLabels = true;
    public int labelCount = 6;
    public float textSize = 10f;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setLabelCount(int count, boolean force) {
        labelCount = count;
        forceLabels = force;
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    public void setStartAtZero(boolean startAtZero) {
        this.startAtZero = startAtZero;
    }

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }
}
