// Stand-in for MPAndroidChart 2.1.x RadarData (part of a renderer): keeps the axis labels (xVals) the plain chart shows.
package com.github.mikephil.charting.data;

import java.util.List;

public class RadarData {

    public final List<String> xVals;

    /**
     * The data sets are dropped; the library keeps them.
     */
    public RadarData(List<String> xVals, List<RadarDataSet> dataSets) {
        this.xVals = xVals;
    }

    public void setValueTextSize(float size) {
    }

    public void setDrawValues(boolean enabled) {
    }
}
