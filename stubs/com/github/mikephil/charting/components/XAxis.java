// Stand-in for MPAndroidChart 2.1.x XAxis: the style of a radar chart's corner labels.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class XAxis {

    public float textSize = 10f;
    public int textColor = Color.BLACK;
    public int spaceBetweenLabels = 4;

    public void setTextSize(float size) {
        textSize = size;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setSpaceBetweenLabels(int characters) {
        spaceBetweenLabels = characters;
    }
}
