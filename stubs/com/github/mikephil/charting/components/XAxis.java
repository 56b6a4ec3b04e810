// Stand-in for MPAndroidChart 2.1.x XAxis (part of a renderer): takes the app's settings and keeps none.
package com.github.mikephil.charting.components;

public class XAxis {

    public void setTextSize(float size) {
    }

    public void setTextColor(int color) {
    }

    public void setSpaceBetweenLabels(int characters) {
    }
}
