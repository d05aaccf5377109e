/*
 * Posts system notifications, plays alert sounds and vibration, and filters incoming chat,
 * message, notice and read-receipt events for the messenger. init has to run before anything that
 * posts, cancels or alerts, because the system services are kept in static fields it sets;
 * createChannels then sets up the "GENERAL" and "GLOBAL" channels on Android O and later. The
 * send* methods check the shared NotificationSettings, the mute flags and the open room, call
 * playAlert, and pass the payload to SocketService with action "Intent_Noti". showPushNotification
 * builds the visible notification through createBuilder and addPushActions. It tags the
 * notification with the push type and numbers it by key modulo 10000, so cancelNotification can
 * compute the same pair later.
 */
package com.pelvomex.officemessenger.projectlib;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

import com.google.common.base.Strings;
import com.pelvomex.officemessenger.fcm.MyFirebaseNotificationSendReceiver;
import com.pelvomex.officemessenger.fcm.NotiSendInfo;
import com.pelvomex.officemessenger.projectlib.data.room.ChatRoom;
import com.pelvomex.officemessenger.projectlib.notification.NotificationSettings;
import com.pelvomex.officemessenger.projectlib.state.OrganizationBadge;
import com.pelvomex.officemessenger.socket.SocketService;
import com.pelvomex.officemessenger.solution.R;
import com.pelvomex.officemessenger.ui.login.ActivityLogin;

import app.util.LogUtils;

import java.util.List;
import java.util.Map;
import app.util.AppUtils;

public class NotificationHelper
{
    /**
     * Set by init; null until then.
     */
    private static NotificationManager notificationManager;
    private static AudioManager audioManager;
    private static Vibrator vibrator;
    /**
     * Read on every filter check; setSettings can replace it.
     */
    private static NotificationSettings settings = new NotificationSettings();
    /**
     * Room currently on screen. sendChatNotification drops events for this room; the initial value
     * is 0.
     */
    private static long currentRoomKey = 0;
    private static boolean chatMuted = false;
    private static boolean messageMuted = false;
    private static boolean noticeMuted = false;
    private static NotificationChannel notificationChannel = null;

