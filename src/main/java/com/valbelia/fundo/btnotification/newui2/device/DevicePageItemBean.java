/*
 * A static registry builds one bean per Tag when the class loads, and get(tag) hands out that
 * shared instance. The per-watch-type list builders pick beans from it in a fixed order, so every
 * list and map holds the same objects, and a reminder or toggle state set on a bean shows wherever
 * that row appears. The map helpers let a caller add or drop rows by tag. Because the maps are
 * EnumMaps, convMapToList returns rows in Tag declaration order, whatever order they were added
 * in. getDefaultList also clears the firmware update reminder on the shared bean.
 */
package com.valbelia.fundo.btnotification.newui2.device;

import android.content.Context;

import com.valbelia.fundo.btnotification.R;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * 设备页的一行: one function of the watch. There is one bean per tag (get(tag)); the lists and
 * maps the page shows hold these beans, in the order of the Tag enum.
 */
public class DevicePageItemBean {

    /**
     * Declaration order matters: EnumMap iterates in this order, so rows that pass through
     * convListToMap and convMapToList come out ordered like these constants, and reordering them
     * reorders those pages.
     */
    public enum Tag {
        FIND_DEVICE, FIRMWARE_UPDATE, HEART_CHECK, TEMPERATURE_CHECK_SETTING, ECG, TEMPERATURE_CHECK,
        MESSAGE_NOTIFY, SIT_NOTIFY, DRINK_NOTIFY, ALARM_CLOCK, NOT_DISTURB, BLUETOOTH_PHONE, CAMERA,
        RAISE_HAND_SCREEN, WEIXIN_SPORT, REMIND_MOE, UNIT_SETTING, POINTER_CALIBRATION, DIAL_PUSH,
        SOS_CALL, ASSIT_INPUT, ELEC_INVOICE, QR_CODE, SYNC_CONTACTS, COMMON_CONTACTS, eSIM,
        GPS_INTERCONNECT, FIND_PHONE, PROTECTION_SETTINGS, SET_WIFI, JOIN_US, ABOUT
    }

    /**
     * A line under the row.
     */
    public static final Object DIVIDER_LINE = "line";

    /**
     * The bean's own key, set once in add; convListToMap keys maps by it.
     */
    public Tag tag;
    /** 图标: a theme attribute holding the icon drawable */
    public int iconAttrId;
    /**
     * String resource for the row's text.
     */
    public int contentStringId;
    /**
     * Exactly one of this and isShowMoreIndicateArrow is true, because add sets the arrow to the
     * opposite value.
     */
    public boolean isShowToggle;
    /**
     * Starts false, and nothing in this class changes it.
     */
    public boolean isToggleChecked;
    /**
     * Starts false, and nothing in this class changes it.
     */
    public boolean isShowRedBadge;
    public boolean isShowMoreIndicateArrow;
    /** null: no line under the row */
    public Object dividerType = DIVIDER_LINE;
    /**
     * Starts as "". The setter can store null, which getReminderString turns back into "".
     */
    private String reminderString = "";

    /**
     * Filled only by the static block and never replaced afterwards, so each bean and any state
     * set on it lasts as long as the class does.
     */
    private static final Map<Tag, DevicePageItemBean> sItems = new EnumMap<>(Tag.class);

