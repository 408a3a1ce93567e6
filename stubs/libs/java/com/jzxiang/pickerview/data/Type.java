/*
 * Stand-in for the pickerview library's Type: which fields TimePickerDialog lets the user pick.
 */
package com.jzxiang.pickerview.data;

public enum Type {
    YEAR_MONTH_DAY, HOURS_MINS
}
