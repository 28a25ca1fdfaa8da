/*
 * Wraps the JPush message text of each received broadcast in an EventbusBean of type "JPush" and
 * posts it on the default EventBus.
 */
package com.zenvotia.tokenpay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.greenrobot.eventbus.EventBus;

import cn.jpush.android.api.JPushInterface;

/**
 * 接收极光推送的自定义消息，转给 MainActivity
 */
public class JPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Null when the broadcast has no message extra; the event is posted anyway.
        String message = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
        EventBus.getDefault().post(new EventbusBean("JPush", message));
    }
}
