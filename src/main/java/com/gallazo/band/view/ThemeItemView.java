/*
 * A theme choice tile with a name, a preview image and a selection marker view. Values come from
 * XML attributes, and initView applies them after inflation. setSelect later updates both the
 * stored flag and the marker, and isSelect reports the flag.
 */
package com.gallazo.band.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallazo.band.R;

public class ThemeItemView extends LinearLayout {
    private static final String TAG = "ThemeItemView";

    private Context mContext = null;

    private String mName = "";
    private Drawable mImage = null;
    /**
     * This is the value isSelect reports; initView and setSelect keep the marker's visibility in
     * step with it.
     */
    private boolean mSelect = false;

    private TextView mNameTv = null;
    private ImageView mImageIv = null;
    private View mSelectView = null;

    public ThemeItemView(Context context) {
        this(context, null);
    }

    public ThemeItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThemeItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ThemeItemView);
        mName = typedArray.getString(R.styleable.ThemeItemView_themeName);
        mImage = typedArray.getDrawable(R.styleable.ThemeItemView_themeImage);
        mSelect = typedArray.getBoolean(R.styleable.ThemeItemView_themeSelect, false);

        // Attached to this, so the returned root is this view itself.
        LinearLayout themeLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.theme_item, this, true);
        mNameTv = (TextView) themeLayout.findViewById(R.id.tv_name);
        mImageIv = (ImageView) themeLayout.findViewById(R.id.iv_image);
        mSelectView = themeLayout.findViewById(R.id.focus);

        initView();

        typedArray.recycle();
    }

    private void initView() {
        Log.i(TAG, "initView");
        if (!TextUtils.isEmpty(mName)) {
            mNameTv.setText(mName);
        }
        // Without an image attribute, the layout's own image stays.
        if (mImage != null) {
            mImageIv.setImageDrawable(mImage);
        }
        // GONE rather than INVISIBLE, so an unselected tile's marker takes no space.
        if (mSelect) {
            mSelectView.setVisibility(VISIBLE);
        } else {
            mSelectView.setVisibility(GONE);
        }
    }

    /**
     * Each tile tracks only its own flag; clearing the other tiles is up to the caller.
     */
    public void setSelect(boolean select) {
        mSelect = select;
        if (mSelect) {
            mSelectView.setVisibility(VISIBLE);
        } else {
            mSelectView.setVisibility(GONE);
        }
    }

    public boolean isSelect() {
        return mSelect;
    }
}
