package com.gallazo.band.data;

/**
 * One day's sport record. mDate stays empty while no stored row was found.
 */
public class SportData {
    public String mDate = "";
    public int mSportCount = 0;
    public int mCalory = 0;
    public int mDistance = 0;
    public int mAcitiveTime = 0;
}
