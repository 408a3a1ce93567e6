/*
 * Edits one alarm's time and weekday repeats and hands the result back to the caller. With an
 * incoming bundle it edits the given item at the given index and shows a delete button; without
 * one it starts from a new AlarmItem and hides that button. The repeat row opens
 * AlarmRepeatSelectActivity to get a bitmask, and the time row opens a picker whose callback sets
 * hour and minute. OK or delete returns the item in a bundle with action "modify" or "del" and
 * then finishes. Until one of those buttons is pressed, changes exist only in mAlarmItem.
 */
package com.gallazo.band.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallazo.band.R;
import com.gallazo.band.data.AlarmItem;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AlarmSettingActivity extends BaseAppCompatActivity implements
        View.OnClickListener, OnDateSetListener {
    private TextView mTimeTv = null;
    private TextView mMondayTv = null;
    private TextView mTuesDayTv = null;
    private TextView mWednesdayTv = null;
    private TextView mThursdayTv = null;
    private TextView mFridayTv = null;
    private TextView mSaturdayTv = null;
    private TextView mSundayTv = null;
    private RelativeLayout mRepeatLayout = null;
    private RelativeLayout mTimeLayout = null;
    private Button mDeleteBtn = null;
    private ImageButton mFinishBtn = null;

    private AlarmItem mAlarmItem = new AlarmItem();
    /**
     * The slot in the caller's list. It stays 0 for a new alarm and is always echoed back
     * unchanged.
     */
    private int mIndex = 0;
    private TimePickerDialog mDialogDate = null;
    private SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_setting);

        // toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            mAlarmItem = (AlarmItem) bundle.getSerializable("alarm_item");
            mIndex = bundle.getInt("index");
        }

        mTimeTv = (TextView) findViewById(R.id.tv_time);
        mMondayTv = (TextView) findViewById(R.id.tv_monday);
        mTuesDayTv = (TextView) findViewById(R.id.tv_tuesday);
        mWednesdayTv = (TextView) findViewById(R.id.tv_wednesday);
        mThursdayTv = (TextView) findViewById(R.id.tv_thursday);
        mFridayTv = (TextView) findViewById(R.id.tv_friday);
        mSaturdayTv = (TextView) findViewById(R.id.tv_saturday);
        mSundayTv = (TextView) findViewById(R.id.tv_sunday);
        mRepeatLayout = (RelativeLayout) findViewById(R.id.layout_repeat);
        mTimeLayout = (RelativeLayout) findViewById(R.id.layout_time);

        mFinishBtn = (ImageButton) findViewById(R.id.btn_title_ok);
        mDeleteBtn = (Button) findViewById(R.id.btn_delete);

        mRepeatLayout.setOnClickListener(this);
        mTimeLayout.setOnClickListener(this);
        mFinishBtn.setOnClickListener(this);
        mDeleteBtn.setOnClickListener(this);

        // Zero-padded to two digits, so hour 7 and minute 5 show as "07:05".
        mTimeTv.setText(String.format("%02d", mAlarmItem.hour) + ":" + String.format("%02d", mAlarmItem.min));
        mMondayTv.setVisibility(((mAlarmItem.repeat & 0x01) > 0) ? View.VISIBLE : View.GONE);
        mTuesDayTv.setVisibility(((mAlarmItem.repeat & 0x02) > 0) ? View.VISIBLE : View.GONE);
        mWednesdayTv.setVisibility(((mAlarmItem.repeat & 0x04) > 0) ? View.VISIBLE : View.GONE);
        mThursdayTv.setVisibility(((mAlarmItem.repeat & 0x08) > 0) ? View.VISIBLE : View.GONE);
        mFridayTv.setVisibility(((mAlarmItem.repeat & 0x10) > 0) ? View.VISIBLE : View.GONE);
        mSaturdayTv.setVisibility(((mAlarmItem.repeat & 0x20) > 0) ? View.VISIBLE : View.GONE);
        mSundayTv.setVisibility(((mAlarmItem.repeat & 0x40) > 0) ? View.VISIBLE : View.GONE);

        // Only an alarm passed in through a bundle, that is an existing one, can be deleted.
        if (bundle != null) {
            mDeleteBtn.setVisibility(View.VISIBLE);
        } else {
            mDeleteBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_repeat:
                Intent intent = new Intent(AlarmSettingActivity.this, AlarmRepeatSelectActivity.class);
                Bundle bundle= new Bundle();
                bundle.putSerializable("alarm_item", mAlarmItem);
                intent.putExtra("bundle", bundle);
                // Code 100 here is local to this screen; the selector's result arrives in this
                // class's onActivityResult.
                startActivityForResult(intent, 100);
                break;

            case R.id.layout_time:
                // The dialog is built once and reused. Its starting time is the clock at first
                // open, not the alarm's stored time.
                if (mDialogDate == null) {
                    mDialogDate = new TimePickerDialog.Builder()
                            .setType(Type.HOURS_MINS)
                            .setThemeColor(getResources().getColor(R.color.blue))
                            .setTitleStringId(getString(R.string.time_picker))
                            .setSureStringId(getString(R.string.picker_sure))
                            .setCancelStringId(getString(R.string.picker_cancel))
                            .setHourText("")
                            .setMinuteText("")
                            .setCurrentMillseconds(System.currentTimeMillis())
                            .setCallBack(this)
                            .build();
                }
                mDialogDate.show(getSupportFragmentManager(), getString(R.string.time_picker));
                break;

            // For a new alarm the caller's code-101 branch reads only the item, so this action and
            // index 0 go unused there.
            case R.id.btn_title_ok: {
                Intent i = new Intent();
                Bundle b= new Bundle();
                b.putString("action", "modify");
                b.putInt("index", mIndex);
                b.putSerializable("alarm_item", mAlarmItem);
                i.putExtra("bundle", b);
                setResult(RESULT_OK, i);
                finish();
                break;
            }

            case R.id.btn_delete: {
                // Delete returns the same item and index, so the caller can remove the row by
                // position and the database record by item.
                Intent i = new Intent();
                Bundle b= new Bundle();
                b.putString("action", "del");
                b.putInt("index", mIndex);
                b.putSerializable("alarm_item", mAlarmItem);
                i.putExtra("bundle", b);
                setResult(RESULT_OK, i);
                finish();
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result leaves the current repeat mask and day labels as they were.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            if (data != null) {
                // Read as a byte to match the byte put by the selector; a missing extra gives 0,
                // which hides every day label.
                byte repeat = data.getByteExtra("repeat", (byte) 0);
                mAlarmItem.repeat = repeat;
                mMondayTv.setVisibility(((repeat & 0x01) > 0) ? View.VISIBLE : View.GONE);
                mTuesDayTv.setVisibility(((repeat & 0x02) > 0) ? View.VISIBLE : View.GONE);
                mWednesdayTv.setVisibility(((repeat & 0x04) > 0) ? View.VISIBLE : View.GONE);
                mThursdayTv.setVisibility(((repeat & 0x08) > 0) ? View.VISIBLE : View.GONE);
                mFridayTv.setVisibility(((repeat & 0x10) > 0) ? View.VISIBLE : View.GONE);
                mSaturdayTv.setVisibility(((repeat & 0x20) > 0) ? View.VISIBLE : View.GONE);
                mSundayTv.setVisibility(((repeat & 0x40) > 0) ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
        Date date = new Date(millseconds);
        // Hour and minute come from the picked instant in the device's time zone; the ranges 0–23
        // and 0–59 fit in a byte.
        mAlarmItem.hour = (byte) date.getHours();
        mAlarmItem.min = (byte) date.getMinutes();
        mTimeTv.setText(String.format("%02d", mAlarmItem.hour) + ":" + String.format("%02d", mAlarmItem.min));
    }
}
