/*
 * A title bar with a centered title and optional left and right groups, each holding a text and an
 * icon. The constructor reads the texts and icons from XML. setTextView shows a side group only
 * when it has text or an icon, and routes both group clicks to onClick. onClick forwards a click
 * to the listener set for that side. With no left listener the left group finishes the hosting
 * Activity; with no right listener a right click does nothing.
 */
package com.gallazo.band.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallazo.band.R;

public class TitleBar extends RelativeLayout implements View.OnClickListener {

    private Context mContext = null;
    /**
     * While this is null, a left click closes the Activity instead.
     */
    private OnClickListener mLeftOnClickListener = null;
    private OnClickListener mRightOnClickListener = null;

    private String mCenterTitle = "";
    private String mLeftTitle = "";
    private Drawable mLeftDrawable = null;
    private LinearLayout mLeftGroup = null;
    private String mRightTitle = "";
    private Drawable mRightDrawable = null;
    private LinearLayout mRightGroup = null;

    private TextView mLeftTv = null;
    private TextView mRightTv = null;
    private ImageView mLeftIv = null;
    private ImageView mRightIv = null;
    private TextView mCenterTv = null;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
        mCenterTitle = typedArray.getString(R.styleable.TitleBar_titleCenterText);
        mLeftTitle = typedArray.getString(R.styleable.TitleBar_titleLeftText);
        mRightTitle = typedArray.getString(R.styleable.TitleBar_titleRightText);

        mLeftDrawable = typedArray.getDrawable(R.styleable.TitleBar_titleLeftIcon);
        mRightDrawable = typedArray.getDrawable(R.styleable.TitleBar_titleRightIcon);

        RelativeLayout titleLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.titlebar, this, true);
        mCenterTv = (TextView)titleLayout.findViewById(R.id.tv_title);
        mLeftTv = (TextView)titleLayout.findViewById(R.id.tv_left);
        mLeftIv = (ImageView)titleLayout.findViewById(R.id.iv_left);
        mRightTv = (TextView)titleLayout.findViewById(R.id.tv_right);
        mRightIv = (ImageView)titleLayout.findViewById(R.id.iv_right);
        mLeftGroup = (LinearLayout)titleLayout.findViewById(R.id.group_left);
        mRightGroup = (LinearLayout)titleLayout.findViewById(R.id.group_right);

        setTextView();

        typedArray.recycle();
    }

    private void setTextView() {
        // Only null is checked, so an empty string still replaces any text the layout had.
        if (mCenterTitle != null) {
            mCenterTv.setText(mCenterTitle);
        }

        // Example: no left text and no left icon hides the group with GONE; text alone shows the
        // group and leaves the layout's icon untouched.
        if(TextUtils.isEmpty(mLeftTitle) && mLeftDrawable == null) {
            mLeftGroup.setVisibility(GONE);
        } else {
            mLeftGroup.setVisibility(VISIBLE);
            if (!TextUtils.isEmpty(mLeftTitle)) {
                mLeftTv.setText(mLeftTitle);
            }
            if (mLeftDrawable != null) {
                mLeftIv.setImageDrawable(mLeftDrawable);
            }
        }

        if(TextUtils.isEmpty(mRightTitle) && mRightDrawable == null) {
            mRightGroup.setVisibility(GONE);
        } else {
            mRightGroup.setVisibility(VISIBLE);
            if (!TextUtils.isEmpty(mRightTitle)) {
                mRightTv.setText(mRightTitle);
            }
            if (mRightDrawable != null) {
                mRightIv.setImageDrawable(mRightDrawable);
            }
        }

        mLeftGroup.setOnClickListener(this);
        mRightGroup.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The switch goes by id because the same handler serves both groups.
        switch (view.getId()) {
            case R.id.group_left:
                // The default back action needs mContext to be an Activity; the cast fails for any
                // other context.
                if (mLeftOnClickListener == null) {
                    ((Activity)mContext).finish();
                } else {
                    mLeftOnClickListener.onClick(view);
                }
                break;
            case R.id.group_right:
                if (mRightOnClickListener != null) {
                    mRightOnClickListener.onClick(view);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Appends the view after hiding the built-in text and icon. The group keeps its current
     * visibility, so if it was hidden at construction, setShowRight(VISIBLE) is needed too. Each
     * call adds another view.
     */
    public void setCustomRightView(View view) {
        mRightTv.setVisibility(GONE);
        mRightIv.setVisibility(GONE);
        mRightGroup.addView(view);
    }

    public void setLeftOnClickListener(OnClickListener listener) {
        mLeftOnClickListener = listener;
    }

    public void setRightOnClickListener(OnClickListener listener) {
        mRightOnClickListener = listener;
    }

    public void setLeftText(CharSequence text) {
        mLeftTv.setText(text);
    }

    public void setRightText(CharSequence text) {
        mRightTv.setText(text);
    }

    public void setTiteText(CharSequence text) {
        mCenterTv.setText(text);
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE and overrides the choice setTextView made.
     */
    public void setShowLeft(int visibility) {
        mLeftGroup.setVisibility(visibility);
    }

    public void setShowRight(int visibility) {
        mRightGroup.setVisibility(visibility);
    }
}
