package com.gallazo.band.service;

/**
 * One queued write to the band, linked to the next one in MsgQueue.
 */
public class MsgItem {
    public MsgItem next = null;
    private int mType;
    private WriteData mData;

    public MsgItem(int type, WriteData data) {
        mType = type;
        mData = data;
    }

    public int getType() {
        return mType;
    }

    public WriteData getData() {
        return mData;
    }
}