    static {
        // Each of the 32 Tag constants gets exactly one add call. A Tag added without a line here
        // would make get return null and put a null row into listOf's lists. The last argument
        // picks a switch (true) or a more-arrow (false).
        add(Tag.FIND_DEVICE, R.attr.style_device_item_find_device_icon, R.string.device_item_find_device, false);
        add(Tag.FIRMWARE_UPDATE, R.attr.style_device_item_firmware_update_icon, R.string.device_item_firmware_update, false);
        add(Tag.HEART_CHECK, R.attr.style_device_item_heart_check_icon, R.string.device_item_heart_check, false);
        add(Tag.TEMPERATURE_CHECK_SETTING, R.attr.style_device_item_temperature_check_setting_icon, R.string.device_item_temperature_check_setting, false);
        add(Tag.ECG, R.attr.style_device_item_ecg_icon, R.string.device_item_ecg, false);
        add(Tag.TEMPERATURE_CHECK, R.attr.style_device_item_temperature_check_icon, R.string.device_item_temperature_check, false);
        add(Tag.MESSAGE_NOTIFY, R.attr.style_device_item_message_notify_icon, R.string.device_item_message_notify, false);
        add(Tag.SIT_NOTIFY, R.attr.style_device_item_sit_notify_icon, R.string.device_item_sit_notify, true);
        add(Tag.DRINK_NOTIFY, R.attr.style_device_item_drink_notify_icon, R.string.device_item_drink_notify, true);
        add(Tag.ALARM_CLOCK, R.attr.style_device_item_alarm_clock_icon, R.string.device_item_alarm_clock, false);
        add(Tag.NOT_DISTURB, R.attr.style_device_item_not_disturb_icon, R.string.device_item_not_disturb, false);
        add(Tag.BLUETOOTH_PHONE, R.attr.style_device_item_bluetooth_phone_icon, R.string.device_item_bluetooth_phone, false);
        add(Tag.CAMERA, R.attr.style_device_item_camera_icon, R.string.device_item_camera, false);
        add(Tag.RAISE_HAND_SCREEN, R.attr.style_device_item_raise_hand_screen_icon, R.string.device_item_raise_hand_screen, true);
        add(Tag.WEIXIN_SPORT, R.attr.style_device_item_weixin_sport_icon, R.string.device_item_weixin_sport, false);
        add(Tag.REMIND_MOE, R.attr.style_device_item_remind_moe_icon, R.string.device_item_remind_moe, false);
        add(Tag.UNIT_SETTING, R.attr.style_device_item_unit_setting_icon, R.string.device_item_unit_setting, false);
        add(Tag.POINTER_CALIBRATION, R.attr.style_device_item_pointer_calibration_icon, R.string.device_item_pointer_calibration, false);
        add(Tag.DIAL_PUSH, R.attr.style_device_item_dial_push_icon, R.string.device_item_dial_push, false);
        add(Tag.SOS_CALL, R.attr.style_device_item_sos_call_icon, R.string.device_item_sos_call, false);
        add(Tag.ASSIT_INPUT, R.attr.style_device_item_assit_input_icon, R.string.device_item_assit_input, false);
        add(Tag.ELEC_INVOICE, R.attr.style_device_item_elec_invoice_icon, R.string.device_item_elec_invoice, false);
        add(Tag.QR_CODE, R.attr.style_device_item_qr_code_icon, R.string.device_item_qr_code, false);
        add(Tag.SYNC_CONTACTS, R.attr.style_device_item_sync_contacts_icon, R.string.device_item_sync_contacts, false);
        add(Tag.COMMON_CONTACTS, R.attr.style_device_item_common_contacts_icon, R.string.device_item_common_contacts, false);
        add(Tag.eSIM, R.attr.style_device_item_esim_icon, R.string.device_item_esim, false);
        add(Tag.GPS_INTERCONNECT, R.attr.style_device_item_gps_interconnect_icon, R.string.device_item_gps_interconnect, true);
        add(Tag.FIND_PHONE, R.attr.style_device_item_find_phone_icon, R.string.device_item_find_phone, true);
        add(Tag.PROTECTION_SETTINGS, R.attr.style_device_item_protection_settings_icon, R.string.device_item_protection_settings, false);
        add(Tag.SET_WIFI, R.attr.style_device_item_set_wifi_icon, R.string.device_item_set_wifi, false);
        add(Tag.JOIN_US, R.attr.style_device_item_join_us_icon, R.string.device_item_join_us, false);
        add(Tag.ABOUT, R.attr.style_device_item_about_icon, R.string.device_item_about, false);
        // ABOUT is the last Tag and ends every list built below, so clearing its divider leaves no
        // line under the page's final row.
        sItems.get(Tag.ABOUT).dividerType = null;
    }

    /**
     * Sets only the fixed display data. dividerType keeps the field default DIVIDER_LINE, and the
     * toggle and badge flags stay false.
     */
    private static void add(Tag tag, int iconAttrId, int contentStringId, boolean isShowToggle) {
        DevicePageItemBean bean = new DevicePageItemBean();
        bean.tag = tag;
        bean.iconAttrId = iconAttrId;
        bean.contentStringId = contentStringId;
        bean.isShowToggle = isShowToggle;
        bean.isShowMoreIndicateArrow = !isShowToggle;
        sItems.put(tag, bean);
    }

    /**
     * Returns the shared registry instance, not a copy, so changes made through it reach every
     * list and map holding it.
     */
    public static DevicePageItemBean get(Tag tag) {
        return sItems.get(tag);
    }

    /**
     * A null reminder set earlier reads as "", so callers can show the result without a null
     * check.
     */
    public String getReminderString(Context context) {
        return reminderString == null ? "" : reminderString;
    }

    public void setReminderString(String reminderString) {
        this.reminderString = reminderString;
    }

