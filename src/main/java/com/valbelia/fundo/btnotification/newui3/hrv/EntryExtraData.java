/*
 * Serializable holder pairing a time with integer minimum and maximum values.
 */
package com.valbelia.fundo.btnotification.newui3.hrv;

import java.io.Serializable;
import java.util.Date;

public class EntryExtraData implements Serializable{
    public Date time ;
    public int minValue ;
    public int maxValue ;
}
