/*
 * Builds a full-width menu popup with up to four option buttons and a cancel button, all sharing
 * one click listener. The constructor inflates the layout, wires every button to the caller's
 * listener and shows only the buttons given non-empty text. It then sets the window size, focus,
 * animation and a transparent background. A touch listener on the root closes the popup when a
 * touch ends above the menu panel.
 */
package com.gallazo.band.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.gallazo.band.R;

public class CustomPopupWindow extends PopupWindow {
    private View mMenuView;
    private Button mBtn1, mBtn2, mBtn3, mBtn4, mCancelBtn;

    @SuppressLint("InflateParams")
    public CustomPopupWindow(Context context, String btn1, String btn2, String btn3, String btn4, View.OnClickListener itemsOnClick) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.layout_popup_window, null);
        mBtn1 = mMenuView.findViewById(R.id.btn_popup_1);
        mBtn2 = mMenuView.findViewById(R.id.btn_popup_2);
        mBtn3 = mMenuView.findViewById(R.id.btn_popup_3);
        mBtn4 = mMenuView.findViewById(R.id.btn_popup_4);
        mCancelBtn = mMenuView.findViewById(R.id.cancelBtn);

        mBtn1.setOnClickListener(itemsOnClick);
        mBtn2.setOnClickListener(itemsOnClick);
        mBtn3.setOnClickListener(itemsOnClick);
        mBtn4.setOnClickListener(itemsOnClick);
        mCancelBtn.setOnClickListener(itemsOnClick);

        // Null or empty text leaves the button with whatever visibility the layout gives it.
        if (!TextUtils.isEmpty(btn1)) {
            mBtn1.setText(btn1);
            mBtn1.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(btn2)) {
            mBtn2.setText(btn2);
            mBtn2.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(btn3)) {
            mBtn3.setText(btn3);
            mBtn3.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(btn4)) {
            mBtn4.setText(btn4);
            mBtn4.setVisibility(View.VISIBLE);
        }

        //设置弹出窗体的View
        this.setContentView(mMenuView);
        //设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置弹出窗体可获取焦点
        this.setFocusable(true);
        //设置弹出窗体动画效果
        this.setAnimationStyle(R.style.PopupAnimation);
        //实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0x00000000);
        //设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        //mMenuView添加OnTouchListener监听判断获取触屏位置，如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {

                // The panel top is in mMenuView's coordinates, the same frame as event.getY().
                int top = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Example: with the panel top at 800 px, a touch released at y 300 lies above
                    // it and dismisses; one released at 900 lands on the panel and keeps it open.
                    if (y < top) {
                        dismiss();
                    }
                }
                // Returning true claims the gesture even when nothing is dismissed, so the root
                // keeps receiving the ACTION_UP this check waits for.
                return true;
            }
        });

    }
}
