/*
 * Holds the catalogue of permission rows for the permission settings screen. Each entry pairs a
 * Tag with string resources for its name and description, plus a mutable enabled flag. A static
 * list is built once at class load, with one entity per Tag in enum order. getShowDatas filters
 * that catalogue by a Tag-to-Boolean map, and getItemByTag looks up single entries. Both hand out
 * the shared instances, so setEnable on a looked-up entity changes every list built from the
 * catalogue.
 */
package com.valbelia.fundo.btnotification.newui2.permission;

import com.valbelia.fundo.btnotification.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PermissionEntity implements Serializable {

    /**
     * Identifies each permission row; getItemByTag matches catalogue entries on these constants by
     * identity.
     */
    public enum Tag {
        NOTIFICATION, ACCESSIBILITY, STATUS_NOTIFICATION, LOCATION, PHONE, DIAL, SMS, CONTACTS, CALL_LOG, CAMERA, STORAGE
    }

    private Tag tag;
    private int nameResId;
    private int descriptionResId;
    /**
     * Current granted or switched-on state of the row; every catalogue entry starts at false until
     * a caller sets it.
     */
    private boolean isEnable;

    /**
     * Process-wide catalogue whose objects are returned by getAllDatas, getShowDatas and
     * getItemByTag alike, so it is the one place the enabled flags live.
     */
    private static final List<PermissionEntity> allDatas;

    static {
        allDatas = new ArrayList<>();

        allDatas.add(new PermissionEntity(Tag.NOTIFICATION, R.string.permission_notification, R.string.permission_notification_description, false));
        allDatas.add(new PermissionEntity(Tag.ACCESSIBILITY, R.string.permission_accessibility, R.string.permission_accessibility_description, false));
        allDatas.add(new PermissionEntity(Tag.STATUS_NOTIFICATION, R.string.permission_status_notification, R.string.permission_status_notification_description, false));
        allDatas.add(new PermissionEntity(Tag.LOCATION, R.string.permission_location, R.string.permission_location_description, false));
        allDatas.add(new PermissionEntity(Tag.PHONE, R.string.permission_phone, R.string.permission_phone_description, false));
        allDatas.add(new PermissionEntity(Tag.DIAL, R.string.permission_dial, R.string.permission_dial_description, false));
        allDatas.add(new PermissionEntity(Tag.SMS, R.string.permission_sms, R.string.permission_sms_description, false));
        allDatas.add(new PermissionEntity(Tag.CONTACTS, R.string.permission_contacts, R.string.permission_contacts_description, false));
        allDatas.add(new PermissionEntity(Tag.CALL_LOG, R.string.permission_call_log, R.string.permission_call_log_description, false));
        allDatas.add(new PermissionEntity(Tag.CAMERA, R.string.permission_camera, R.string.permission_camera_description, false));
        allDatas.add(new PermissionEntity(Tag.STORAGE, R.string.permission_storage, R.string.permission_storage_description, false));

    }


    public PermissionEntity(Tag tag, int nameResId, int descriptionResId, boolean isEnable) {
        this.tag = tag;
        this.nameResId = nameResId;
        this.descriptionResId = descriptionResId;
        this.isEnable = isEnable;
    }

    public Tag getTag() {
        return tag;
    }

    public void setTag(Tag tag) {
        this.tag = tag;
    }

    public int getNameResId() {
        return nameResId;
    }

    public void setNameResId(int nameResId) {
        this.nameResId = nameResId;
    }

    public int getDescriptionResId() {
        return descriptionResId;
    }

    public void setDescriptionResId(int descriptionResId) {
        this.descriptionResId = descriptionResId;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public void setEnable(boolean enable) {
        isEnable = enable;
    }

    public static List<PermissionEntity> getAllDatas() {
        // Returns the live catalogue list itself, so changes made through it reach every other
        // caller.
        return allDatas;
    }

    /**
     * 按map中值为true的权限项，从allDatas中取出对应项，返回showDatas
     */
    public static List<PermissionEntity> getShowDatas(Map<Enum, Boolean> map) {
        // Row order follows the map's iteration order, so a LinkedHashMap gives rows in insertion
        // order; a null map yields an empty list.
        List<PermissionEntity> showDatas = new ArrayList<>();
        if (map != null) {
            Iterator<Map.Entry<Enum, Boolean>> iterator = map.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Enum, Boolean> entry = iterator.next();
                if (entry != null) {
                    // Values are unboxed, so each must be non-null; only true values add a row,
                    // e.g. eleven entries with one false give ten rows.
                    if (entry.getValue()) {
                        // Adds the shared catalogue instance, not a copy; if the key matches no
                        // catalogue Tag, getItemByTag returns null and that null is added.
                        showDatas.add(getItemByTag(entry.getKey()));
                    }
                }
            }
        }
        return showDatas;
    }


    public static PermissionEntity getItemByTag(Enum tag) {
        if (allDatas != null) {
            for (int i = 0; i < allDatas.size(); i++) {
                PermissionEntity item = allDatas.get(i);
                // Reference comparison, which for enum constants means the same constant; the
                // first match is returned, and the catalogue holds one entry per Tag.
                if (item != null && item.getTag() == tag) {
                    return item;
                }
            }
        }
        return null;
    }
}
