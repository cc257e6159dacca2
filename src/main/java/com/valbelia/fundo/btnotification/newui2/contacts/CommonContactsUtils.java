package com.valbelia.fundo.btnotification.newui2.contacts;

import com.pelrinor.bluetoothgyl.L2Bean;
import com.pelrinor.weloopbtsmartdevice.data.greendao.ContactsData;
import com.pelrinor.weloopbtsmartdevice.data.greendao.dao.ContactsDataDao;
import com.pelrinor.weloopbtsmartdevice.main.BTNotificationApplication;
import com.pelrinor.weloopbtsmartdevice.main.MainService;
import com.pelrinor.weloopbtsmartdevice.util.DBHelper;
import com.pelrinor.weloopbtsmartdevice.util.SharedPreUtil;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * 常用联系人: stored per watch in ContactsData and pushed whole to the watch.
 */
public class CommonContactsUtils {

    /** L2 (watch type 2): CMD_NOTIFY, this key, "name|phone^name|phone..." */
    public static final byte KEY_COMMON_CONTACTS = 76;

    public static ContactsDataDao getContactsDataDao() {
        return DBHelper.getInstance(BTNotificationApplication.getInstance()).getDaoSession().getContactsDataDao();
    }

    /**
     * The bound watch's contacts, in the order they were added.
     */
    public static List<ContactsData> queryContacts() {
        return getContactsDataDao().queryBuilder()
                .where(ContactsDataDao.Properties.Mac.eq(SharedPreUtil.getDeviceAddress(BTNotificationApplication.getInstance())))
                .orderAsc(ContactsDataDao.Properties.Id)
                .list();
    }

    /**
     * Sends the whole list to the watch, which replaces its own with it: an L2 frame, or the text
     * command "CONTACTS,payload" for a MediaTek watch (type 3).
     */
    public static void pushContactsData(List<ContactsData> list) {
        StringBuilder payload = new StringBuilder();
        for (ContactsData data : list) {
            if (payload.length() > 0) {
                payload.append("^");
            }
            payload.append(data.getName()).append("|").append(data.getPhone());
        }
        byte[] bytes = payload.toString().getBytes(StandardCharsets.UTF_8);
        if (SharedPreUtil.getWatchType(BTNotificationApplication.getInstance()) == 3) {
            MainService.writeToDevice(("CONTACTS," + payload).getBytes(StandardCharsets.UTF_8), false);
        } else {
            MainService.writeToDevice(new L2Bean().L2Pack((byte) 4, KEY_COMMON_CONTACTS, bytes), false);
        }
    }

    /**
     * The text cut to max characters, or to max UTF-8 bytes when byBytes; null gives "".
     */
    public static String getMaxLengthString(String s, int max, boolean byBytes) {
        if (s == null) {
            return "";
        }
        if (!byBytes) {
            return s.length() > max ? s.substring(0, max) : s;
        }
        int end = 0;
        int bytes = 0;
        while (end < s.length()) {
            int next = s.offsetByCodePoints(end, 1);
            bytes += s.substring(end, next).getBytes(StandardCharsets.UTF_8).length;
            if (bytes > max) {
                break;
            }
            end = next;
        }
        return s.substring(0, end);
    }
}
