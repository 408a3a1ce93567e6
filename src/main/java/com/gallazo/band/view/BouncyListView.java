/*
 * Lets the list be pulled down past its top edge and then glide back. Each touch event first goes
 * to a gesture detector. Its scroll callback decides whether the drag is an overscroll and, if so,
 * scrolls the whole view by half the finger's travel. The result is kept in mOutBound for the next
 * event. After that the view is animated from its visible offset back to rest, its scroll is reset
 * to 0, and the event goes on to normal ListView handling.
 */
package com.gallazo.band.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;

public class BouncyListView extends ListView {
    private static final String TAG = "BouncyListView";
    private Context mContext;
    /**
     * Pixels the finger has moved up from mFirstOut, which is negative while pulling down; it is
     * halved before scrolling.
     */
    private int mDistance;
    /**
     * Raw screen Y, updated on every scroll until an overscroll starts, so it marks where the pull
     * began.
     */
    private int mFirstOut;
    /**
     * True while the previous event was taken as an overscroll, which lets onScroll keep scrolling
     * even after the top-edge test no longer holds.
     */
    private boolean mOutBound = false;

    public BouncyListView(Context context) {
        super(context);
        mContext = context;
    }

    public BouncyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public BouncyListView(Context context, AttributeSet attrs,
                          int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean ret = false;

        final int act = event.getAction();
        if ((act == MotionEvent.ACTION_UP ||
                act == MotionEvent.ACTION_CANCEL)
                && mOutBound){
            mOutBound = false;
        }
        // This is true only when onScroll handled the move as an overscroll, and it decides
        // mOutBound for the next event.
        ret = gestureDetector.onTouchEvent(event);

        if(!ret){
            mOutBound = false;
        }else{
            mOutBound = true;
        }
        Rect rect = new Rect();
        getLocalVisibleRect(rect);
        // Animates from -rect.top back to 0 over 1000 ms while scrollTo below drops the offset at
        // once, so the content glides back instead of jumping.
        TranslateAnimation am = new TranslateAnimation(0, 0, -rect.top, 0);
        am.setDuration(1000);
        this.startAnimation(am);
        this.scrollTo(0, 0);

        return super.dispatchTouchEvent(event);

    }


    //定义手势检测器实例
    GestureDetector gestureDetector = new GestureDetector(new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            boolean ret = false;
            int firstPos = getFirstVisiblePosition();
            int lastPos = getLastVisiblePosition();
            int itemcount = getCount();
            // The pull started earlier but the list is no longer at either end, so the offset is
            // dropped.
            if(mOutBound && firstPos != 0
                    && lastPos != itemcount -1){
                scrollTo(0, 0);
            }else{
                View view = getChildAt(firstPos);
                if(!mOutBound){
                    // Until an overscroll starts, the anchor follows the finger, so the pull is
                    // measured from the moment it begins.
                    mFirstOut = (int) e2.getRawY();
                }

                // An overscroll starts only at the very top, with row 0 flush at 0 and distanceY
                // negative (finger moving down); once started it continues while mOutBound holds.
                if(view != null && (mOutBound || (firstPos == 0
                        && view.getTop() == 0
                        && distanceY < 0))){
                    ret = true;
                    // Example: anchor at raw Y 400 and finger now at 500 give mDistance -100, and
                    // the view scrolls to -50, showing 50 px of space above the first row.
                    mDistance = mFirstOut - (int) e2.getRawY();
                    scrollTo(0, mDistance/2);
                }

            }
            return ret;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    });

}
