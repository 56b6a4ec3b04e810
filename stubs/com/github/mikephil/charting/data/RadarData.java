// Stand-in for MPAndroidChart 2.1.x RadarData: the axis labels (xVals) and the data sets of a radar chart.
package com.github.mikephil.charting.data;

import java.util.List;

public class RadarData {

    public final List<String> xVals;
    public final List<RadarDataSet> dataSets;
    public float valueTextSize = 10f;
    public boolean drawValues = true;

    public RadarData(List<String> xVals, List<RadarDataSet> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }
}
