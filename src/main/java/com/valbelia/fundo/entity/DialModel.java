/*
 * Holds one market dial: the server's size, paths and background features, plus this phone's
 * download state and chosen backgrounds. The chosen backgrounds live in backgroundPath as one
 * string joined by "|". The helper methods split that string each time they are called, so
 * changing the list means setting a new joined string. covertToWatchFaceItem copies the size and
 * the switch-background flag into a WatchFaceItem.
 */
package com.valbelia.fundo.entity;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.obvelio.fundo.WatchFace.WatchFaceItem;

import java.io.File;

/**
 * One dial of the market: what the server tells of it, and what this phone keeps of it (the
 * downloaded file and the chosen backgrounds, paths joined by "|").
 */
public class DialModel {
    private String dialPanelId;
    private String path;
    private String prePath;
    private String transPreviewPath;
    private int width;
    private int height;
    /**
     * Boxed, so it is null until a value is assigned; the getter returns it as is, null included.
     */
    private Boolean supportMultiBackground;
    private boolean supportSwitchBg;

    private String savePath;
    private boolean downloaded;
    /**
     * Zero or more file paths joined by "|", e.g. "a.png|b.png"; null or empty means there are
     * none.
     */
    private String backgroundPath;
    private boolean selectBackground;
    private boolean showMore;
    private int maxSupportBackgroundNumber;
    /** Drawn by the list; not kept with the cached list. */
    private transient Bitmap previewForeground;

    public String getDialPanelId() {
        return dialPanelId;
    }

    public void setDialPanelId(String dialPanelId) {
        this.dialPanelId = dialPanelId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPrePath() {
        return prePath;
    }

    public void setPrePath(String prePath) {
        this.prePath = prePath;
    }

    public String getTransPreviewPath() {
        return transPreviewPath;
    }

    public void setTransPreviewPath(String transPreviewPath) {
        this.transPreviewPath = transPreviewPath;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public Boolean getSupportMultiBackground() {
        return supportMultiBackground;
    }

    public boolean isSupportSwitchBg() {
        return supportSwitchBg;
    }

    public void setSupportSwitchBg(boolean supportSwitchBg) {
        this.supportSwitchBg = supportSwitchBg;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public String getBackgroundPath() {
        return backgroundPath;
    }

    public void setBackgroundPath(String backgroundPath) {
        this.backgroundPath = backgroundPath;
    }

    public boolean isSelectBackground() {
        return selectBackground;
    }

    public void setSelectBackground(boolean selectBackground) {
        this.selectBackground = selectBackground;
    }

    public boolean isShowMore() {
        return showMore;
    }

    public void setShowMore(boolean showMore) {
        this.showMore = showMore;
    }

    public int getMaxSupportBackgroundNumber() {
        return maxSupportBackgroundNumber;
    }

    public void setMaxSupportBackgroundNumber(int maxSupportBackgroundNumber) {
        this.maxSupportBackgroundNumber = maxSupportBackgroundNumber;
    }

    public Bitmap getPreviewForeground() {
        return previewForeground;
    }

    public void setPreviewForeground(Bitmap previewForeground) {
        this.previewForeground = previewForeground;
    }

    /**
     * The background paths, or null when there is none.
     */
    public String[] getBackgroundPathArray() {
        // The bar is escaped because split takes a regex. "a.png|b.png" gives two entries.
        // String.split drops trailing empty parts, so "a.png|" gives one entry, while "|a.png"
        // gives an empty first entry.
        return TextUtils.isEmpty(backgroundPath) ? null : backgroundPath.split("\\|");
    }

    public String getFirstBackgroundPath() {
        String[] array = getBackgroundPathArray();
        // Null when there is no background; otherwise the text before the first bar.
        return array != null ? array[0] : null;
    }

    public int getBackgroundPathNumber() {
        String[] array = getBackgroundPathArray();
        // Zero for null or empty; "a|b|c" gives 3.
        return array != null ? array.length : 0;
    }

    public boolean isAllBackgroundExist() {
        String[] array = getBackgroundPathArray();
        // Having no backgrounds counts as not all present, so a dial with none never passes this
        // check.
        if (array == null) {
            return false;
        }
        for (String bg : array) {
            // Each path is checked on disk on every call; one missing file makes the whole result
            // false.
            if (!new File(bg).exists()) {
                return false;
            }
        }
        return true;
    }

    public WatchFaceItem covertToWatchFaceItem() {
        // Only width, height and supportSwitchBg are copied; the item's other fields keep their
        // defaults.
        WatchFaceItem item = new WatchFaceItem();
        item.width = width;
        item.height = height;
        item.supportSwitchBg = supportSwitchBg;
        return item;
    }
}