    public static void init(Context context)
    {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Deletes any channels whose ids equal the localized Setting_Noti and Setting_Noti_Mute
     * strings, then creates the two fixed-id channels. Re-creating an existing channel id only
     * updates its name, so the vibration and light settings below take effect only when the
     * channel is first created.
     */
    public static void createChannels()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            String generalGorup = OMMan.getAppContext().getString(R.string.Setting_Noti);
            String generalGorupMute = OMMan.getAppContext().getString(R.string.Setting_Noti_Mute);
            String generalName = OMMan.getAppContext().getString(R.string.Setting_General);
            String vibrateName = OMMan.getAppContext().getString(R.string.Setting_Vibrate);

            if (notificationManager.getNotificationChannel(generalGorup) != null)
                notificationManager.deleteNotificationChannel(generalGorup);
            if (notificationManager.getNotificationChannel(generalGorupMute) != null)
                notificationManager.deleteNotificationChannel(generalGorupMute);

            // "GENERAL" neither sounds nor vibrates. createBuilder uses it whenever vibration is
            // not wanted.
            NotificationChannel channel = new NotificationChannel("GENERAL", generalName, NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(false);
            channel.setShowBadge(true);
            // Neither channel has a sound; audible alerts come from the Ringtone played in
            // playAlert instead.
            channel.setSound(null, null);
            channel.setVibrationPattern(null);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(channel);

            // "GLOBAL" vibrates with the default pattern and is chosen when createBuilder decides
            // to alert.
            channel = new NotificationChannel("GLOBAL", vibrateName, NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            channel.setShowBadge(true);
            channel.setSound(null, null);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public static NotificationSettings getSettings()
    {
        return settings;
    }

    /**
     * Finds, among all launcher activities on the device, the first one in this app's package.
     * Returns null if none matches. Used as the class name in the badge broadcast.
     */
    private static String getLauncherActivityName()
    {
        PackageManager packageManager = OMMan.getAppContext().getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resolveInfoList)
        {
            String name = resolveInfo.activityInfo.applicationInfo.packageName;
            if (name.equalsIgnoreCase(OMMan.getAppContext().getPackageName()))
                return resolveInfo.activityInfo.name;
        }

        return null;
    }

    public static void setNoticeMuted(boolean noticeMuted)
    {
        NotificationHelper.noticeMuted = noticeMuted;
    }

    /**
     * An empty url falls back to the market page for this package. The fixed request code and
     * notification id of 100 mean each new update notification replaces the previous one.
     * FLAG_ONE_SHOT lets the tap intent fire only once.
     */
    public static void showUpdateNotification(String message, String url)
    {
        Intent updateIntent;
        if (url.isEmpty())
            url = "market://details?id=" + AppUtils.getPackageName(OMMan.getAppContext());

        updateIntent = new Intent(Intent.ACTION_VIEW);
        updateIntent.addCategory("android.intent.category.DEFAULT");
        updateIntent.setData(Uri.parse(url));
        updateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent updatePendingIntent = PendingIntent.getActivity(OMMan.getAppContext(), 100, updateIntent, PendingIntent.FLAG_ONE_SHOT);

        Bitmap icon = BitmapFactory.decodeResource(OMMan.getAppContext().getResources(), R.mipmap.ic_launcher);
        // alert is true and emoticonType is 0, so createBuilder picks the channel from the
        // vibration settings and sets no number.
        NotificationCompat.Builder builder = NotificationHelper.createBuilder(OMMan.getAppContext(), icon, OMMan.getAppContext().getString(R.string.AppName), message, 0, true);
        builder.setContentIntent(updatePendingIntent);

        notificationManager.notify(100, builder.build());
    }

    /**
     * Info push (type 3): the server's text with the app name as title. Tapping it opens the app on
     * the message with the given key, the way a message push does.
     */
    public static void showInfoNotification(String info, long messageKey)
    {
        // Only the global switch is checked here, not a per-type switch or mute flag.
        if (!settings.isNotificationsEnabled())
            return;

        Intent intent = new Intent(OMMan.getAppContext(), ActivityLogin.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Type 0 is the same value message pushes use, which is how ActivityLogin routes this tap
        // like a message.
        intent.putExtra("Type", 0);
        intent.putExtra("Key", messageKey);

        // The key is cast to int before the modulo, so 1234567 gives 4567. This value is both the
        // request code and the id under tag "3". Keys with the same remainder share an id, so the
        // later notification replaces the earlier one.
        int nID = (int) messageKey % 10000;
        PendingIntent contentIntent = PendingIntent.getActivity(OMMan.getAppContext(), nID, intent, PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder builder = NotificationHelper.createBuilder(OMMan.getAppContext(), null, OMMan.getAppContext().getString(R.string.AppName), info, 0, true);
        builder.setContentIntent(contentIntent);
        notificationManager.notify("3", nID, builder.build());
    }

    public static void setChatMuted(boolean muted)
    {
        chatMuted = muted;
    }

    /**
     * Builds and posts the notification for a received push. A tap opens ActivityLogin with Type
     * and Key extras. For chat pushes the room's alarm setting decides whether the notification
     * uses the alerting channel. BigTextStyle lets long text expand. Read and reply buttons come
     * from the push data, and the notification is posted under the push type as tag.
     */
    public static void showPushNotification(Context context, Map<String, String> data, long memberKey,
                                            long emoticonKey, String name, String message, int emoticonType, int pushType, long roomKey)
    {
        Intent intent = new Intent(OMMan.getAppContext(), ActivityLogin.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("Type", pushType);
        intent.putExtra("Key", roomKey);

        // Example: roomKey 20531 gives nID 531. The same value is the PendingIntent request code
        // and the notification id.
        int nID = (int) roomKey % 10000;

        PendingIntent contentIntent = PendingIntent.getActivity(OMMan.getAppContext(), nID, intent, PendingIntent.FLAG_ONE_SHOT);

        boolean alert = true;
        // Only chat pushes with a positive room key consult the database. A room that is not
        // stored keeps alert true. alert only affects the channel choice; the notification is
        // still posted.
        if (pushType == 1 && roomKey > 0)
        {
            ChatRoom room = MessengerDatabase.getRoomInfo(roomKey);
            if (room != null)
                alert = room.isAlarmEnabled();
        }

        Bitmap thumbnail = TextUtil.getRoomThumbnail(memberKey, emoticonKey);
        NotificationCompat.Builder builder = NotificationHelper.createBuilder(context, thumbnail, name, message, emoticonType, alert);
        // Constructing the style with the builder attaches it to that builder, so no setStyle call
        // is needed.
        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle(builder);
        bigStyle.bigText(message).setBigContentTitle(name);

        builder.setContentIntent(contentIntent);
        NotificationHelper.addPushActions(context, builder, data, memberKey, String.valueOf(pushType), nID);
        // This tag and id pair is the same pair cancelNotification(String, long) recomputes from
        // the type and room key.
        notificationManager.notify(String.valueOf(pushType), nID, builder.build());

        LogUtils.logDebug("add notification " + message + "!!!" + pushType + "$$$$" + nID);
    }

    /**
     * Sends the BADGE_COUNT_UPDATE broadcast that some launchers listen for. The class name may be
     * null when getLauncherActivityName finds no match.
     */
    public static void updateBadgeCount(int count)
    {
        Intent badgeIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        badgeIntent.putExtra("badge_count_package_name", OMMan.getAppContext().getPackageName());
        badgeIntent.putExtra("badge_count_class_name", NotificationHelper.getLauncherActivityName());
        badgeIntent.putExtra("badge_count", count);
        OMMan.getAppContext().sendBroadcast(badgeIntent);
    }

    /**
     * Adds Read, Reply and Reply-all buttons according to flags in the push data. Nothing is added
     * below API 23, and reply buttons need API 24 for inline input. Each button broadcasts to
     * MyFirebaseNotificationSendReceiver with NotiSend, nID and TAG so the receiver can act and
     * dismiss the matching notification. pushID receives the memberKey passed by
     * showPushNotification.
     */
    private static void addPushActions(Context context, NotificationCompat.Builder builder, Map<String, String> data,
                                       long pushID, String type, int notiID)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return;

        long receiverKey = AppSettings.getMemberKey();
        String pushTypeString = data.get("PushType");
        // Pushes without PushType get no buttons.
        if (Strings.isNullOrEmpty(pushTypeString))
            return;

        // This parse sits outside the try block, so a non-numeric PushType throws
        // NumberFormatException out of this method.
        int pushType = Integer.parseInt(pushTypeString);
        boolean notiRead = false;
        boolean notiReply = false;
        boolean notiReplyAll = false;

        try
        {
            // Boolean.parseBoolean does not throw. Any value other than "true" (case-insensitive)
            // gives false, and a missing key leaves the flag false.
            String notiReadString = data.get("NotiRead");
            if (!Strings.isNullOrEmpty(notiReadString))
                notiRead = Boolean.parseBoolean(notiReadString);

            String notiReplyString = data.get("NotiReply");
            if (!Strings.isNullOrEmpty(notiReplyString))
                notiReply = Boolean.parseBoolean(notiReplyString);

            String notiReplyAllString = data.get("NotiReplyAll");
            if (!Strings.isNullOrEmpty(notiReplyAllString))
                notiReplyAll = Boolean.parseBoolean(notiReplyAllString);
        }
        catch(Exception ex)
        {
            LogUtils.logException(ex);
        }

        if (pushType == 1)
        {
            String roomTypeStr = data.get("RoomType");
            // Only room type 1, or a push without RoomType, gets buttons.
            if(!Strings.isNullOrEmpty(roomTypeStr) && Long.parseLong(roomTypeStr) != 1)
                return;

            String roomKeyString = data.get("RoomKey");
            long roomKey = 0;
            if (!Strings.isNullOrEmpty(roomKeyString))
                roomKey = Long.parseLong(roomKeyString);

            long chatKey = 0;
            String chatKeyString = data.get("ChatKey");
            if (!Strings.isNullOrEmpty(chatKeyString))
                chatKey = Long.parseLong(chatKeyString);

            if (notiRead)
            {
                Intent intentRead = new Intent(context, MyFirebaseNotificationSendReceiver.class);
                NotiSendInfo sendInfo = new NotiSendInfo(pushID, receiverKey, roomKey, chatKey);

                intentRead.setAction("com.pelvomex.officemessenger.solution.ACTION_CHAT_READ");
                // The data URI makes each intent distinct per room and chat. PendingIntent
                // matching compares the data but not the extras, so without it two notifications
                // with the same request code would share one PendingIntent carrying stale extras.
                intentRead.setData(Uri.fromParts("chatread", roomKey + ":" + chatKey, null));
                intentRead.putExtra("NotiSend", sendInfo);
                intentRead.putExtra("nID", notiID);
                intentRead.putExtra("TAG", type);

                // The request code is chatKey modulo 1000, so 45678 gives 678. The Read and Reply
                // intents share this code but differ in action and data, so they stay separate
                // PendingIntents.
                PendingIntent pi = PendingIntent.getBroadcast(context, (int)(chatKey % 1000), intentRead, PendingIntent.FLAG_ONE_SHOT);
                NotificationCompat.Action action = new NotificationCompat.Action.Builder(-1, context.getString(R.string.Chat_Chat_Read), pi).build();
                builder.addAction(action);
            }

            if (notiReply && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                Intent intentReply = new Intent(context, MyFirebaseNotificationSendReceiver.class);
                // The typed reply is delivered under this key, which is the same string as the
                // intent action.
                RemoteInput remoteInput = new RemoteInput.Builder("com.pelvomex.officemessenger.solution.ACTION_CHAT")
                        .setLabel(context.getString(R.string.NotiInfo_Type_Message)).build();
                NotiSendInfo sendInfo = new NotiSendInfo(pushID, receiverKey, roomKey, true);

                intentReply.setAction("com.pelvomex.officemessenger.solution.ACTION_CHAT");
                intentReply.setData(Uri.fromParts("chatreply", roomKey + ":" + chatKey, null));
                intentReply.putExtra("NotiSend", sendInfo);
                intentReply.putExtra("nID", notiID);
                intentReply.putExtra("TAG", type);

                PendingIntent pi = PendingIntent.getBroadcast(context, (int)(chatKey % 1000), intentReply, PendingIntent.FLAG_ONE_SHOT);
                NotificationCompat.Action replyAction = new NotificationCompat.Action.Builder(-1, context.getString(R.string.Message_Receive_Menu_Answer), pi)
                        .addRemoteInput(remoteInput).build();
                builder.addAction(replyAction);
            }

        }
        else if (pushType == 0)
        {
            long messageKey = 0;
            String messageKeyString = data.get("MessageKey");
            String messageType = data.get("MessageType");

            // Message pushes without a MessageKey get no buttons.
            if (!Strings.isNullOrEmpty(messageKeyString))
                messageKey = Long.parseLong(messageKeyString);
            else
                return;

            // Only message types of 0 or less get buttons. A missing type returns too.
            if (Strings.isNullOrEmpty(messageType) || Integer.parseInt(messageType) > 0)
                return;

            if (notiRead)
            {
                Intent intentRead = new Intent(context, MyFirebaseNotificationSendReceiver.class);
                intentRead.setAction("com.pelvomex.officemessenger.solution.ACTION_MESSAGE_READ");
                intentRead.setData(Uri.fromParts("messageread", String.valueOf(messageKey), null));
                intentRead.putExtra("nID", notiID);
                intentRead.putExtra("TAG", type);
                intentRead.putExtra("NotiSend", new NotiSendInfo(pushID, receiverKey, messageKey, false));

                PendingIntent pi = PendingIntent.getBroadcast(context, (int)(messageKey % 1000), intentRead, PendingIntent.FLAG_ONE_SHOT);
                builder.addAction(new NotificationCompat.Action.Builder(-1, context.getString(R.string.Chat_Chat_Read), pi).build());
            }

            if (notiReply && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                Intent intentReply = new Intent(context, MyFirebaseNotificationSendReceiver.class);
                intentReply.setAction("com.pelvomex.officemessenger.solution.ACTION_MESSAGE");
                // The "reply" scheme here and "replyall" below keep the two PendingIntents
                // separate, even though they share the action and the request code.
                intentReply.setData(Uri.fromParts("reply", String.valueOf(messageKey), null));
                intentReply.putExtra("nID", notiID);
                intentReply.putExtra("TAG", type);

                RemoteInput remoteInput = new RemoteInput.Builder("com.pelvomex.officemessenger.solution.ACTION_MESSAGE")
                        .setLabel(context.getString(R.string.Message_Receive_Menu_Answer)).build();

                // "Reply" and "ReplyAll" in NotiSendInfo are what distinguish the two reply
                // buttons in the payload.
                NotiSendInfo sendInfo = new NotiSendInfo(pushID, receiverKey, messageKey, "Reply");
                intentReply.putExtra("NotiSend", sendInfo);

                PendingIntent pi = PendingIntent.getBroadcast(context, (int) (messageKey % 1000), intentReply, PendingIntent.FLAG_ONE_SHOT);
                NotificationCompat.Action replyAction = new NotificationCompat.Action.Builder(-1, context.getString(R.string.Message_Receive_Menu_Answer), pi)
                        .addRemoteInput(remoteInput).build();
                builder.addAction(replyAction);
            }

            if (notiReplyAll && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                Intent intentReplyAll = new Intent(context, MyFirebaseNotificationSendReceiver.class);
                intentReplyAll.setAction("com.pelvomex.officemessenger.solution.ACTION_MESSAGE");
                intentReplyAll.setData(Uri.fromParts("replyall", String.valueOf(messageKey), null));

                NotiSendInfo sendInfo = new NotiSendInfo(pushID, receiverKey, messageKey, "ReplyAll");

                intentReplyAll.putExtra("nID", notiID);
                intentReplyAll.putExtra("TAG", type);
                intentReplyAll.putExtra("NotiSend", sendInfo);

                RemoteInput remoteInput = new RemoteInput.Builder("com.pelvomex.officemessenger.solution.ACTION_MESSAGE")
                        .setLabel(context.getString(R.string.Message_Receive_Menu_Answer)).build();

                PendingIntent pi = PendingIntent.getBroadcast(context, (int) (messageKey % 1000), intentReplyAll, PendingIntent.FLAG_ONE_SHOT);
                NotificationCompat.Action replyAction = new NotificationCompat.Action.Builder(-1, context.getString(R.string.Message_Receive_Menu_AllAnswer), pi)
                        .addRemoteInput(remoteInput).build();
                builder.addAction(replyAction);
            }
        }
    }

    public static void setMessageMuted(boolean muted)
    {
        messageMuted = muted;
    }

    /**
     * Uses "GLOBAL" only when the API level is at least 23, alert is true, the settings allow
     * vibration, and the ringer is normal or vibrate. Otherwise it uses "GENERAL" and clears
     * vibration. Example: with the phone on silent, even an alerting push goes to "GENERAL". As a
     * side effect it wakes the screen if the screen is off.
     */
    public static NotificationCompat.Builder createBuilder(Context context, Bitmap thumbnail, String name, String message, int emoticonType, boolean alert)
    {
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (alert && settings.canVibrate(OMMan.getAppContext())
                && (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL || audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE)))
        {
            builder = new NotificationCompat.Builder(context, "GLOBAL");
        }
        else
        {
            builder = new NotificationCompat.Builder(context, "GENERAL");
            builder.setVibrate(null);
        }

        builder.setDefaults(Notification.DEFAULT_LIGHTS);
        // PRIORITY_MAX governs heads-up display before Android O. From O onward, the channel's
        // HIGH importance applies instead.
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setSound(null);

        builder.setContentTitle(name);
        builder.setContentText(message);
        builder.setTicker(message);
        builder.setAutoCancel(true);

        builder.setSmallIcon(R.mipmap.notification_small);
        builder.setSound(null);
        if (thumbnail != null)
            builder.setLargeIcon(thumbnail);

        // A positive emoticonType is passed to setNumber; 0 leaves the number unset.
        if (emoticonType > 0)
            builder.setNumber(emoticonType);

        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        boolean isScreenOn = AppUtils.isScreenOn();
        if (!isScreenOn)
        {
            // turn on the screen...
            AppUtils.wakeUpScreen();
        }

        return builder;
    }

    /**
     * Cancels only id 2 under the push-type tag. That matches notifications whose key modulo 10000
     * is 2, for example room key 10002.
     */
    public static void cancelNotification(int pushType)
    {
        notificationManager.cancel(String.valueOf(pushType), 2);
    }

    /**
     * Uses the same tag and id arithmetic as showPushNotification. Type "1" with roomKey 20531
     * cancels tag "1", id 531.
     */
    public static void cancelNotification(String type, long roomKey)
    {
        notificationManager.cancel(String.valueOf(type), (int) roomKey % 10000);
    }

    public static void setSettings(NotificationSettings settings)
    {
        NotificationHelper.settings = settings;
    }

    /**
     * Drops the event when notifications are off, chat alerts are off, the room is open on screen,
     * chat is muted, or the stored room has its alarm off. Otherwise it rewrites the content as
     * needed, plays the alert, and asks SocketService to show the notification.
     */
    public static void sendChatNotification(boolean lockscreen, long roomKey, long memberKey, String name, String contents, long emoticonType,
                                            boolean fileExists, long roomType)
    {
        if (!settings.isNotificationsEnabled() || !settings.isChatNotifyEnabled() || NotificationHelper.currentRoomKey == roomKey || chatMuted)
            return;

        // A room not yet in the database (a push for a new room) alerts, as in showPushNotification.
        ChatRoom room = MessengerDatabase.getRoomInfo(roomKey);
        if (room != null && !room.isAlarmEnabled())
            return;

        // Popup type 1 replaces the content with a generic text. Attachments show a generic text in
        // room type 2 and the attachment label elsewhere.
        if (settings.getPopupType() == 1)
            contents = OMMan.getAppContext().getString(R.string.NotiInfo_Chat_New);
        else if (fileExists)
        {
            if(roomType == 2)
                contents = OMMan.getAppContext().getString(R.string.NotiInfo_Chat_New);
            else
                contents = OMMan.getAppContext().getString(R.string.Notification_AttachFile);
        }


        playAlert(lockscreen);

        // On Android N and later with lockscreen true, only the sound or vibration happens here;
        // no service intent is started.
        if (!lockscreen || Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
        {
            Intent intent = new Intent(OMMan.getAppContext(), SocketService.class);
            intent.setAction("Intent_Noti");
            intent.putExtra("MemberKey", memberKey);
            intent.putExtra("Title", name);
            intent.putExtra("Contents", contents);
            intent.putExtra("EmoticonKey", emoticonType);
            // Type 1 marks a chat. EmoticonKey carries the emoticonType argument.
            intent.putExtra("Type", 1);
            intent.putExtra("Key", roomKey);
            intent.putExtra("RoomType", roomType);
            OMMan.getAppContext().startService(intent);
        }
    }

    public static void sendMessageNotification(boolean lockscreen, long memberKey, long messageKey, long messageType, String senderName, String title, boolean fileExists)
    {
        if (!settings.isNotificationsEnabled() || !settings.isMessageNotifyEnabled() || messageMuted)
            return;

        // A custom alarm stored for this message type can turn the alert off. When no alarm is
        // stored, nothing is filtered.
        OrganizationBadge badge = MessengerDatabase.findCustomAlarm(messageType);
        if (badge != null)
        {
            if (!badge.isEnabled())
                return;
        }

        if (settings.getPopupType() == 1)
            title = OMMan.getAppContext().getString(R.string.NotiInfo_Message_New);
        else if (fileExists)
            title = OMMan.getAppContext().getString(R.string.Notification_AttachFile) + title;

        playAlert(lockscreen);

        if (!lockscreen || Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
        {
            Intent intent = new Intent(OMMan.getAppContext(), SocketService.class);
            intent.setAction("Intent_Noti");
            intent.putExtra("MemberKey", memberKey);
            intent.putExtra("Title", senderName);
            intent.putExtra("Contents", title);
            // Type 0 marks a message, with the message key as Key.
            intent.putExtra("Type", 0);
            intent.putExtra("Key", messageKey);
            OMMan.getAppContext().startService(intent);
        }
    }

    /**
     * Notices are filtered only by the global switch, the notice switch and the notice mute flag.
     * The intent carries Type 2 and no title.
     */
    public static void sendNoticeNotification(boolean lockscreen, long noticeKey, String message)
    {
        if (!settings.isNotificationsEnabled() || !settings.isNoticeNotifyEnabled() || noticeMuted)
            return;

        playAlert(lockscreen);

        if (!lockscreen || Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
        {
            Intent intent = new Intent(OMMan.getAppContext(), SocketService.class);
            intent.setAction("Intent_Noti");
            intent.putExtra("MemberKey", 0);
            intent.putExtra("Contents", message);
            intent.putExtra("Type", 2);
            intent.putExtra("Key", noticeKey);
            OMMan.getAppContext().startService(intent);
        }
    }

    /**
     * Read receipts ignore the lockscreen, so the service is always started. Passing false to
     * playAlert lets vibration happen on any API level. The intent carries Type 5 and no Key.
     */
    public static void sendReadReceipt(long memberKey, String name)
    {
        if (!settings.isNotificationsEnabled() || !settings.isMessageReadNotifyEnabled())
            return;

        String message = OMMan.getAppContext().getString(R.string.NotiInfo_Message_Read);
        playAlert(false);

        Intent intent = new Intent(OMMan.getAppContext(), SocketService.class);
        intent.setAction("Intent_Noti");
        intent.putExtra("MemberKey", memberKey);
        intent.putExtra("Title", name);
        intent.putExtra("Contents", message);
        intent.putExtra("Type", 5);
        OMMan.getAppContext().startService(intent);
    }

    /**
     * Returns silently when total-silence Do Not Disturb is active on M and later. Rings the
     * default notification tone when the settings allow, and vibrates for 800 ms when vibration is
     * permitted. Any failure, such as a missing ringtone, is logged instead of thrown.
     */
    public static void playAlert(boolean lockscreen)
    {
        try
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && notificationManager.getCurrentInterruptionFilter() == NotificationManager.INTERRUPTION_FILTER_NONE)
                return;

            if (settings.canRing(OMMan.getAppContext()))
            {
                Uri notificationUri = RingtoneManager.getActualDefaultRingtoneUri(OMMan.getAppContext(), RingtoneManager.TYPE_NOTIFICATION);
                Ringtone tone = RingtoneManager.getRingtone(OMMan.getAppContext(), notificationUri);
                // From Lollipop onward the tone plays with notification usage; older versions use
                // the alarm stream.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
                {
                    tone.setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .build());
                }
                else
                {
                    tone.setStreamType(AudioManager.STREAM_ALARM);
                }
                tone.play();
            }

            // On M and later, a lockscreen alert does not vibrate here. The ringer must be in
            // normal or vibrate mode either way.
            if ((!lockscreen || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) && settings.canVibrate(OMMan.getAppContext())
                    && (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL || audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE))
                vibrator.vibrate(800);

        }
        catch (Exception ex)
        {
            LogUtils.logException(ex);
        }
    }

    /**
     * sendChatNotification drops chat events whose roomKey equals this value.
     */
    public static void setCurrentRoomKey(long roomKey)
    {
        currentRoomKey = roomKey;
    }

    public static void cancelAll()
    {
        // The null check lets this run before init without effect.
        if (notificationManager != null)
            notificationManager.cancelAll();
    }
}