    /**
     * Keeps argument order. A repeated tag would appear twice as the same object.
     */
    private static List<DevicePageItemBean> listOf(Tag... tags) {
        List<DevicePageItemBean> list = new ArrayList<>();
        for (Tag tag : tags) {
            list.add(get(tag));
        }
        return list;
    }

    /**
     * 未绑定, or a watch that has not told what it can do yet
     */
    public static List<DevicePageItemBean> getDefaultList() {
        // no watch has told its firmware version
        get(Tag.FIRMWARE_UPDATE).setReminderString("");
        // The reset above acts on the shared bean, so any other list or map already holding
        // FIRMWARE_UPDATE also loses its reminder.
        return listOf(Tag.FIRMWARE_UPDATE, Tag.MESSAGE_NOTIFY, Tag.SIT_NOTIFY, Tag.DRINK_NOTIFY, Tag.ALARM_CLOCK,
                Tag.NOT_DISTURB, Tag.CAMERA, Tag.RAISE_HAND_SCREEN, Tag.UNIT_SETTING, Tag.FIND_PHONE,
                Tag.JOIN_US, Tag.ABOUT);
    }

    /**
     * FunDo 手表 (watch type 1)
     */
    public static List<DevicePageItemBean> getDefaultListForWatch1() {
        return listOf(Tag.FIRMWARE_UPDATE, Tag.HEART_CHECK, Tag.MESSAGE_NOTIFY, Tag.ALARM_CLOCK, Tag.NOT_DISTURB,
                Tag.CAMERA, Tag.RAISE_HAND_SCREEN, Tag.UNIT_SETTING, Tag.DIAL_PUSH, Tag.FIND_PHONE,
                Tag.JOIN_US, Tag.ABOUT);
    }

    /**
     * L2 手表 (watch type 2)
     */
    public static List<DevicePageItemBean> getDefaultListForWatch2() {
        return listOf(Tag.FIRMWARE_UPDATE, Tag.MESSAGE_NOTIFY, Tag.SIT_NOTIFY, Tag.DRINK_NOTIFY, Tag.ALARM_CLOCK,
                Tag.NOT_DISTURB, Tag.CAMERA, Tag.RAISE_HAND_SCREEN, Tag.REMIND_MOE, Tag.UNIT_SETTING,
                Tag.WEIXIN_SPORT, Tag.SYNC_CONTACTS, Tag.FIND_PHONE, Tag.JOIN_US, Tag.ABOUT);
    }

    /**
     * 伴运三代手表 (watch type 3, MediaTek)
     */
    public static List<DevicePageItemBean> getDefaultListForWatch3() {
        return listOf(Tag.FIND_DEVICE, Tag.MESSAGE_NOTIFY, Tag.SIT_NOTIFY, Tag.DRINK_NOTIFY, Tag.ALARM_CLOCK,
                Tag.CAMERA, Tag.RAISE_HAND_SCREEN, Tag.UNIT_SETTING, Tag.FIND_PHONE, Tag.JOIN_US, Tag.ABOUT);
    }

    /**
     * Order and duplicates collapse here: for example, [ABOUT, FIND_PHONE] gives a map that
     * iterates FIND_PHONE, then ABOUT, and a tag listed twice keeps only its last bean.
     */
    public static Map<Tag, DevicePageItemBean> convListToMap(List<DevicePageItemBean> list) {
        Map<Tag, DevicePageItemBean> map = new EnumMap<>(Tag.class);
        for (DevicePageItemBean bean : list) {
            map.put(bean.tag, bean);
        }
        return map;
    }

    /**
     * A fresh list in Tag order. Later changes to it don't touch the map.
     */
    public static List<DevicePageItemBean> convMapToList(Map<Tag, DevicePageItemBean> map) {
        return new ArrayList<>(map.values());
    }

    /**
     * Lets a caller turn a capability flag straight into a row's presence or absence.
     */
    public static void putOrRemoveAtMap(Map<Tag, DevicePageItemBean> map, Tag tag, boolean put) {
        if (put) {
            putToMap(map, tag);
        } else {
            removeFromMap(map, tag);
        }
    }

    /**
     * Always uses the registry bean, replacing whatever the map held for that tag.
     */
    public static void putToMap(Map<Tag, DevicePageItemBean> map, Tag tag) {
        map.put(tag, get(tag));
    }

    /**
     * Does nothing if the tag isn't in the map.
     */
    public static void removeFromMap(Map<Tag, DevicePageItemBean> map, Tag tag) {
        map.remove(tag);
    }
}
