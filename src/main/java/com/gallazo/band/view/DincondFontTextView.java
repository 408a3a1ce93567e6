package com.gallazo.band.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView in the condensed DIN font shipped in assets, for the pages' big numbers.
 */
public class DincondFontTextView extends TextView {
    public DincondFontTextView(Context context) {
        this(context, null);
    }

    public DincondFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/DINCond-Bold.ttf"));
    }
}
