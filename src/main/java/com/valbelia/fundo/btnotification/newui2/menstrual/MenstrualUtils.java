package com.valbelia.fundo.btnotification.newui2.menstrual;

import android.content.Context;

import com.pelrinor.weloopbtsmartdevice.util.MessageEvent;

import org.greenrobot.eventbus.EventBus;

public class MenstrualUtils {

    /**
     * Sets the period reminder again after the cycle or the user's sex changed: the home card
     * works out today's phase and its reminder anew.
     */
    public static void periodRemindSetting(Context context) {
        EventBus.getDefault().post(new MessageEvent.MenstrualEvent.OnHomeEvent());
    }
}
