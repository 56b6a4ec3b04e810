// Stand-in for MPAndroidChart 2.1.x RadarChart (a renderer): no radar is drawn. It keeps only its rotation flag (on at
// first), which the app flips, and the data it is handed, and shows one plain solid shape with the data's axis labels
// (such as "操作 8.5") as plain lines of text; its other settings are taken and not kept.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.RadarData;

public class RadarChart extends View {

    private final XAxis xAxis = new XAxis();
    private final YAxis yAxis = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RadarData data;
    private boolean rotationEnabled = true;

    public RadarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDescription(String desc) {
    }

    public void setWebLineWidth(float width) {
    }

    public void setWebLineWidthInner(float width) {
    }

    public void setWebAlpha(int alpha) {
    }

    public boolean isRotationEnabled() {
        return rotationEnabled;
    }

    /**
     * Only stored here: no touch handling exists, unlike the library's chart, where the flag lets
     * a drag spin the web.
     */
    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public YAxis getYAxis() {
        return yAxis;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setData(RadarData data) {
        this.data = data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no data this stub draws nothing, unlike MPAndroidChart, which draws its no-data
        // text.
        if (data == null) return;
        float dp = getResources().getDisplayMetrics().density, line = 20 * dp;
        paint.setColor(Color.rgb(0xDD, 0xF0, 0xFA));
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(Color.rgb(0x33, 0x33, 0x33));
        paint.setTextSize(14 * dp);
        for (int i = 0; i < data.xVals.size(); i++) canvas.drawText(data.xVals.get(i), 12 * dp, line * (i + 1), paint);
    }
}
