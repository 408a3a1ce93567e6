/*
 * A settings row with a main label, an optional icon and, on the right, either a sub-text area or
 * a toggle switch, chosen once from XML. The constructor reads the attributes, inflates the row
 * and hooks the switch's change and click events to forwarding listeners; initView then applies
 * the values. Callers register their own listeners later through the setters. The forwarding
 * listeners read the fields at event time, so registering after construction works, and a null
 * field simply drops the event.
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
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallazo.band.R;
import com.kyleduo.switchbutton.SwitchButton;

public class SettingItemView extends RelativeLayout {
    private static final String TAG = "SettingItemView";

    /**
     * Click callback that receives both the row and the switch that was clicked.
     */
    public interface OnClickListener {
        public void onClick(View settingItem, View button);
    }

    private Context mContext = null;

    private String mMainText = "";
    private String mSubText = "";
    private Drawable mIcon = null;
    /**
     * It is boxed, but it is assigned from getBoolean with default false, so it is not null here.
     */
    private Boolean mShowSwitch = false;

    private TextView mMainTv = null;
    private TextView mSubTv = null;
    private ImageView mIconIv = null;
    private ImageView mRedIv = null;
    private LinearLayout mSubLayout = null;
    private SwitchButton mSwitchButton = null;

    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = null;
    private OnClickListener mSwitchButtonOnClickListener = null;

    public SettingItemView(Context context) {
        this(context, null);
    }

    public SettingItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SettingItemView);
        mMainText = typedArray.getString(R.styleable.SettingItemView_settingMainText);
        mSubText = typedArray.getString(R.styleable.SettingItemView_settingSubText);
        mIcon = typedArray.getDrawable(R.styleable.SettingItemView_settingIcon);
        mShowSwitch = typedArray.getBoolean(R.styleable.SettingItemView_settingShowSwitch, false);
        RelativeLayout settingLayout = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.setting_item, this, true);
        mMainTv = (TextView) settingLayout.findViewById(R.id.tv_main);
        mSubTv = (TextView) settingLayout.findViewById(R.id.tv_sub);
        mIconIv = (ImageView) settingLayout.findViewById(R.id.iv_icon);
        mRedIv = (ImageView) settingLayout.findViewById(R.id.iv_red);
        mSubLayout = (LinearLayout)settingLayout.findViewById(R.id.layout_sub);
        mSwitchButton = (SwitchButton)settingLayout.findViewById(R.id.btn_switch);

        // Forwards change events to whatever listener is stored in mOnCheckedChangeListener at
        // that moment.
        mSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mOnCheckedChangeListener != null) {
                    mOnCheckedChangeListener.onCheckedChanged(buttonView, isChecked);
                }
            }
        });
        // Passes SettingItemView.this as the first argument so one listener can serve many rows.
        mSwitchButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSwitchButtonOnClickListener != null) {
                    mSwitchButtonOnClickListener.onClick(SettingItemView.this, v);
                }
            }
        });

        initView();

        typedArray.recycle();
    }

    private void initView() {
        Log.i(TAG, "initView");
        if (!TextUtils.isEmpty(mMainText)) {
            mMainTv.setText(mMainText);
        }
        // With no icon the image is set to GONE, so its space is removed rather than left blank.
        if (mIcon != null) {
            mIconIv.setImageDrawable(mIcon);
            mIconIv.setVisibility(VISIBLE);
        } else {
            mIconIv.setVisibility(GONE);
        }
        // The switch and the sub-text area exclude each other: whichever one is shown, the other
        // is GONE.
        if (mShowSwitch) {
            mSubLayout.setVisibility(GONE);
            mSwitchButton.setVisibility(VISIBLE);
        } else {
            mSubLayout.setVisibility(VISIBLE);
            mSwitchButton.setVisibility(GONE);
            // Sub-text is only applied when the switch is hidden; setSubText still sets the text
            // later, but it stays unseen while the switch shows.
            if (!TextUtils.isEmpty(mSubText)) {
                mSubTv.setText(mSubText);
            }
        }
    }

    public void setMainText(CharSequence text) {
        mMainTv.setText(text);
    }

    /**
     * This overload takes a string resource id.
     */
    public void setMainText(int id) {
        mMainTv.setText(id);
    }

    public void setSubText(CharSequence text) {
        mSubTv.setText(text);
    }

    public void setSubText(int id) {
        mSubTv.setText(id);
    }

    public void setSwitch(boolean isChecked) {
        mSwitchButton.setChecked(isChecked);
    }

    public void setSwitchButtonEnable(boolean isEnable) {
        mSwitchButton.setEnabled(isEnable);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        this.mOnCheckedChangeListener = listener;
    }

    public void setSwitchButtonOnClickListener(OnClickListener listener) {
        this.mSwitchButtonOnClickListener = listener;
    }

    /**
     * false uses GONE, so the red marker takes no space when hidden.
     */
    public void showRed(boolean visibility) {
        if (visibility) {
            mRedIv.setVisibility(VISIBLE);
        } else {
            mRedIv.setVisibility(GONE);
        }
    }
}
