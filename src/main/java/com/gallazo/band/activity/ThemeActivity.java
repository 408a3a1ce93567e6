/*
 * Shows four theme tiles with the stored one marked. Any tap stores the tapped tile's number, then
 * finishes this screen and starts MainActivity in a new, cleared task.
 */
package com.gallazo.band.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.gallazo.band.R;
import com.gallazo.band.utils.SPUtils;
import com.gallazo.band.view.ThemeItemView;

/**
 * Lets the user choose one of four themes, stored under "theme" as 1 light, 2 night, 3 pink, 4
 * gold.
 *
 * @ClassName ThemeActivity
 * @Descripe 主题切换
 */
public class ThemeActivity extends BaseAppCompatActivity implements View.OnClickListener {
    private static final String TAG = "ThemeActivity";

    private ThemeItemView mLightTheme = null;
    private ThemeItemView mNightTheme = null;
    private ThemeItemView mPinkTheme = null;
    private ThemeItemView mGoldTheme = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mLightTheme = (ThemeItemView) findViewById(R.id.theme_light);
        mNightTheme = (ThemeItemView) findViewById(R.id.theme_night);
        mPinkTheme = (ThemeItemView) findViewById(R.id.theme_pink);
        mGoldTheme = (ThemeItemView) findViewById(R.id.theme_gold);

        mLightTheme.setOnClickListener(this);
        mNightTheme.setOnClickListener(this);
        mPinkTheme.setOnClickListener(this);
        mGoldTheme.setOnClickListener(this);

        // All tiles start unselected, so a stored value outside 1 to 4 leaves none of them marked.
        mLightTheme.setSelect(false);
        mNightTheme.setSelect(false);
        mPinkTheme.setSelect(false);
        mGoldTheme.setSelect(false);

        // A missing value reads as 1, the light tile.
        int theme = SPUtils.Instance(this).getData("theme", 1);
        if (1 == theme) {
            mLightTheme.setSelect(true);
        } else if (2 == theme) {
            mNightTheme.setSelect(true);
        } else if (3 == theme) {
            mPinkTheme.setSelect(true);
        } else if (4 == theme) {
            mGoldTheme.setSelect(true);
        }
    }

    @Override
    public void onClick(View view) {
        // Clearing all four first leaves at most one tile selected after the switch below.
        mLightTheme.setSelect(false);
        mNightTheme.setSelect(false);
        mPinkTheme.setSelect(false);
        mGoldTheme.setSelect(false);
        switch (view.getId()) {
            case R.id.theme_light:
                mLightTheme.setSelect(true);
                SPUtils.Instance(this).saveData("theme", 1);
                break;
            case R.id.theme_night:
                mNightTheme.setSelect(true);
                SPUtils.Instance(this).saveData("theme", 2);
                break;
            case R.id.theme_pink:
                mPinkTheme.setSelect(true);
                SPUtils.Instance(this).saveData("theme", 3);
                break;
            case R.id.theme_gold:
                mGoldTheme.setSelect(true);
                SPUtils.Instance(this).saveData("theme", 4);
                break;
            default:
                break;
        }

        // Runs for every tap, including a tap on the tile already chosen, so reselecting the
        // current theme still restarts.
        finish();
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK removes every activity in the task and starts MainActivity as
        // its only one, so screens that were already open are not kept.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // Zero for both animations makes the restart appear without a transition.
        overridePendingTransition(0, 0);
    }
}
