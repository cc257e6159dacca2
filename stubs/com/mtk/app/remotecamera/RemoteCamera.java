// Stand-in for the MediaTek SDK's remote camera state (not served here): the flag the app clears
// before it opens the watch's camera.
package com.mtk.app.remotecamera;

public class RemoteCamera {

    /** Whether the app has already told the watch that the camera screen closed. */
    public static boolean isSendExitTakephoto;
}
