/*
 * Stand-in for the chart library's XYMultipleSeriesRenderer: holds the chart settings and draws
 * a plain line chart: margins, background, axes, text labels and one line per series. Settings
 * for titles, legend, points, numeric labels, zoom and pan are accepted and not used, since the
 * stand-in draws none of those.
 */
package org.achartengine.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<XYSeriesRenderer> mSeriesRenderers = new ArrayList<XYSeriesRenderer>();
    private final Map<Double, String> mXTextLabels = new TreeMap<Double, String>();
    private final Map<Double, String> mYTextLabels = new TreeMap<Double, String>();

    private boolean mApplyBackgroundColor;
    private int mBackgroundColor;
    private int mMarginsColor;
    private boolean mShowLabels = true;
    private float mLabelsTextSize = 10f;
    private float mYLabelsPadding;
    /**
     * Label colours start at 0, which is transparent, so the axes and text labels stay invisible
     * until set; the library starts them light grey and draws the axes in a separate axes colour.
     */
    private int mXLabelsColor;
    private int mYLabelsColor;
    /** Top, left, bottom, right. */
    private int[] mMargins = {0, 0, 0, 0};
    /**
     * Unset axes stay fixed at 0 to 1 here, while the library's chart works out any unset minimum
     * or maximum from the series data.
     */
    private double mXMin;
    private double mXMax = 1;
    private double mYMin;
    private double mYMax = 1;

    public void setApplyBackgroundColor(boolean apply) {
        mApplyBackgroundColor = apply;
    }

    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
    }

    public void setMarginsColor(int color) {
        mMarginsColor = color;
    }

    public void setShowLabels(boolean show) {
        mShowLabels = show;
    }

    public void setLabelsTextSize(float size) {
        mLabelsTextSize = size;
    }

    public void setYLabelsPadding(float padding) {
        mYLabelsPadding = padding;
    }

    public void setXLabelsColor(int color) {
        mXLabelsColor = color;
    }

    /**
     * There is one y axis, so the axis index is not used.
     */
    public void setYLabelsColor(int axis, int color) {
        mYLabelsColor = color;
    }

    public void setMargins(int[] margins) {
        mMargins = margins;
    }

    public void setXAxisMin(double min) {
        mXMin = min;
    }

    public void setXAxisMax(double max) {
        mXMax = max;
    }

    public void setYAxisMin(double min) {
        mYMin = min;
    }

    public void setYAxisMax(double max) {
        mYMax = max;
    }

    public void addXTextLabel(double x, String text) {
        mXTextLabels.put(x, text);
    }

    public void addYTextLabel(double y, String text) {
        mYTextLabels.put(y, text);
    }

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        mSeriesRenderers.add(renderer);
    }

    public void setAxisTitleTextSize(float size) {
    }

    public void setChartTitleTextSize(float size) {
    }

    public void setLegendTextSize(float size) {
    }

    public void setShowLegend(boolean show) {
    }

    public void setPointSize(float size) {
    }

    public void setXLabels(int count) {
    }

    public void setYLabels(int count) {
    }

    public void setZoomButtonsVisible(boolean visible) {
    }

    public void setPanEnabled(boolean x, boolean y) {
    }

    public void setZoomEnabled(boolean x, boolean y) {
    }

    /**
     * Draws the dataset into a width x height area; series i uses series renderer i.
     */
    public void draw(Canvas canvas, int width, int height, XYMultipleSeriesDataset dataset) {
        // Margins start at zero here, so an unset chart fills the whole view; the library starts
        // them at 20, 30, 10 and 20.
        float left = mMargins[1];
        float top = mMargins[0];
        float right = width - mMargins[3];
        float bottom = height - mMargins[2];
        float xScale = (float) ((right - left) / (mXMax - mXMin));
        float yScale = (float) ((bottom - top) / (mYMax - mYMin));
        if (mApplyBackgroundColor) {
            canvas.drawColor(mMarginsColor);
            mPaint.setColor(mBackgroundColor);
            canvas.drawRect(left, top, right, bottom, mPaint);
        }
        mPaint.setStrokeWidth(1f);
        mPaint.setColor(mXLabelsColor);
        canvas.drawLine(left, bottom, right, bottom, mPaint);
        mPaint.setColor(mYLabelsColor);
        canvas.drawLine(left, top, left, bottom, mPaint);
        if (mShowLabels) {
            mPaint.setTextSize(mLabelsTextSize);
            mPaint.setColor(mXLabelsColor);
            mPaint.setTextAlign(Paint.Align.CENTER);
            for (Map.Entry<Double, String> label : mXTextLabels.entrySet()) {
                float x = left + (float) (label.getKey() - mXMin) * xScale;
                canvas.drawText(label.getValue(), x, bottom + mLabelsTextSize, mPaint);
            }
            mPaint.setColor(mYLabelsColor);
            mPaint.setTextAlign(Paint.Align.RIGHT);
            for (Map.Entry<Double, String> label : mYTextLabels.entrySet()) {
                float y = bottom - (float) (label.getKey() - mYMin) * yScale;
                canvas.drawText(label.getValue(), left - mYLabelsPadding, y + mLabelsTextSize / 3, mPaint);
            }
        }
        List<XYSeries> series = dataset.getSeries();
        // A series or series renderer without a partner is skipped here, whereas the library's
        // ChartFactory throws IllegalArgumentException when the two counts differ.
        for (int i = 0; i < series.size() && i < mSeriesRenderers.size(); i++) {
            XYSeries line = series.get(i);
            mPaint.setColor(mSeriesRenderers.get(i).mColor);
            mPaint.setStrokeWidth(mSeriesRenderers.get(i).mLineWidth);
            for (int k = 1; k < line.getItemCount(); k++) {
                canvas.drawLine(left + (float) (line.getX(k - 1) - mXMin) * xScale,
                        bottom - (float) (line.getY(k - 1) - mYMin) * yScale,
                        left + (float) (line.getX(k) - mXMin) * xScale,
                        bottom - (float) (line.getY(k) - mYMin) * yScale, mPaint);
            }
        }
    }
}
