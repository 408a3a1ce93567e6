/*
 * Shows two image buttons that act as a two-way choice, preselected from "profile_sex": 1 selects
 * the boy button and any other value selects the girl button. The selection lives only in the
 * buttons' selected state. The next button reads that state and passes it on as 1 or 0, and this
 * screen closes itself once the next step reports success.
 */
package com.gallazo.band.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.gallazo.band.R;
import com.gallazo.band.utils.SPUtils;

/**
 * First step of profile setup: pick a sex, then go on to height and weight. The choice is
 * passed along as the "sex" extra, not saved here.
 *
 * @ClassName SexSettingActivity
 * @Descripe 点击下一步，设置身高体重
 */

public class SexSettingActivity extends BaseAppCompatActivity implements View.OnClickListener {
    private Button mNextBtn = null;
    private ImageButton mBoyBtn = null;
    private ImageButton mGirlBtn = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sex_setting);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.you_sex);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mNextBtn = (Button) findViewById(R.id.btn_next);
        mNextBtn.setOnClickListener(this);

        mBoyBtn = (ImageButton) findViewById(R.id.btn_boy);
        mBoyBtn.setOnClickListener(this);

        mGirlBtn = (ImageButton) findViewById(R.id.btn_girl);
        mGirlBtn.setOnClickListener(this);

        // Defaults to 1 when nothing is stored, so the boy button starts selected.
        int sex = SPUtils.Instance(this).getData("profile_sex", 1);

        if (sex == 1) {
            mBoyBtn.setSelected(true);
            mGirlBtn.setSelected(false);
        } else {
            mBoyBtn.setSelected(false);
            mGirlBtn.setSelected(true);
        }
    }

    @Override
    public void onClick(View view) {
        // Both buttons are set on every tap, which keeps exactly one of them selected.
        switch (view.getId()) {
            case R.id.btn_boy:
                mBoyBtn.setSelected(true);
                mGirlBtn.setSelected(false);
                break;
            case R.id.btn_girl:
                mBoyBtn.setSelected(false);
                mGirlBtn.setSelected(true);
                break;
            case R.id.btn_next:
                Intent intent = new Intent(SexSettingActivity.this, HeightWeightSettingActivity.class);
                // The boy button's state alone decides the value: 1 if it is selected, else 0.
                intent.putExtra("sex", mBoyBtn.isSelected() ? 1 : 0);
                // Request code 0 is matched in onActivityResult.
                startActivityForResult(intent,0);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply closes this screen. Backing out of the next step returns here
        // with the choice still shown.
        if (requestCode == 0 && resultCode == RESULT_OK){
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
