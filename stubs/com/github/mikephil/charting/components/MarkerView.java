// Stand-in for MPAndroidChart 2.1.x MarkerView: the base of a chart's value pop-up, a RelativeLayout holding the
// given layout. Unlike the real one it declares no abstract methods (the chart never shows markers here).
package com.github.mikephil.charting.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

public abstract class MarkerView extends RelativeLayout {

    public MarkerView(Context context, int layoutResource) {
        super(context);
        // Only inflates; the library also measures and lays out the marker here.
        LayoutInflater.from(context).inflate(layoutResource, this);
    }
}
