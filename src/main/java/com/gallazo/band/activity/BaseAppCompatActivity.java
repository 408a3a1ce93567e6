package com.gallazo.band.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.gallazo.band.R;
import com.gallazo.band.utils.SPUtils;

/**
 * Wears the theme chosen in ThemeActivity ("theme": 1 light, 2 night, 3 pink, 4 gold).
 */
public class BaseAppCompatActivity extends AppCompatActivity {
    private static final int[] THEMES = {R.style.AppTheme_Light, R.style.AppTheme_Night,
            R.style.AppTheme_Pink, R.style.AppTheme_Gold};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before the screen is built; an unknown value keeps the light theme.
        int theme = SPUtils.Instance(this).getData("theme", 1);
        setTheme(theme >= 1 && theme <= THEMES.length ? THEMES[theme - 1] : THEMES[0]);
        super.onCreate(savedInstanceState);
    }
}
