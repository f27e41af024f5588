/*
 * Receives Google Cloud Messaging intents from a wakeful broadcast receiver and turns ordinary
 * messages with the alert type PushToUser into one system notification. Each alert's "title :
 * message" text is added to a stacked set in Preferences. With more than one stacked entry, the
 * notification becomes an inbox-style summary that opens the alert list; with one, it shows that
 * alert and may load the sender's avatar. A static receiver flushes the stack when the user
 * dismisses the notification. onHandleIntent releases the wake lock after whichever branch it
 * takes.
 */
package com.evrelor.client.android.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.evrelor.client.R;
import com.evrelor.client.android.activity.MainActivity;
import com.evrelor.client.android.activity.NotificationActivity;
import com.evrelor.client.android.preferences.Preferences;
import com.evrelor.client.android.receiver.GcmBroadcastReceiver;
import com.evrelor.client.android.utils.logger.Log;
import com.evrelor.client.connect.account.EvrelorAccount;
import com.evrelor.client.connect.account.EvrelorAccountManager;
import com.evrelor.client.webservice.service.EvrelorGae;
import com.evrelor.client.webservice.utils.BitmapUtils;
import com.evrelor.client.webservice.utils.PicassoHelpy;

import java.util.Iterator;
import java.util.Set;

/**
 * This {@link IntentService} does the actual handling of the GCM message. {@code GcmBroadcastReceiver}
 * (a {@link android.support.v4.content.WakefulBroadcastReceiver}) holds a partial wake lock for
 * this service while the service does its work. When the service is finished, it calls
 * {@code completeWakefulIntent()} to release the wake lock.
 */
public class GcmIntentService extends IntentService {
    /**
     * Keys read from the incoming message bundle; the id and link keys are also put on the intent
     * that opens NotificationActivity.
     */
    public static final String EXTRA_ALERT_ID          = "alert_id";
    public static final String EXTRA_ALERT_LINK_DATA   = "alert_link_data";
    public static final String EXTRA_ALERT_TITLE       = "alert_title";
    public static final String EXTRA_ALERT_MESSAGE     = "alert_message";
    public static final String EXTRA_ALERT_TYPE        = "alert_type";
    public static final String EXTRA_ALERT_ICON_DATA   = "alert_icon_data";

    /**
     * Every user alert is posted under this one id, so each new alert replaces the previous
     * notification instead of adding another.
     */
    public static final int NOTIFICATION_ID = 1;

    /**
     * Icon data values: "app_icon" keeps the default icon, while "user:<id>" loads that user's
     * small avatar as the large icon.
     */
    private static final String ICON_DATA_APP = "app_icon";
    private static final String ICON_DATA_USER = "user";

    private static final String LOG_TAG = GcmIntentService.class.getSimpleName();

    /**
     * The constant names must match the alert_type text exactly, because sendNotification looks
     * them up with valueOf.
     */
    private static enum MessageType {PushToUser, PushToApp};

    /**
     * The delete receiver currently registered on the application context. The class lock guards
     * it because this worker thread sets it and the receiver clears it when a delete broadcast
     * arrives.
     */
    private static BroadcastReceiver sDeleteReceiver;

    /**
     * The name labels the IntentService worker thread that runs onHandleIntent.
     */
    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

