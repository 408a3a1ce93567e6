/*
 * Stand-in for the pickerview library's TimePickerDialog: a dialog that picks a day (platform
 * DatePicker) or an hour and minute (platform TimePicker, 24h) and reports it to an
 * OnDateSetListener as milliseconds. A picked day is reported at midnight.
 */
package com.jzxiang.pickerview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.util.Calendar;

public class TimePickerDialog extends DialogFragment {
    private Type mType = Type.YEAR_MONTH_DAY;
    private int mThemeColor;
    private String mTitle;
    private String mSureText;
    private String mCancelText;
    private long mMinMillseconds;
    private long mMaxMillseconds;
    private long mCurrentMillseconds;
    private OnDateSetListener mCallBack;

    private DatePicker mDatePicker = null;
    private TimePicker mTimePicker = null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mCurrentMillseconds);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(mTitle);
        if (mType == Type.HOURS_MINS) {
            mTimePicker = new TimePicker(getActivity());
            mTimePicker.setIs24HourView(true);
            mTimePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            mTimePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
            builder.setView(mTimePicker);
        } else {
            mDatePicker = new DatePicker(getActivity());
            mDatePicker.setMinDate(mMinMillseconds);
            mDatePicker.setMaxDate(mMaxMillseconds);
            mDatePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
            builder.setView(mDatePicker);
        }
        builder.setPositiveButton(mSureText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mTimePicker != null) {
                    calendar.set(Calendar.HOUR_OF_DAY, mTimePicker.getCurrentHour());
                    calendar.set(Calendar.MINUTE, mTimePicker.getCurrentMinute());
                } else {
                    calendar.set(mDatePicker.getYear(), mDatePicker.getMonth(),
                            mDatePicker.getDayOfMonth(), 0, 0);
                }
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                mCallBack.onDateSet(TimePickerDialog.this, calendar.getTimeInMillis());
            }
        });
        // Both buttons dismiss the dialog; cancel does nothing else.
        return builder.setNegativeButton(mCancelText, null).create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // In this stub the theme colour only tints the two button texts, while the library's own
        // dialog paints its title bar with it.
        AlertDialog dialog = (AlertDialog) getDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(mThemeColor);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(mThemeColor);
    }

    /**
     * Collects the dialog's settings. The platform pickers show no unit labels, so the
     * year/month/day/hour/minute texts are accepted and not used.
     */
    public static class Builder {
        private final TimePickerDialog mDialog = new TimePickerDialog();

        public Builder setType(Type type) {
            mDialog.mType = type;
            return this;
        }

        public Builder setThemeColor(int color) {
            mDialog.mThemeColor = color;
            return this;
        }

        public Builder setTitleStringId(String title) {
            mDialog.mTitle = title;
            return this;
        }

        public Builder setSureStringId(String sure) {
            mDialog.mSureText = sure;
            return this;
        }

        public Builder setCancelStringId(String cancel) {
            mDialog.mCancelText = cancel;
            return this;
        }

        public Builder setYearText(String text) {
            return this;
        }

        public Builder setMonthText(String text) {
            return this;
        }

        public Builder setDayText(String text) {
            return this;
        }

        public Builder setHourText(String text) {
            return this;
        }

        public Builder setMinuteText(String text) {
            return this;
        }

        public Builder setMinMillseconds(long millseconds) {
            mDialog.mMinMillseconds = millseconds;
            return this;
        }

        public Builder setMaxMillseconds(long millseconds) {
            mDialog.mMaxMillseconds = millseconds;
            return this;
        }

        public Builder setCurrentMillseconds(long millseconds) {
            mDialog.mCurrentMillseconds = millseconds;
            return this;
        }

        public Builder setCallBack(OnDateSetListener listener) {
            mDialog.mCallBack = listener;
            return this;
        }

        public TimePickerDialog build() {
            return mDialog;
        }
    }
}
