/*
 * Shows two rulers for height and weight, starting from the stored profile, or 170 and 60 when
 * nothing is stored. Each ruler's value is mirrored into its text view as the ruler moves. The sex
 * chosen on the previous screen comes in through the "sex" extra. Pressing finish writes sex,
 * height and weight to preferences under the profile_ keys, sends them with BleUtils.setProfile
 * and ends with RESULT_OK. The toolbar's back arrow ends the screen without a result and stores
 * nothing.
 */
package com.gallazo.band.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gallazo.band.R;
import com.gallazo.band.utils.BleUtils;
import com.gallazo.band.utils.SPUtils;
import com.qindachang.widget.RulerView;

/**
 * Second step of profile setup: height and weight. Finishing stores the whole profile, sends it to
 * the band and returns RESULT_OK, so SexSettingActivity closes too.
 */
public class HeightWeightSettingActivity extends BaseAppCompatActivity {
    private TextView mHeightTv = null;
    private TextView mWeightTv = null;

    /**
     * These defaults are replaced in onCreate and only hold before it runs.
     */
    private int mSex = 1;
    private int mHeight = 170;
    private int mWeight = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_height_weight_setting);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Falls back to 1 when the caller passes no extra.
        mSex = getIntent().getIntExtra("sex", 1);
        mHeight = SPUtils.Instance(this).getData("profile_height", 170);
        mWeight = SPUtils.Instance(this).getData("profile_weight", 60);

        mHeightTv = (TextView) findViewById(R.id.tv_height);
        mWeightTv = (TextView) findViewById(R.id.tv_weight);
        mHeightTv.setText("" + mHeight);
        mWeightTv.setText("" + mWeight);

        RulerView heightRulerView = (RulerView) findViewById(R.id.rulerView_height);
        heightRulerView.setValue(mHeight);
        heightRulerView.setOnValueChangeListener(new RulerView.OnValueChangeListener() {
            @Override
            public void onValueChange(float value) {
                // The cast truncates rather than rounds, so a ruler value of 170.9 becomes 170.
                mHeight = (int) value;
                mHeightTv.setText("" + mHeight);
            }
        });

        RulerView weightRulerView = (RulerView) findViewById(R.id.rulerView_weight);
        weightRulerView.setValue(mWeight);
        weightRulerView.setOnValueChangeListener(new RulerView.OnValueChangeListener() {
            @Override
            public void onValueChange(float value) {
                // Same truncation as height: a value of 60.7 is kept as 60.
                mWeight = (int) value;
                mWeightTv.setText("" + mWeight);
            }
        });

        Button finishBtn = (Button) findViewById(R.id.btn_finish);
        finishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three values are stored before the band is told, so the next visit reopens
                // at the values just chosen.
                SPUtils.Instance(HeightWeightSettingActivity.this).saveData("profile_sex", mSex);
                SPUtils.Instance(HeightWeightSettingActivity.this).saveData("profile_height", mHeight);
                SPUtils.Instance(HeightWeightSettingActivity.this).saveData("profile_weight", mWeight);
                BleUtils.setProfile(mSex, mHeight, mWeight);
                // RESULT_OK tells the calling screen that the profile was saved.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
