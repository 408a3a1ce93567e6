/*
 * Draws a line chart of sleep stage against the hour, from 23h to 08h, with achartengine. When the
 * view is inflated, initRenderer() sets the axes, ranges and text labels on the shared renderer.
 * onResume() then calls buildChart() and updateChart(). buildChart() attaches a new chart view
 * after each inflation but creates the single XYSeries, with its series renderer, only once per
 * fragment instance. updateChart() refills that series with ten points from a Random seeded with
 * 0, so the same stage values appear on every resume.
 */
package com.gallazo.band.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.gallazo.band.R;

import java.util.Random;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class SleepFragment2 extends Fragment {
    private static final String TAG = "SleepFragment2";

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * X runs from 0 to 9, matching the ten hour labels and the ten points. Y runs from 0 to 3,
     * matching the four stage labels.
     */
    private static final int CHART_X_MAX = 9;
    private static final int CHART_Y_MAX = 3;

    private String mParam1;
    private String mParam2;

    private View mView = null;
    private Activity mActivity = null;

    /**
     * This series outlives view recreation, so newSeries() runs only once per fragment instance.
     */
    private XYSeries mCurrentSeries;
    private XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();
    private XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();

    private GraphicalView mChartView;
    private LinearLayout mChartLayout;

    private int mSeriesIndex = 0;

    public SleepFragment2() {
        // Required empty public constructor
    }

    public static SleepFragment2 newInstance(String param1, String param2) {
        SleepFragment2 fragment = new SleepFragment2();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_sleep2, container, false);
        // Clearing the view reference makes buildChart() attach a chart to the newly inflated
        // layout.
        mChartView = null;

        mActivity = getActivity();

        initRenderer();

        return mView;
    }

    @Override
    public void onResume() {
        // buildChart() must run before updateChart(), because it creates mChartView and
        // mCurrentSeries.
        buildChart();
        updateChart();
        super.onResume();
    }

    private void updateChart() {
        //移除数据集中旧的点集
        mDataset.removeSeries(mCurrentSeries);
        // Removing the series before adding it back keeps exactly one copy of it in the dataset.
        mCurrentSeries.clear();

        int length = 10;
        // The fixed seed gives the same sequence each time. nextInt(4) yields 0 to 3, which map to
        // wakeup, sleep, shallow sleep and deep sleep on the Y axis.
        Random rd = new Random(0);
        for (int k = 0; k < length; k++) {
            mCurrentSeries.add(k, rd.nextInt(4));
        }
        //在数据集中添加新的点集
        mDataset.addSeries(mCurrentSeries);

        //视图更新，没有这一步，曲线不会呈现动态
        //如果在非UI主线程中，需要调用postInvalidate()，具体参考api
        mChartView.repaint();
    }

    /**
     * The chart view is created on the first call after each onCreateView, the series only once.
     * Later calls just repaint.
     */
    private void buildChart() {
        if (mChartView == null) {
            mChartLayout = (LinearLayout) mView.findViewById(R.id.chart);
            mChartView = ChartFactory.getLineChartView(mActivity, mDataset, mRenderer);
            mChartLayout.addView(mChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // newSeries() calls mChartView.repaint(), so it must run after the chart view is
            // created.
            if (mCurrentSeries == null)
                newSeries();
        } else {
            mChartView.repaint();
        }
    }

    /**
     * This runs on every onCreateView and changes the same renderer object each time.
     */
    private void initRenderer() {
        float chart_text_size = getResources().getDimension(R.dimen.text_chart_label);
        int chart_padding = (int) getResources().getDimension(R.dimen.chart_padding);

        mRenderer.setApplyBackgroundColor(true);
        mRenderer.setBackgroundColor(getResources().getColor(R.color.white));
        mRenderer.setMarginsColor(getResources().getColor(R.color.white));

        // 设置坐标轴文字的尺寸
        mRenderer.setAxisTitleTextSize(chart_text_size);
        mRenderer.setChartTitleTextSize(chart_text_size);
        mRenderer.setShowLabels(true);
        mRenderer.setLabelsTextSize(chart_text_size);
        mRenderer.setLegendTextSize(chart_text_size);

        mRenderer.setYLabelsPadding(chart_padding);
        mRenderer.setXLabelsColor(getResources().getColor(R.color.blue));
        mRenderer.setYLabelsColor(0, getResources().getColor(R.color.blue));
        // achartengine reads the margins as top, left, bottom, right. The left margin is doubled
        // to make room for the stage names.
        mRenderer.setMargins(new int[]{chart_padding, chart_padding * 2, chart_padding, chart_padding});

        // 它可以隐藏曲线右下角的放大和缩小按钮，
        mRenderer.setZoomButtonsVisible(false);
        // 设置点的大小
        mRenderer.setPointSize(5F);
        // 这里不隐藏的话就会默认为曲线取一个名字，占一块地方，影响视觉美观效果
        mRenderer.setShowLegend(false);

        //设置不能移动和拉伸
        mRenderer.setPanEnabled(false, false);
        mRenderer.setZoomEnabled(false, false);

        // Fixed bounds, together with the disabled pan and zoom, keep the whole night visible.
        mRenderer.setXAxisMax(CHART_X_MAX);
        mRenderer.setXAxisMin(0);
        mRenderer.setYAxisMax(CHART_Y_MAX);
        mRenderer.setYAxisMin(0);

        // Setting the numeric label count to zero leaves only the text labels added below on each
        // axis.
        mRenderer.setXLabels(0);
        mRenderer.setYLabels(0);

        mRenderer.addXTextLabel(0, "23" + getString(R.string.hour));
        mRenderer.addXTextLabel(1, "00" + getString(R.string.hour));
        mRenderer.addXTextLabel(2, "01" + getString(R.string.hour));
        mRenderer.addXTextLabel(3, "02" + getString(R.string.hour));
        mRenderer.addXTextLabel(4, "03" + getString(R.string.hour));
        mRenderer.addXTextLabel(5, "04" + getString(R.string.hour));
        mRenderer.addXTextLabel(6, "05" + getString(R.string.hour));
        mRenderer.addXTextLabel(7, "06" + getString(R.string.hour));
        mRenderer.addXTextLabel(8, "07" + getString(R.string.hour));
        mRenderer.addXTextLabel(9, "08" + getString(R.string.hour));

        // Y values 0 to 3 get stage names, in the same order as the values updateChart()
        // generates.
        mRenderer.addYTextLabel(0, getString(R.string.wakeup));
        mRenderer.addYTextLabel(1, getString(R.string.sleep));
        mRenderer.addYTextLabel(2, getString(R.string.shallow_sleep));
        mRenderer.addYTextLabel(3, getString(R.string.deep_sleep));
    }

    /**
     * 在原点集中新增一个点集
     */
    private void newSeries() {
        String title = "";
        XYSeries series = new XYSeries(title);
        // 这个类用来放置曲线上的所有点，是一个点的集合，根据这些点画出曲线
        mDataset.addSeries(series);
        // 曲线，根据xy值画出
        mCurrentSeries = series;
        // achartengine pairs series and series renderers by index. Adding one of each here keeps
        // the blue line style tied to mCurrentSeries.
        XYSeriesRenderer renderer = new XYSeriesRenderer();
        // 对该点集中的显示效果进行设置：比如可以对在该XY轴坐标系中画的点和线风格的设置：可设置其画笔的粗细、颜色、
        // 样式、点无样式等等画笔的设置
        mRenderer.addSeriesRenderer(renderer);
        renderer.setColor(getResources().getColor(R.color.blue));

        renderer.setPointStyle(PointStyle.POINT);
        //不设置为true时，线显示是颜色为空心
        renderer.setFillPoints(true);
        renderer.setDisplayChartValues(false);
        renderer.setDisplayChartValuesDistance(10);
        renderer.setLineWidth((float) 1.8);

        // Needs a non-null mChartView, which holds because buildChart() creates the view before
        // calling newSeries().
        mChartView.repaint();
    }
}
