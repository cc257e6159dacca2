/*
 * Defines data-only event types with no behaviour beyond null-safe getters. A poster builds one,
 * fills its public fields or constructor arguments, and posts it, and subscribers pick events by
 * class. The many empty classes carry meaning only through their type. Grouping classes such as
 * DataSync, HeartMeasure or DialPushEvent hold nothing themselves and only namespace related
 * events. Constructors store the references they are given, so a list or model passed in stays
 * shared with the poster.
 */
package com.pelrinor.weloopbtsmartdevice.util;

import android.text.TextUtils;

import com.obvelio.fundo.WatchFace.WatchFaceCompatInfo;
import com.pelrinor.weloopbtsmartdevice.data.greendao.Temperature;
import com.obvelio.fundo.bean.PhoneCard;
import com.roam2free.lpa.model.ProfileInfo;
import com.valbelia.bluetooth.bean.BluetoothLeDevice;
import com.valbelia.fundo.entity.DialModel;

import java.util.List;

/**
 * EventBus events. A plain MessageEvent carries a message name (and maybe an object); the nested
 * classes are the typed events of the device link, the data sync and the screens.
 */
public class MessageEvent {
    /**
     * The name subscribers tell plain events apart by. It is set only through the constructor and
     * is kept as null if the poster passes null.
     */
    private String message;
    private Object object;

    public MessageEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public Object getObject() {
        return object;
    }

    /**
     * 设备连接状态 (sticky). state: 0 disconnected, 1 connecting, 2 connected.
     */
    public static class DeviceConnectivity {
        /**
         * Whether a watch is bound. This is kept apart from leDevice, and from state, which tells
         * whether the link is up.
         */
        public boolean bounded;
        public int state;
        /** The bound watch; null when none is bound. */
        public BluetoothLeDevice leDevice;
        /** A watch left in its firmware-update mode, while the update is unfinished. */
        public BluetoothLeDevice unfinishedDfuModeLeDevice;
        /** The state before this one. */
        public int lastState;

        /**
         * Leaves bounded false, both devices null, and state and lastState at 0, which the class
         * comment reads as disconnected.
         */
        public DeviceConnectivity() {
        }

        /**
         * Arguments come in the order bounded, device, state, lastState, which is not the field
         * order. unfinishedDfuModeLeDevice stays null and is set separately.
         */
        public DeviceConnectivity(boolean bounded, BluetoothLeDevice leDevice, int state, int lastState) {
            this.bounded = bounded;
            this.leDevice = leDevice;
            this.state = state;
            this.lastState = lastState;
        }

        /**
         * Null when no device is set, so callers can test the result instead of leDevice.
         */
        public String getAddress() {
            return leDevice == null ? null : leDevice.getAddress();
        }

        /**
         * The device's name, with the same null rule as getAddress.
         */
        public String getName2() {
            return leDevice == null ? null : leDevice.getName();
        }
    }

    /**
     * 设备适配信息已更新
     */
    public static class DeviceAdaptiveInfo {
    }

    /**
     * 设备固件信息 (sticky). braceletType -1 means unknown.
     */
    public static class DeviceFirmwareInfo {
        public String version;
        /**
         * Starts at -1 so a subscriber can tell an unset type from a reported 0.
         */
        public int braceletType = -1;
        public int platformCode;

        /**
         * Only the version decides validity. An event with a version but braceletType still -1
         * counts as valid, while a null or empty version does not.
         */
        public boolean isValid() {
            return !TextUtils.isEmpty(version);
        }
    }

    public static class DataSync {
        /**
         * 数据同步状态 (sticky)
         */
        public static class SyncStatus {
            /**
             * Final, so each change of sync state needs a new event.
             */
            private final boolean syncing;

            public SyncStatus(boolean syncing) {
                this.syncing = syncing;
            }

            public boolean inSyncing() {
                return syncing;
            }
        }
    }

    public static class PedometerData {
        public int steps;
        public float consume;
        public float distance;
    }

    public static class MtkPedometerData {
        public boolean isDayStep;
    }

    public static class TodayStepHistorySynced {
    }

    /**
     * 当天步数 from the step report, for the home card.
     */
    public static class StepDataEvent {
        /**
         * Today's total as the poster passed it; no range check is made.
         */
        public int stepNumber;

        public StepDataEvent(int stepNumber) {
            this.stepNumber = stepNumber;
        }
    }

    public static class RefreshView {
        /**
         * The only payload; a null name is kept as given.
         */
        private final String name;

