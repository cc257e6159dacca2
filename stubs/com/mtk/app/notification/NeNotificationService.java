// Stand-in for the MediaTek SDK's notification service (not served here): an accessibility
// service that passes each notification's app and text to a connected MediaTek watch.
package com.mtk.app.notification;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

import com.valbelia.bluetooth.KCTBluetoothManager;

import java.nio.charset.StandardCharsets;

public class NeNotificationService extends AccessibilityService {

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event.getEventType() != AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED
                || KCTBluetoothManager.getInstance().getConnectState() != KCTBluetoothManager.STATE_CONNECTED) {
            return;
        }
        StringBuilder text = new StringBuilder();
        for (CharSequence t : event.getText()) {
            text.append(t);
        }
        String command = "NOTIFY," + event.getPackageName() + "|" + text;
        KCTBluetoothManager.getInstance().sendCommand_a2d(command.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void onInterrupt() {
    }
}
