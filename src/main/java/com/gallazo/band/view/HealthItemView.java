/*
 * Shows one health reading as a title, a value and a unit inside an inflated layout. The three
 * texts come from XML attributes read in the constructor and are applied once by initView. The
 * public setters replace them afterwards.
 */
package com.gallazo.band.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallazo.band.R;

public class HealthItemView extends RelativeLayout {
    private static final String TAG = "HealthItemView";

    private Context mContext = null;

    private String mTitle = "";
    private String mUnit = "";
    private String mValue = "";

    private TextView mTitleTv = null;
    private TextView mUnitTv = null;
    private TextView mValueTv = null;

    public HealthItemView(Context context) {
        this(context, null);
    }

    public HealthItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HealthItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HealthItemView);
        // getString returns null when an attribute is absent; initView's isEmpty checks cover
        // that.
        mTitle = typedArray.getString(R.styleable.HealthItemView_healthTitle);
        mUnit = typedArray.getString(R.styleable.HealthItemView_healthUnit);
        mValue= typedArray.getString(R.styleable.HealthItemView_healthValue);

        // Inflating with this as root and attach true returns this view itself, so the cast holds
        // and the layout ends up inside it.
        RelativeLayout healthLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.health_item, this, true);
        mTitleTv = (TextView) healthLayout.findViewById(R.id.tv_title);
        mUnitTv = (TextView) healthLayout.findViewById(R.id.tv_unit);
        mValueTv = (TextView) healthLayout.findViewById(R.id.tv_value);

        // This has to follow the findViewById calls above, because initView writes to those views.
        initView();

        // Releases the attribute array; the values it gave are already copied into fields.
        typedArray.recycle();
    }

    private void initView() {
        Log.i(TAG, "initView");
        if (!TextUtils.isEmpty(mTitle)) {
            mTitleTv.setText(mTitle);
        }
        if (!TextUtils.isEmpty(mValue)) {
            mValueTv.setText(mValue);
        }
        if (!TextUtils.isEmpty(mUnit)) {
            mUnitTv.setText(mUnit);
        } else {
            mUnitTv.setText("");
            mValueTv.setTextSize(20);
        }
    }

    public void setTitleText(CharSequence text) {
        mTitleTv.setText(text);
    }

    public void setUnitText(CharSequence text) {
        mUnitTv.setText(text);
    }

    public void setValueText(CharSequence text) {
        mValueTv.setText(text);
    }
}
