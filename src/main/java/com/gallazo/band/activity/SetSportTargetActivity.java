/*
 * Lets the user pick a daily step target on a ruler, starting from the value stored under
 * "sport_target", or 8000 when nothing is stored. The ruler's listener keeps mSportTarget and the
 * label in step with each other. The finish button sends the target to the band, stores it locally
 * only while connected, and then closes the screen.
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

public class SetSportTargetActivity extends BleBaseAppCompatActivity {
    private RulerView mTargetRulerView = null;
    private TextView mTargetTv = null;
    private Button mFinishBtn = null;

    /**
     * Holds the current pick. The 8000 here matches the default used when nothing is stored.
     */
    private int mSportTarget = 8000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_sport_target);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTargetTv = (TextView) findViewById(R.id.tv_target);
        mTargetRulerView = (RulerView) findViewById(R.id.rulerView_target);
        mTargetRulerView.setOnValueChangeListener(new RulerView.OnValueChangeListener() {
            @Override
            public void onValueChange(float value) {
                // The cast truncates, so a ruler value of 8000.7 becomes 8000.
                mSportTarget = (int) value;
                mTargetTv.setText("" + mSportTarget);
            }
        });
        // The stored target sets both the label and the ruler, so the screen opens on the last
        // saved choice.
        mSportTarget = SPUtils.Instance(this).getData("sport_target", 8000);
        mTargetTv.setText("" + mSportTarget);
        mTargetRulerView.setValue(mSportTarget);

        mFinishBtn = (Button) findViewById(R.id.btn_finish);
        mFinishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target is saved locally only when the band is connected, while
                // setSportTarget below is called either way.
                if (isConnected()) {
                    SPUtils.Instance(SetSportTargetActivity.this).saveData("sport_target", mSportTarget);
                }
                BleUtils.setSportTarget(mSportTarget);
                finish();
            }
        });
    }
}
