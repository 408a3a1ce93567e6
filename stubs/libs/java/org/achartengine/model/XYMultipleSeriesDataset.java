/*
 * Stand-in for the chart library's XYMultipleSeriesDataset: the series a chart draws; series i
 * is drawn with the renderer's series renderer i.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {
    private final List<XYSeries> mSeries = new ArrayList<XYSeries>();

    public void addSeries(XYSeries series) {
        mSeries.add(series);
    }

    public void removeSeries(XYSeries series) {
        mSeries.remove(series);
    }

    public List<XYSeries> getSeries() {
        return mSeries;
    }
}
