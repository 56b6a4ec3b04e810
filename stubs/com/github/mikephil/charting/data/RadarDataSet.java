// Stand-in for MPAndroidChart 2.1.x RadarDataSet (part of a renderer): the values of one radar polygon, which the plain
// chart doesn't draw; its settings are taken and not kept.
package com.github.mikephil.charting.data;

import java.util.List;

public class RadarDataSet {

    public RadarDataSet(List<Entry> yVals, String label) {
    }

    public void setColor(int color) {
    }

    public void setDrawFilled(boolean filled) {
    }

    public void setLineWidth(float width) {
    }
}
