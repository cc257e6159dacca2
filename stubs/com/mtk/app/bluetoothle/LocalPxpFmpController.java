// Stand-in for the MediaTek SDK's Find Me controller (not served here): it sets the watch's alert
// level (0 none, 2 high) over the link and keeps it in PxpFmStatusRegister.
package com.mtk.app.bluetoothle;

import com.mediatek.leprofiles.PxpFmStatusRegister;
import com.valbelia.bluetooth.KCTBluetoothManager;

import java.nio.charset.StandardCharsets;

public class LocalPxpFmpController {

    public static boolean findTargetDevice(int level) {
        if (KCTBluetoothManager.getInstance().getConnectState() != KCTBluetoothManager.STATE_CONNECTED) {
            return false;
        }
        KCTBluetoothManager.getInstance().sendCommand_a2d(("ALERT," + level).getBytes(StandardCharsets.UTF_8));
        PxpFmStatusRegister.getInstance().setFindMeStatus(level);
        return true;
    }
}
