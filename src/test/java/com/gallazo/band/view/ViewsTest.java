/*
 * Builds the app's custom views directly on a bare Activity, passing their styled attributes
 * through Robolectric's attribute set builder. Each test checks what a view shows and how it
 * reports input. Listeners append to mCalls, so a test can check both how many callbacks ran and
 * with which arguments. Touches are plain MotionEvents dispatched to the view, and the main looper
 * is idled where layout or posted work must run first.
 */
package com.gallazo.band.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Matrix;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.gallazo.band.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    private Activity mActivity;
    /**
     * JUnit creates a new instance for each test, so this list starts empty every time.
     */
    private final List<Object> mCalls = new ArrayList<>();

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void titleBarShowsItsSidesAndRoutesClicks() {
        TitleBar bar = new TitleBar(mActivity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.titleCenterText, "Hello")
                .addAttribute(R.attr.titleLeftIcon, "@drawable/ic_back")
                .build());
        View left = bar.findViewById(R.id.group_left);
        View right = bar.findViewById(R.id.group_right);
        assertEquals("Hello", text(bar, R.id.tv_title));
        assertEquals(View.VISIBLE, left.getVisibility());
        // No right-side attribute is given, so the right group stays hidden.
        assertEquals(View.GONE, right.getVisibility());

        // With no listener set, a click on the left group finishes the hosting activity.
        left.performClick();
        assertTrue(mActivity.isFinishing());

        bar.setLeftOnClickListener(mCalls::add);
        bar.setRightOnClickListener(mCalls::add);
        left.performClick();
        right.performClick();
        assertEquals(2, mCalls.size());
        // Each listener receives the group view that was clicked.
        assertSame(left, mCalls.get(0));
        assertSame(right, mCalls.get(1));
    }

    @Test
    public void popupShowsLabelledButtonsAndDismissesOnTouchAbove() {
        // Null and "" both count as absent labels, so buttons 3 and 4 are hidden while buttons 1
        // and 2 show.
        CustomPopupWindow popup = new CustomPopupWindow(mActivity, "Camera", "Album", null, "",
                mCalls::add);
        View menu = popup.getContentView();
        assertEquals("Camera", text(menu, R.id.btn_popup_1));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.btn_popup_2).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.btn_popup_3).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.btn_popup_4).getVisibility());
        menu.findViewById(R.id.btn_popup_2).performClick();
        // The listener receives the clicked button view, identified here by its id.
        assertEquals(R.id.btn_popup_2, ((View) mCalls.get(0)).getId());

        popup.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Top of the menu panel once the popup is laid out: a touch one pixel below it lands
        // inside and keeps the popup open, and one pixel above dismisses it.
        int top = menu.findViewById(R.id.pop_layout).getTop();
        touch(menu, top + 1);
        assertTrue(popup.isShowing());
        touch(menu, top - 1);
        assertFalse(popup.isShowing());
    }

    @Test
    public void bouncyListFollowsDownwardDragAtHalfDistance() {
        BouncyListView list = new BouncyListView(mActivity);
        list.setAdapter(new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_1,
                new String[]{"a", "b", "c", "d"}));
        mActivity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();

        // The press lands on a row; the pull starts at the first move past the touch slop (y 130)
        // and then follows the finger.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 130, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 10, 230, 0));
        // The pull starts at y 130, so moving to 230 is 100 px of drag and draws the content 50 px
        // down, half the distance; at 330 it is 200 px of drag and a 100 px offset.
        assertEquals(50, drawnOffset(list));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_MOVE, 10, 330, 0));
        assertEquals(100, drawnOffset(list));
        // Letting go snaps the content back.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, 10, 330, 0));
        // After release the scroll is back at 0.
        assertEquals(0, list.getScrollY());
    }

    /** Where the content is drawn: the running animation's start translation less scrollY. */
    private static int drawnOffset(View view) {
        Animation animation = view.getAnimation();
        // With no animation running, only the scroll moves the content, and a negative scrollY
        // means the content is drawn lower.
        if (animation == null) return -view.getScrollY();
        // Initializing the animation and sampling it at the current animation time gives the
        // matrix it applies now; its y translation is the offset.
        animation.initialize(view.getWidth(), view.getHeight(), view.getWidth(), view.getHeight());
        Transformation t = new Transformation();
        animation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), t);
        float[] m = new float[9];
        t.getMatrix().getValues(m);
        return (int) m[Matrix.MTRANS_Y] - view.getScrollY();
    }

    @Test
    public void settingRowSwitchReportsRowAndNewState() {
        SettingItemView row = new SettingItemView(mActivity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.settingMainText, "Calls")
                .addAttribute(R.attr.settingShowSwitch, "true")
                .build());
        final View sw = row.findViewById(R.id.btn_switch);
        assertEquals("Calls", text(row, R.id.tv_main));
        // With only main text and a switch, the sub-text area stays hidden.
        assertEquals(View.GONE, row.findViewById(R.id.layout_sub).getVisibility());
        row.setSwitchButtonOnClickListener((item, button) -> {
            mCalls.add(item);
            mCalls.add(button);
            // The checked state is read inside the callback, so it is the state after the click.
            mCalls.add(((CompoundButton) button).isChecked());
        });

        sw.performClick();
        // Three entries mean the listener ran exactly once for one click, and it reports true
        // after the switch turns on from its unchecked start.
        assertEquals(3, mCalls.size());
        assertSame(row, mCalls.get(0));
        assertSame(sw, mCalls.get(1));
        assertEquals(true, mCalls.get(2));
    }

    @Test
    public void settingRowWithSubTextHidesSwitch() {
        SettingItemView row = new SettingItemView(mActivity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.settingIcon, "@drawable/ic_back")
                .addAttribute(R.attr.settingSubText, "07:30")
                .build());
        // With a sub-text and no switch attribute, the switch is gone and both the sub area and
        // the icon show.
        assertEquals(View.GONE, row.findViewById(R.id.btn_switch).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.layout_sub).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_icon).getVisibility());
        assertEquals("07:30", text(row, R.id.tv_sub));
    }

    @Test
    public void healthItemWithoutUnitEnlargesValue() {
        HealthItemView item = new HealthItemView(mActivity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.healthTitle, "Steps")
                .addAttribute(R.attr.healthValue, "42")
                .build());
        TextView value = item.findViewById(R.id.tv_value);
        assertEquals("Steps", text(item, R.id.tv_title));
        assertEquals("42", value.getText().toString());
        assertEquals("", text(item, R.id.tv_unit));
        // With no unit given, the unit text is empty and the value is drawn at 20sp; converting
        // through the display metrics gives the expected pixel size at any density, with a 0.01
        // tolerance.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
                mActivity.getResources().getDisplayMetrics()), value.getTextSize(), 0.01f);
    }

    @Test
    public void themeItemSelectTogglesFocus() {
        ThemeItemView item = new ThemeItemView(mActivity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.themeName, "Night")
                .addAttribute(R.attr.themeSelect, "true")
                .build());
        View focus = item.findViewById(R.id.focus);
        assertEquals("Night", text(item, R.id.tv_name));
        assertEquals(View.VISIBLE, focus.getVisibility());
        // setSelect switches the focus marker between GONE and VISIBLE in both directions.
        item.setSelect(false);
        assertEquals(View.GONE, focus.getVisibility());
        item.setSelect(true);
        assertEquals(View.VISIBLE, focus.getVisibility());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void touch(View view, int y) {
        // DOWN then UP at the same point (x 1, the given y) makes one tap at that height.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, y, 0));
    }
}
