// Stand-in for the MediaTek SDK's Find Me status (not served here): the alert level last set on
// the watch.
package com.mediatek.leprofiles;

public class PxpFmStatusRegister {

    private static PxpFmStatusRegister sInstance;

    private int findMeStatus;

    public static synchronized PxpFmStatusRegister getInstance() {
        if (sInstance == null) {
            sInstance = new PxpFmStatusRegister();
        }
        return sInstance;
    }

    /**
     * 0 no alert, 2 the watch is ringing.
     */
    public int getFindMeStatus() {
        return findMeStatus;
    }

    public void setFindMeStatus(int findMeStatus) {
        this.findMeStatus = findMeStatus;
    }
}
