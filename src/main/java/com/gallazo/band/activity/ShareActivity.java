/*
 * Builds one summary card from intent extras. The "type" extra picks a sport card when it equals
 * "sport", and a sleep card in every other case, including when it is absent. The inflated card is
 * placed in layout_content. The share button captures that layout as a bitmap, saves it to the
 * pictures folder with ScreenShott, and offers the file to other apps through a send chooser.
 */
package com.gallazo.band.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gallazo.band.R;
import com.gallazo.band.utils.SPUtils;
import com.github.lzyzsd.circleprogress.DonutProgress;

import github.nisrulz.screenshott.ScreenShott;

import java.io.File;

/**
 * Builds a sport or sleep summary card from intent extras and shares a screenshot of it as an
 * image.
 *
 * @ClassName ShareActivity
 * @Descripe 展示要分享的内容，截屏分享
 */
public class ShareActivity extends BaseAppCompatActivity {
    private static final String TAG = "ShareActivity";

    private FrameLayout mContentLayout = null;
    private LayoutInflater mInflater = null;
    private View mContentView = null;

    /**
     * Card values copied from the intent. Only the group for the chosen type is filled; the rest
     * keep these defaults.
     */
    private String mDate = "";
    private int mDistance = 0;
    private int mSportCount = 0;
    private int mCalory = 0;
    private int mAcitiveTime = 0;
    /**
     * In the sport branch this is replaced by the stored "sport_target", not by an intent extra.
     */
    private int mSportTarget = 8000;

    private int mDeepSleep = 0;
    private int mShallowSleep = 0;
    private int mWakeup = 0;

    private String mType = "sport";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mInflater = LayoutInflater.from(this);

        Intent intent = getIntent();
        // A null type falls to the sleep branch, because equals is called on the literal.
        mType = intent.getStringExtra("type");
        if ("sport".equals(mType)) {
            // 运动
            mDate = intent.getStringExtra("date");

            mSportCount = intent.getIntExtra("sport_count", 0);
            mDistance = intent.getIntExtra("distance", 0);
            mCalory = intent.getIntExtra("calory", 0);
            mAcitiveTime = intent.getIntExtra("acitive_time", 0);
            mSportTarget = SPUtils.Instance(this).getData("sport_target", 8000);

            // The card shows distance as mDistance / 1000.0f, so 2500 shows "2.5". Progress is
            // steps divided by one percent of the target in integer math: a target of 8000 gives
            // 80 per percent, so 6000 steps shows 75%, and more steps than the target go past 100.
            mContentView = mInflater.inflate(R.layout.content_share_sport, null);
            // 日期
            ((TextView) mContentView.findViewById(R.id.tv_date)).setText(mDate);
            // 步数
            ((TextView) mContentView.findViewById(R.id.tv_sport_count)).setText("" + mSportCount);
            // 距离
            ((TextView) mContentView.findViewById(R.id.tv_distance)).setText("" + mDistance / 1000.0f);
            // 卡路里
            ((TextView) mContentView.findViewById(R.id.tv_calory)).setText("" + mCalory);
            // 目标
            ((TextView) mContentView.findViewById(R.id.tv_target)).setText(getString(R.string.sport_target) + mSportTarget + getString(R.string.sport_step));

            // 进度
            int progress = mSportCount / (mSportTarget / 100);
            ((DonutProgress) mContentView.findViewById(R.id.donut_progress)).setProgress(progress);
            ((TextView) mContentView.findViewById(R.id.tv_process)).setText(getString(R.string.sport_finish) + progress + "%");

        } else {
            // 睡眠
            mDate = intent.getStringExtra("date");

            mDeepSleep = intent.getIntExtra("deep_sleep", 0);
            mShallowSleep = intent.getIntExtra("shallow_sleep", 0);
            mWakeup = intent.getIntExtra("wakeup", 0);

            // The total is the sum of the three parts. The card splits it with / 60 and % 60, so
            // 450 shows 7 and 30.
            int sleepTime = mDeepSleep + mShallowSleep + mWakeup;

            // Progress compares the total with 8 * 60 = 480. For example, 450 gives 450 * 100 /
            // 480 = 93 after integer division, and totals above 480 go past 100.
            mContentView = mInflater.inflate(R.layout.content_share_sleep, null);

            // 日期
            ((TextView) mContentView.findViewById(R.id.tv_date)).setText(mDate);
            ((TextView) mContentView.findViewById(R.id.tv_hour)).setText("" + sleepTime / 60);
            ((TextView) mContentView.findViewById(R.id.tv_min)).setText("" + sleepTime % 60);
            ((TextView) mContentView.findViewById(R.id.tv_deep_sleep)).setText("" + mDeepSleep);
            ((TextView) mContentView.findViewById(R.id.tv_shallow_sleep)).setText("" + mShallowSleep);
            ((TextView) mContentView.findViewById(R.id.tv_wakeup)).setText("" + mWakeup);

            // 进度
            int progress = sleepTime * 100 / (8 * 60);
            ((DonutProgress) mContentView.findViewById(R.id.donut_progress)).setProgress(progress);
        }

        mContentLayout = (FrameLayout) findViewById(R.id.layout_content);
        // Adding the card here makes mContentLayout the view that is captured on share.
        mContentLayout.addView(mContentView);

        Button shareBtn = (Button) findViewById(R.id.btn_share);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captures only the content layout, not the toolbar or the share button.
                Bitmap bitmap = ScreenShott.getInstance().takeScreenShotOfView(mContentLayout);
                if (bitmap != null) {
                    // If saving returns null, nothing is shared and nothing is logged. Only a null
                    // bitmap is logged.
                    File imageFile = ScreenShott.getInstance().saveScreenshotToPicturesFolder(ShareActivity.this, bitmap, "share_screenshot");
                    if (imageFile != null){
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/*");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Share");

                        // The saved image is passed as a file URI in EXTRA_STREAM.
                        Uri uri = Uri.fromFile(imageFile);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

                        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The chooser asks the user to pick the receiving app each time, titled
                        // with the share string.
                        startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
                    }

                } else {
                    Log.e(TAG, "share, bitmap is null");
                }
            }
        });
    }
}
