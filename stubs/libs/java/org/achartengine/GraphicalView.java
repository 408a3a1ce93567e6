/*
 * Stand-in for the chart library's GraphicalView: a view that has its renderer draw the dataset.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class GraphicalView extends View {
    private final XYMultipleSeriesDataset mDataset;
    private final XYMultipleSeriesRenderer mRenderer;

    GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(context);
        mDataset = dataset;
        mRenderer = renderer;
    }

    /**
     * Redraws the chart; safe to call from any thread.
     */
    public void repaint() {
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mRenderer.draw(canvas, getWidth(), getHeight(), mDataset);
    }
}
