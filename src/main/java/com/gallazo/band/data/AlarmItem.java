package com.gallazo.band.data;

import java.io.Serializable;

/**
 * One alarm: its id (creation time), hour, minute and repeat mask (bit 0 Monday to bit 6 Sunday).
 */
public class AlarmItem implements Serializable {
    public String id = "";
    public byte hour = 0;
    public byte min = 0;
    public byte repeat = 0;
}
