package com.gallazo.band.data;

/**
 * One day's sleep minutes. mDate stays empty while no stored row was found.
 */
public class SleepData {
    public String mDate = "";
    public int mDeepSleep = 0;
    public int mShallowSleep = 0;
    public int mWakeup = 0;
}