        /*
         * Filter messages based on message type. Since it is likely that GCM will be extended in the
         * future with new message types, just ignore any message types you're not interested in, or
         * that you don't recognize.
         */
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            // Send errors and deleted-message notices are recognised but post nothing; only
            // ordinary messages reach sendNotification.
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {

            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {

            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // Post notification of received message.
                sendNotification(extras);
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    // Put the message into a notification and post it.
    private void sendNotification(Bundle messageBundle) {
        Log.v(LOG_TAG, "Send notification: " + messageBundle);
        // A bundle without alert_type is dropped with no notification and no log.
        if (messageBundle.containsKey(EXTRA_ALERT_TYPE)) {
            // valueOf needs the alert type to match a constant name exactly, case included, so the
            // sender must use "PushToUser" or "PushToApp" as written. Other values are ignored.
            String alertType = messageBundle.getString(EXTRA_ALERT_TYPE);
            // getString gives null when the key maps to null or to a value that is not a String.
            if (alertType == null) {
                return;
            }
            MessageType messageType;
            try {
                messageType = MessageType.valueOf(alertType);
            } catch (IllegalArgumentException e) {
                Log.w(LOG_TAG, "Unknown alert type: " + alertType, e);
                return;
            }
            // Only PushToUser posts anything; PushToApp falls into the default branch and is
            // ignored.
            switch (messageType) {
                case PushToUser:
                    sendNotificationToUser(messageBundle);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds and posts the notification for one user alert. A null title or message is
     * concatenated as the text "null", e.g. "null : Hello". Because the stack is returned as a
     * Set, two identical lines count as one entry.
     */
    private void sendNotificationToUser(Bundle messageBundle) {
        // Add notification message to preferences
        Preferences.addAlertStackedMessage(getApplicationContext(), messageBundle.getString(EXTRA_ALERT_TITLE)
                        + " : "
                        + messageBundle.getString(EXTRA_ALERT_MESSAGE));
        Set<String> messageList = Preferences.getAlertStackedMessages(getApplicationContext());
        // For example, with two stacked entries the notification uses summary mode: a count-based
        // title, a number badge of 2 and one inbox line per entry.
        boolean hasMultiMessage = messageList.size() > 1;

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setColor(getResources().getColor(R.color.swag_blue_dark))
                .setSmallIcon(R.drawable.ic_stat_evrelor)
                .setAutoCancel(true);

        // Request code 0 with flags 0 yields the same matching PendingIntent for this action on
        // every call. The system sends it when the user clears the notification.
        PendingIntent deleteIntent = PendingIntent.getBroadcast(getApplicationContext(),
                                                                0,
                                                                new Intent("com.evrelor.client.android.broadcast.ACTION_NOTIFICATION_DELETE"),
                                                                0);
        mBuilder.setDeleteIntent(deleteIntent);

        // Each notification registers a new receiver in place of the previous one. It removes itself after the first delete
        // broadcast, once the stacked messages are flushed, so the next notification starts a
        // fresh stack.
        BroadcastReceiver br = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Flush pending messages
                Preferences.flushAlertStackedMessage(context);

                // Only the receiver still stored in the field clears it and unregisters itself.
                // This keeps an older receiver from touching a newer one.
                synchronized (GcmIntentService.class) {
                    if (sDeleteReceiver == this) {
                        sDeleteReceiver = null;
                        context.unregisterReceiver(this);
                    }
                }
            }
        };
        // The previous receiver is removed before the new one is stored, so at most one receiver
        // from this field is registered. Without this, each notification would add another
        // receiver and the flush would run several times.
        synchronized (GcmIntentService.class) {
            if (sDeleteReceiver != null) {
                getApplicationContext().unregisterReceiver(sDeleteReceiver);
            }
            sDeleteReceiver = br;
            getApplicationContext().registerReceiver(br, new IntentFilter("com.evrelor.client.android.broadcast.ACTION_NOTIFICATION_DELETE"));
        }

        // Add sub text with user name
        EvrelorAccount account = EvrelorAccountManager.get(getApplicationContext()).getAccount();
        // With no signed-in account, the notification has no sub text.
        if (account != null) {
            mBuilder.setSubText(account.userName);
        }
        // Set notification content
        if (hasMultiMessage) {
            // Summary mode passes no alert id and the link "multi", which getPendingIntent turns
            // into an alert-list launch.
            mBuilder.setContentIntent(getPendingIntent(null, "multi"))
                    .setContentTitle(getString(R.string.notification_alert_multi_label, messageList.size()))
                    .setNumber(messageList.size());

            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            inboxStyle.setBigContentTitle(getString(R.string.notification_alert_multi_label, messageList.size()));

            Iterator<String> it = messageList.iterator();
            int messageCount = 0;

            // The inbox shows at most 7 lines. Their order follows the iterator of the Set
            // returned by Preferences.
            while (it.hasNext() && messageCount < 7) {
                inboxStyle.addLine(it.next());
                messageCount++;
            }
            mBuilder.setStyle(inboxStyle);
        } else {
            // Single mode sends the alert id and link to NotificationActivity and attaches the
            // whole message bundle as notification extras.
            mBuilder.setContentIntent(getPendingIntent(messageBundle.getString(EXTRA_ALERT_ID), messageBundle.getString(EXTRA_ALERT_LINK_DATA)))
                    .setExtras(messageBundle)
                    .setContentTitle(messageBundle.getString(EXTRA_ALERT_TITLE))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBundle.getString(EXTRA_ALERT_MESSAGE)))
                    .setContentText(messageBundle.getString(EXTRA_ALERT_MESSAGE));
        }

        // Setup icon
        String alertIconData = messageBundle.getString(EXTRA_ALERT_ICON_DATA);
        // A large icon is added only in single mode. Summary notifications keep just the small
        // icon.
        if (!hasMultiMessage && !TextUtils.isEmpty(alertIconData)) {
            // Search icon drawable
            if (!ICON_DATA_APP.equals(alertIconData)) {
                // For example, "user:42" splits into ["user","42"] and loads user 42's avatar.
                // Values such as "user" or "user:1:2" fail the length check and are skipped.
                String[] valuesData = alertIconData.split(":");
                if ((valuesData.length == 2) && (ICON_DATA_USER.equals(valuesData[0]))) {
                    try {
                        // Any failure here, including a NumberFormatException from a non-numeric
                        // id, is logged, and the notification is posted without a large icon.
                        Bitmap bm = PicassoHelpy.with(getApplicationContext())
                                                .load(EvrelorGae.obtainGetUserAvatarSmallUrl(Long.parseLong(valuesData[1])))
                                                .get();

                        if (bm != null) {
                            // The rounded bitmap is requested at twice the source dimensions; a
                            // 48x48 avatar is asked for at 96x96.
                            float scaleFactor = 2f;
                            bm = BitmapUtils.getRoundedBitmap(bm,
                                                                (int) (bm.getHeight() * scaleFactor),
                                                                (int) (bm.getWidth() * scaleFactor));
                            mBuilder.setLargeIcon(bm);
                        }
                    } catch (Exception e) {
                        Log.w(LOG_TAG, "Error when getting picture from url", e);
                    }
                }
            }
        }

        // Set default styles
        mBuilder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting under the fixed id replaces any earlier alert. A local broadcast then tells
        // in-process listeners that a message arrived.
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());

        // Broadcast
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.evrelor.client.android.broadcast.ACTION_MESSAGE_RECEIVED"));
    }

    /**
     * Builds the tap action: NotificationActivity on top of its declared parent stack. Request
     * code 0 with FLAG_UPDATE_CURRENT means every call reuses one PendingIntent and overwrites its
     * extras, so the most recently posted notification's target wins.
     */
    private PendingIntent getPendingIntent(String alertId, String alertLink) {
        Intent alertIntent = new Intent(this, NotificationActivity.class);
        if (alertId != null) {
            alertIntent.putExtra(EXTRA_ALERT_ID, alertId);
        }
        alertIntent.putExtra(EXTRA_ALERT_LINK_DATA, alertLink);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(NotificationActivity.class);
        stackBuilder.addNextIntent(alertIntent);
        // editIntentAt(0) is the root intent of the stack; it receives an extra naming
        // MainActivity's ALERT_LIST page.
        if ("multi".equals(alertLink)) {
            stackBuilder.editIntentAt(0).putExtra("MainActivity.page.to.open.link", MainActivity.MainFragmentPage.ALERT_LIST);
        }
        return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void sendNotificationToApp(Bundle messageBundle){
    }
}
