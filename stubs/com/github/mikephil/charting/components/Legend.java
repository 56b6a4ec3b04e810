// Stand-in for MPAndroidChart 2.1.x Legend: where and how a chart's legend is laid out (its settings only).
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class Legend {

    public enum LegendPosition { RIGHT_OF_CHART, BELOW_CHART_LEFT, BELOW_CHART_RIGHT, BELOW_CHART_CENTER }

    public LegendPosition position = LegendPosition.BELOW_CHART_LEFT;
    public float xEntrySpace = 6f, yEntrySpace;
    public int textColor = Color.BLACK;

    public void setPosition(LegendPosition position) {
        this.position = position;
    }

    public void setXEntrySpace(float space) {
        xEntrySpace = space;
    }

    public void setYEntrySpace(float space) {
        yEntrySpace = space;
    }

    public void setTextColor(int color) {
        textColor = color;
    }
}
