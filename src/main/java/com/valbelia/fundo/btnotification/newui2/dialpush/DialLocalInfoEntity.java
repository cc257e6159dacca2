package com.valbelia.fundo.btnotification.newui2.dialpush;

import com.valbelia.fundo.entity.DialModel;

/**
 * What this phone keeps of a dial: its downloaded file, what the dial needs to take backgrounds
 * (its size and whether it switches backgrounds) and the backgrounds chosen for it.
 */
public class DialLocalInfoEntity {
    private long id;
    private String dialPanelId;
    private String savePath;
    /** 1 = downloaded, 0 = not */
    private int downloadStatus;
    private String backgroundPath;
    private boolean selectBackground;
    private int downloadId;
    private String url;
    private int dialUsageCount;
    private int width;
    private int height;
    private boolean supportSwitchBg;

    public DialLocalInfoEntity() {
    }

    public String getDialPanelId() {
        return dialPanelId;
    }

    public void setDialPanelId(String dialPanelId) {
        this.dialPanelId = dialPanelId;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public String getBackgroundPath() {
        return backgroundPath;
    }

    public void setBackgroundPath(String backgroundPath) {
        this.backgroundPath = backgroundPath;
    }

    public void setSelectBackground(boolean selectBackground) {
        this.selectBackground = selectBackground;
    }

    public void setDownloadId(int downloadId) {
        this.downloadId = downloadId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getDialUsageCount() {
        return dialUsageCount;
    }

    public void setDialUsageCount(int dialUsageCount) {
        this.dialUsageCount = dialUsageCount;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isSupportSwitchBg() {
        return supportSwitchBg;
    }

    /**
     * Keeps the dial's size and background support, as the market tells them.
     */
    public void setDial(DialModel dialModel) {
        width = dialModel.getWidth();
        height = dialModel.getHeight();
        supportSwitchBg = dialModel.isSupportSwitchBg();
    }
}
