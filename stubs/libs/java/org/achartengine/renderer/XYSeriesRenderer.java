/*
 * Stand-in for the chart library's XYSeriesRenderer: the colour and width of one series' line.
 * The stand-in draws no points or values, so those settings are accepted and not used.
 */
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer {
    int mColor;
    float mLineWidth = 1f;

    public void setColor(int color) {
        mColor = color;
    }

    public void setLineWidth(float lineWidth) {
        mLineWidth = lineWidth;
    }

    public void setPointStyle(PointStyle style) {
    }

    public void setFillPoints(boolean fill) {
    }

    public void setDisplayChartValues(boolean display) {
    }

    public void setDisplayChartValuesDistance(int distance) {
    }
}
