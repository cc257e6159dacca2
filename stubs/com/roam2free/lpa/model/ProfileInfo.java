// Stand-in for the eSIM LPA model's ProfileInfo (com.roam2free.lpa.model, not served here): one
// profile on the eSIM; state 1 is enabled.
package com.roam2free.lpa.model;

public class ProfileInfo {
    private final String iccid;
    private final String profileName;
    private final String nickname;
    private final String providerName;
    private final int state;

    public ProfileInfo(String iccid, String profileName, String nickname, String providerName, int state) {
        this.iccid = iccid;
        this.profileName = profileName;
        this.nickname = nickname;
        this.providerName = providerName;
        this.state = state;
    }

    public String getIccid() {
        return iccid;
    }

    public String getProfileName() {
        return profileName;
    }

    public String getNickname() {
        return nickname;
    }

    public String getProviderName() {
        return providerName;
    }

    public int getState() {
        return state;
    }
}
