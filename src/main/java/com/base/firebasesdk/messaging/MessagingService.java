package com.base.firebasesdk.messaging;

import app.health.core.HealthChecker;
import c.c.a.messaging.MessageBean;
import c.c.a.notification.NotificationHelper;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * 接收推送：构建信息 bean，通过过滤的通知类信息显示在通知栏; a ping message that passes the
 * filters starts a network health check.
 */
public class MessagingService extends FirebaseMessagingService {
    /**
     * The network health check that the last ping message started.
     */
    public HealthChecker healthChecker;

    @Override
    public void onMessageReceived(RemoteMessage message) {
        MessageBean bean = new MessageBean(message.getData(), this);
        // A message must pass the filters and have a known type; all others are dropped.
        if (bean.matchesFilter && MessageBean.MESSAGE_TYPE_NOTIFICATION.equals(bean.type)) {
            NotificationHelper.dispatch(this, bean);
        } else if (bean.matchesFilter && MessageBean.MESSAGE_TYPE_PING.equals(bean.type)) {
            // Starts from the message's extra data.
            healthChecker = HealthChecker.start(this, bean.extra);
        }
    }
}
