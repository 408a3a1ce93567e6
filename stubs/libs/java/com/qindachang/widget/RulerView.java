/*
 * Stand-in for the qindachang RulerView widget: a horizontal ruler that picks a value between the
 * element's no-namespace "minValue" and "maxValue" attributes in "perValue" steps. Dragging one
 * tick spacing (10 dp) moves the value by one step, and each change goes to the listener.
 */
package com.qindachang.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RulerView extends View {
    private static final float STEP_DP = 10f;

    private final int mMinValue;
    private final int mMaxValue;
    private final int mPerValue;
    private final float mStepPx;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float mValue;
    private float mLastX;
    private OnValueChangeListener mListener = null;

    public interface OnValueChangeListener {
        void onValueChange(float value);
    }

    public RulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMinValue = attrs == null ? 0 : attrs.getAttributeIntValue(null, "minValue", 0);
        mMaxValue = attrs == null ? 100 : attrs.getAttributeIntValue(null, "maxValue", 100);
        mPerValue = attrs == null ? 1 : attrs.getAttributeIntValue(null, "perValue", 1);
        mStepPx = STEP_DP * getResources().getDisplayMetrics().density;
        mValue = mMinValue;
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        mListener = listener;
    }

    /**
     * Moves the ruler to the value, clamped to the range. The listener is not told.
     */
    public void setValue(float value) {
        mValue = Math.max(mMinValue, Math.min(mMaxValue, value));
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mLastX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Dragging left brings larger values under the centre marker.
            int steps = (int) ((mLastX - event.getX()) / mStepPx);
            if (steps != 0) {
                mLastX -= steps * mStepPx;
                float value = Math.max(mMinValue, Math.min(mMaxValue, mValue + steps * mPerValue));
                if (value != mValue) {
                    mValue = value;
                    invalidate();
                    if (mListener != null) {
                        mListener.onValueChange(value);
                    }
                }
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centreX = getWidth() / 2f;
        int height = getHeight();
        mPaint.setColor(Color.GRAY);
        mPaint.setStrokeWidth(1f);
        // Tick k stands for mMinValue + k * mPerValue; every tenth tick is longer.
        int count = (mMaxValue - mMinValue) / mPerValue;
        float valueSteps = (mValue - mMinValue) / mPerValue;
        int first = Math.max(0, (int) (valueSteps - centreX / mStepPx));
        int last = Math.min(count, (int) (valueSteps + centreX / mStepPx) + 1);
        for (int k = first; k <= last; k++) {
            float x = centreX + (k - valueSteps) * mStepPx;
            canvas.drawLine(x, 0, x, k % 10 == 0 ? height / 2f : height / 4f, mPaint);
        }
        mPaint.setColor(Color.RED);
        mPaint.setStrokeWidth(3f);
        canvas.drawLine(centreX, 0, centreX, height * 0.6f, mPaint);
    }
}
