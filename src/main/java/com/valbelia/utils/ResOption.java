package com.valbelia.utils;

/**
 * How a picked picture is cropped.
 */
public class ResOption {
    public boolean onEnableCrop;
    public boolean withOwnCrop;
    public boolean isAspect;
    public int cropWidth;
    public int cropHeight;
}