        public RefreshView(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public static class StartLinkDeviceActivity {
    }

    public static class FindWatch {
    }

    public static class GestureEvent {
    }

    public static class MeasurementUnit {
    }

    public static class DateChanged {
    }

    public static class Stress {
    }

    public static class OnBloodOxygenDataUpdate {
    }

    public static class OnBloodPressureDataUpdate {
    }

    public static class HeartMeasure {
        public static class OnHeartMeasureInstant {
            /**
             * The reading is carried as text, not a number, and converting it is left to the
             * subscriber.
             */
            public String heart;
        }
    }

    public static class BodyTemperature {
        public static class MonitoringConf {
        }

        /**
         * 体温即时测量: one reading the watch just sent.
         */
        public static class OnInstantMeasure {
            /**
             * Null until the poster sets it.
             */
            public Temperature entity;
        }
    }

    public static class MenstrualEvent {
        public static class OnHomeEvent {
        }
    }

    public static class SyncSettingEvent {
        public static class UpdateUserInfoPassive {
        }

        public static class UpdateUserInfoPositive {
        }

        /**
         * 抬手亮屏 state read from the watch (sticky)
         */
        public static class OnRaiseBright {
            /**
             * Defaults to false when the poster leaves it unset.
             */
            public boolean status;
        }
    }

    public static class SyncConstants {
        /**
         * The phone's contacts were read: send them to the watch, block by block.
         */
        public static class Start {
            /**
             * Holds the very list passed to the constructor, so later changes to that list show
             * through. A null list is stored as null.
             */
            public List<PhoneCard> contacts;

            public Start(List<PhoneCard> contacts) {
                this.contacts = contacts;
            }
        }

        /**
         * The watch took the last block of contacts.
         */
        public static class Response {
        }
    }

    public static class OnUpgradeRemindEvent {
        /**
         * remindLevel 0: nothing to show, 1 and up: show the firmware badge (sticky)
         */
        public static class OnFirmwareEvent {
            /**
             * Stored as given; negative values are not checked.
             */
            public int remindLevel;

            public OnFirmwareEvent(int remindLevel) {
                this.remindLevel = remindLevel;
            }
        }
    }

    public static class ESIM {
        public static class Prepare {
            /**
             * Null until the poster sets it, so a subscriber can see null, which is neither
             * UNSUPPORTED nor READY.
             */
            public State state;

            public enum State {
                UNSUPPORTED, READY
            }
        }

        /**
         * The watch's eSIM profiles were read (sticky).
         */
        public static class Ready {
            /**
             * Stores the passed list itself, as Start does for contacts.
             */
            public List<ProfileInfo> profiles;

            public Ready(List<ProfileInfo> profiles) {
                this.profiles = profiles;
            }
        }
    }

    public static class Ecg {
        /**
         * Progress of the ECG history sync (sticky)
         */
        public static class SyncMeasureHistory {
            /**
             * Null until the poster sets it. The enum's ordinal follows the declared order, so
             * ALL_COMPLETE compares above START.
             */
            public Stage stage;

            public enum Stage {
                START, FIRST, ONE_COMPLETE, ALL_COMPLETE
            }
        }
    }

    /**
     * Remote camera command from the watch (the last one is sticky)
     */
    public static class ImageCamera {
        public State state;

        public enum State {
            TAKE, CLOSE
        }
    }

    /**
     * What weather the watch takes (sticky): compat is its weather version for its device type.
     */
    public static class WeatherCompatInfo {
        /**
         * Tells which kind of watch compat applies to; null until set.
         */
        public DevType devType;
        public String compat;

        public enum DevType {
            BLE, MTK
        }
    }

    public static class DialPushEvent {
        public static class OnPushStart {
            public boolean isSelectBackground;
            public boolean isStart;

            /**
             * Arguments go in the same order as the fields: background choice first, then start.
             */
            public OnPushStart(boolean isSelectBackground, boolean isStart) {
                this.isSelectBackground = isSelectBackground;
                this.isStart = isStart;
            }
        }

        public static class OnPushProgress {
            /**
             * Stored as given; this class neither clamps nor checks the value against 0 to 100.
             */
            public int percent;

            public OnPushProgress(int percent) {
                this.percent = percent;
            }
        }

        public static class OnPushEnd {
            /**
             * True marks a failed push, so false is the success case.
             */
            public boolean pushFailure;

            public OnPushEnd(boolean pushFailure) {
                this.pushFailure = pushFailure;
            }
        }

        public static class OnCancelPush {
        }
    }

    public static class DialPushDataEvent {
        public static class OnDialSaveData {
            public DialModel dialModel;
            public String dialSavePath;
            public boolean isDownloadDial;

            /**
             * Keeps the model reference as passed, along with the save path and whether the dial
             * was downloaded.
             */
            public OnDialSaveData(DialModel dialModel, String dialSavePath, boolean isDownloadDial) {
                this.dialModel = dialModel;
                this.dialSavePath = dialSavePath;
                this.isDownloadDial = isDownloadDial;
            }
        }

        public static class OnBackgroundData {
            public DialModel dialModel;
            public boolean isSelectBackground;
            public String backgroundPath;

            /**
             * The order here is model, background choice, then path, unlike OnDialSaveData's
             * model, path, flag.
             */
            public OnBackgroundData(DialModel dialModel, boolean isSelectBackground, String backgroundPath) {
                this.dialModel = dialModel;
                this.isSelectBackground = isSelectBackground;
                this.backgroundPath = backgroundPath;
            }
        }
    }

    public static class DialInfoEvent {
        public static class CompatInfoFromMarket {
            /**
             * Same payload as CompatInfoFromMarketDetail; only the class tells the two apart.
             */
            public WatchFaceCompatInfo watchFaceCompatInfo;

            public CompatInfoFromMarket(WatchFaceCompatInfo watchFaceCompatInfo) {
                this.watchFaceCompatInfo = watchFaceCompatInfo;
            }
        }

        public static class CompatInfoFromMarketDetail {
            public WatchFaceCompatInfo watchFaceCompatInfo;

            public CompatInfoFromMarketDetail(WatchFaceCompatInfo watchFaceCompatInfo) {
                this.watchFaceCompatInfo = watchFaceCompatInfo;
            }
        }

        public static class ModelInfo {
            public DialModel dialModel;

            public ModelInfo(DialModel dialModel) {
                this.dialModel = dialModel;
            }
        }

        public static class TypeInfo {
            public String id;
            public String type;
            public String name;

            /**
             * Three strings stored in argument order id, type, name, with no null checks.
             */
            public TypeInfo(String id, String type, String name) {
                this.id = id;
                this.type = type;
                this.name = name;
            }
        }
    }

    public static class UploadDialPushUsageInfoEvent {
        /**
         * The dial panel's id as given to the constructor; it may be null or empty.
         */
        public String dialPanelId;

        public UploadDialPushUsageInfoEvent(String dialPanelId) {
            this.dialPanelId = dialPanelId;
        }
    }
}
