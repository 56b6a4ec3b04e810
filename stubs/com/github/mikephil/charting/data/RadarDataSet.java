// Stand-in for MPAndroidChart 2.1.x RadarDataSet: the values of one radar polygon and how it is drawn.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class RadarDataSet {

    public final List<Entry> yVals;
    public final String label;
    public int color = Color.rgb(140, 234, 255);
    public boolean drawFilled;
    public float lineWidth = 2.5f;

    public RadarDataSet(List<Entry> yVals, String label) {
        this.yVals = yVals;
        this.label = label;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setDrawFilled(boolean filled) {
        drawFilled = filled;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }
}
