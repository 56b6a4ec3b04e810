// Stand-in for MPAndroidChart 2.1.x RadarChart: holds the settings the app makes and draws a plain radar
// (web, one polygon per data set, corner labels, legend below); no touch, rotation, markers or animation.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;

public class RadarChart extends View {

    private final XAxis xAxis = new XAxis();
    private final YAxis yAxis = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RadarData data;
    private String description;
    private float webLineWidth = 2.5f, webLineWidthInner = 1.5f;
    private int webAlpha = 150;
    private boolean rotationEnabled = true;

    public RadarChart(Context context) {
        super(context);
    }

    public RadarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDescription(String desc) {
        description = desc;
    }

    public void setWebLineWidth(float width) {
        webLineWidth = width;
    }

    public void setWebLineWidthInner(float width) {
        webLineWidthInner = width;
    }

    public void setWebAlpha(int alpha) {
        webAlpha = alpha;
    }

    public boolean isRotationEnabled() {
        return rotationEnabled;
    }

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
        if (data == null || data.xVals.isEmpty()) return;
        float dp = getResources().getDisplayMetrics().density, text = xAxis.textSize * dp, legendH = 10 * dp * 2;
        int n = data.xVals.size();
        float cx = getWidth() / 2f, cy = (getHeight() - legendH) / 2f;
        float r = Math.min(getWidth(), getHeight() - legendH) / 2f - 2 * text;
        if (r <= 0) return;
        float max = 0;
        for (RadarDataSet set : data.dataSets) for (Entry e : set.yVals) max = Math.max(max, e.getVal());
        if (max <= 0) max = 1;
        // web: spokes and one ring per y-axis label
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.argb(webAlpha, 122, 122, 122));
        paint.setStrokeWidth(webLineWidth * dp);
        for (int i = 0; i < n; i++) canvas.drawLine(cx, cy, x(cx, r, i, n), y(cy, r, i, n), paint);
        paint.setStrokeWidth(webLineWidthInner * dp);
        for (int k = 1; k <= yAxis.labelCount; k++) canvas.drawPath(polygon(cx, cy, r * k / yAxis.labelCount, null, max, n), paint);
        // data sets
        for (RadarDataSet set : data.dataSets) {
            Path path = polygon(cx, cy, r, set, max, n);
            if (set.drawFilled) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.color);
                paint.setAlpha(85);
                canvas.drawPath(path, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.color);
            paint.setStrokeWidth(set.lineWidth * dp);
            canvas.drawPath(path, paint);
        }
        // corner labels, then the legend below the chart
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(xAxis.textColor);
        paint.setTextSize(text);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < n; i++) {
            canvas.drawText(data.xVals.get(i), x(cx, r + text, i, n), y(cy, r + text, i, n) + text / 3, paint);
        }
        paint.setTextSize(10 * dp);
        paint.setTextAlign(Paint.Align.LEFT);
        float ly = getHeight() - legendH / 2, lx = cx - data.dataSets.size() * 40 * dp;
        for (RadarDataSet set : data.dataSets) {
            paint.setColor(set.color);
            canvas.drawRect(lx, ly - 8 * dp, lx + 8 * dp, ly, paint);
            paint.setColor(legend.textColor);
            canvas.drawText(set.label, lx + (8 + legend.xEntrySpace + 4) * dp, ly, paint);
            lx += 80 * dp;
        }
    }

    private static float x(float cx, float r, int i, int n) {
        return cx + r * (float) Math.sin(2 * Math.PI * i / n);
    }

    private static float y(float cy, float r, int i, int n) {
        return cy - r * (float) Math.cos(2 * Math.PI * i / n);
    }

    /** The polygon of a data set (scaled to max at radius r), or with set null a regular ring of radius r. */
    private static Path polygon(float cx, float cy, float r, RadarDataSet set, float max, int n) {
        Path path = new Path();
        for (int i = 0; i < n; i++) {
            float ri = set == null ? r : i < set.yVals.size() ? r * set.yVals.get(i).getVal() / max : 0;
            if (i == 0) path.moveTo(x(cx, ri, i, n), y(cy, ri, i, n));
            else path.lineTo(x(cx, ri, i, n), y(cy, ri, i, n));
        }
        path.close();
        return path;
    }
}
