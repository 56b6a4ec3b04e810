// Stand-in for MPAndroidChart 2.1.x Legend (part of a renderer): takes the app's settings and keeps none.
package com.github.mikephil.charting.components;

public class Legend {

    /**
     * Only one of the library's many legend positions exists here.
     */
    public enum LegendPosition { BELOW_CHART_CENTER }

    public void setPosition(LegendPosition position) {
    }

    public void setXEntrySpace(float space) {
    }

    public void setYEntrySpace(float space) {
    }

    public void setTextColor(int color) {
    }
}
