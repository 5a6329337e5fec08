package com.base.firebasesdk.messaging;

import c.c.a.messaging.MessageBean;
import c.c.a.notification.NotificationHelper;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * 接收推送：构建信息 bean，通过过滤的通知类信息显示在通知栏
 */
public class MessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage message) {
        MessageBean bean = new MessageBean(message.getData(), this);
        if (bean.matchesFilter && MessageBean.MESSAGE_TYPE_NOTIFICATION.equals(bean.type)) {
            NotificationHelper.dispatch(this, bean);
        }
    }
}
