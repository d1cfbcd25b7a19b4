// Stand-in for the MPAndroidChart 3.0.0-beta API (not that library): only the members MediCom calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * A plain View: draws each data set as a line in its colour over the axis ranges, with five
 * labels per axis, or the no-data text when it has no entries. No touch, zoom or animation.
 */
public class LineChart extends View {

    private static final int LABELS = 5;

    private LineData data;
    private String noDataText = "No chart data available.";
    private String description = "";
    private boolean doubleTapToZoomEnabled = true;
    private float zoomX = 1f;
    private float zoomY = 1f;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    /**
     * Kept only for settings, and onDraw never reads it, unlike MPAndroidChart, which also draws
     * the right axis unless the app disables it.
     */
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    /** null clears the chart. */
    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    public void setDescription(String description) {
        // Kept but never drawn, unlike MPAndroidChart, which draws the description text in a
        // corner of the chart.
        this.description = description;
    }

    /** Draws again, without animating. */
    public void animateY(int durationMillis) {
        invalidate();
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        // Only stored, since this view handles no touch; in MPAndroidChart a double tap zooms the
        // chart when this is enabled.
        doubleTapToZoomEnabled = enabled;
    }

    /** Keeps the scale, never below 1 (not zoomed); drawing ignores it. */
    public void zoomAndCenter(float scaleX, float scaleY, float xValue, float yValue, YAxis.AxisDependency axis) {
        zoomX = Math.max(1f, zoomX * scaleX);
        zoomY = Math.max(1f, zoomY * scaleY);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(xAxis.getTextSize() * density);
        if (data == null || data.getEntryCount() == 0) {
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }

        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (ILineDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                minY = Math.min(minY, e.getY());
                maxY = Math.max(maxY, e.getY());
            }
        }
        xAxis.calculate(minX, maxX);
        // room above the highest point
        axisLeft.calculate(minY, maxY + (maxY - minY) * 0.1f + 1);
        // A flat range (one point, or equal values) is widened to at least 1 so that the divisions
        // below never divide by zero.
        float x0 = xAxis.getAxisMinimum(), x1 = Math.max(xAxis.getAxisMaximum(), x0 + 1);
        float y0 = axisLeft.getAxisMinimum(), y1 = Math.max(axisLeft.getAxisMaximum(), y0 + 1);

        float text = paint.getTextSize();
        float left = text * 3, top = text, right = getWidth() - text * 2, bottom = getHeight() - text * 2;

        paint.setStrokeWidth(density);
        for (int i = 0; i < LABELS; i++) {
            float f = i / (float) (LABELS - 1);
            float x = left + f * (right - left);
            float y = bottom - f * (bottom - top);
            drawAxisStep(canvas, xAxis, x0 + f * (x1 - x0), x, top, x, bottom, x, bottom + text * 1.5f, Paint.Align.CENTER);
            drawAxisStep(canvas, axisLeft, y0 + f * (y1 - y0), left, y, right, y, left - text / 2, y + text / 3, Paint.Align.RIGHT);
        }
        paint.setColor(xAxis.getTextColor());
        if (xAxis.isDrawAxisLineEnabled()) {
            canvas.drawLine(left, bottom, right, bottom, paint);
        }
        if (axisLeft.isEnabled() && axisLeft.isDrawAxisLineEnabled()) {
            canvas.drawLine(left, top, left, bottom, paint);
        }

        paint.setStrokeWidth(2 * density);
        for (ILineDataSet set : data.getDataSets()) {
            paint.setColor(set.getColor());
            float px = 0, py = 0;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float x = left + (e.getX() - x0) / (x1 - x0) * (right - left);
                float y = bottom - (e.getY() - y0) / (y1 - y0) * (bottom - top);
                if (i > 0) {
                    canvas.drawLine(px, py, x, y, paint);
                }
                canvas.drawCircle(x, y, 2 * density, paint);
                px = x;
                py = y;
            }
        }
    }

    /** One grid line and its label, as the axis allows. */
    private void drawAxisStep(Canvas canvas, AxisBase axis, float value, float gx0, float gy0, float gx1, float gy1,
                              float tx, float ty, Paint.Align align) {
        if (!axis.isEnabled()) {
            return;
        }
        if (axis.isDrawGridLinesEnabled()) {
            paint.setColor(Color.LTGRAY);
            canvas.drawLine(gx0, gy0, gx1, gy1, paint);
        }
        if (axis.isDrawLabelsEnabled()) {
            paint.setColor(axis.getTextColor());
            paint.setTextAlign(align);
            canvas.drawText(axis.getFormattedLabel(value), tx, ty, paint);
        }
    }
}
