/*
 * Creates Android notification channels and groups, and posts plain or progress notifications
 * through NotificationManager. An instance holds one channel id and one group id, set by
 * initChannel, which must run before any show call because every notification is built against
 * that channel id. ChannelBuilder collects the channel settings and turns them into a
 * NotificationChannel; createChannel uses a supplied builder or a default one. Each show call
 * rebuilds the notification from scratch and posts it under the given id, so posting again with
 * the same id replaces the earlier notification.
 */
package com.evveza.adreader.service.ad.partner.ChuangShen;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import androidx.core.app.NotificationCompat;
import android.text.TextUtils;

public class NotificationUtils {
    private int notificationId;
    private NotificationManager notificationManager;
    private Notification notification;
    private Context context;
    /**
     * Replaced by every buildNotification call. showProgressNotification adjusts it between the
     * build and the post.
     */
    private NotificationCompat.Builder builder;
    private NotificationChannel channel;
    private String channelId;
    private String groupId;
    /**
     * Null unless passed to the constructor. createChannel fills it with defaults, and each call
     * overwrites its group and channel id.
     */
    private NotificationUtils.ChannelBuilder channelBuilder;

    /**
     * Mutable settings for one NotificationChannel. Setters return the builder for chaining, and
     * build makes a new channel object on every call.
     */
    public static class ChannelBuilder {
        private String channelName;
        private String group;
        private String channelId;
        private String description;
        private int importance;
        private Uri sound;
        private boolean vibrationEnabled;
        private boolean bypassDnd = false;
        private int lockscreenVisibility;
        private boolean showBadge;
        private boolean soundEnabled;
        private boolean lightsEnabled;
        private long[] vibrationPattern;
        private int lightColor;

        /**
         * Starts with vibration, sound and lights on, the badge hidden, public lock-screen
         * visibility and a light colour of -1, which build treats as unset. The importance
         * argument replaces the IMPORTANCE_DEFAULT assigned just before it.
         */
        public ChannelBuilder(String group, String channelId, String channelName, int importance) {
            this.vibrationEnabled = true;
            this.lockscreenVisibility = NotificationCompat.VISIBILITY_PUBLIC;
            this.showBadge = false;
            this.soundEnabled = true;
            this.lightsEnabled = true;
            this.lightColor = -1;
            this.importance = NotificationManager.IMPORTANCE_DEFAULT;
            this.group = group;
            this.channelId = channelId;
            this.importance = importance;
            this.channelName = channelName;
        }

        /**
         * 设置分组
         */
        public NotificationUtils.ChannelBuilder setGroup(String group) {
            this.group = group;
            return this;
        }

        /**
         * 设置通道id
         */
        public NotificationUtils.ChannelBuilder setChannelId(String channelId) {
            this.channelId = channelId;
            return this;
        }

        /**
         * 通道名称
         */
        public NotificationUtils.ChannelBuilder setChannelName(String channelName) {
            this.channelName = channelName;
            return this;
        }

        /**
         * 是否振动
         */
        public NotificationUtils.ChannelBuilder setVibrationEnabled(boolean vibrationEnabled) {
            this.vibrationEnabled = vibrationEnabled;
            return this;
        }

        /**
         * 设置是否角标
         */
        public NotificationUtils.ChannelBuilder setShowBadge(boolean showBadge) {
            this.showBadge = showBadge;
            return this;
        }

        /**
         * 设置是否绕过免打扰
         */
        public NotificationUtils.ChannelBuilder setBypassDnd(boolean bypassDnd) {
            this.bypassDnd = bypassDnd;
            return this;
        }

        /**
         * 设置是否 在锁屏上显示
         */
        public NotificationUtils.ChannelBuilder setLockscreenVisibility(int lockscreenVisibility) {
            this.lockscreenVisibility = lockscreenVisibility;
            return this;
        }

        /**
         * 是否支持声音
         */
        public NotificationUtils.ChannelBuilder setSoundEnabled(boolean soundEnabled) {
            this.soundEnabled = soundEnabled;
            return this;
        }

        /**
         * 设置提示音
         */
        public NotificationUtils.ChannelBuilder setSound(Uri sound) {
            this.sound = sound;
            return this;
        }

        /**
         * 是否需要指示灯
         */
        public NotificationUtils.ChannelBuilder setLightsEnabled(boolean lightsEnabled) {
            this.lightsEnabled = lightsEnabled;
            return this;
        }

        /**
         * 设置震动模式
         */
        public NotificationUtils.ChannelBuilder setVibrationPattern(long[] vibrationPattern) {
            this.vibrationPattern = vibrationPattern;
            return this;
        }

        /**
         * 设置指示灯颜色
         */
        public NotificationUtils.ChannelBuilder setLightColor(int lightColor) {
            this.lightColor = lightColor;
            return this;
        }

        /**
         * NotificationChannel exists only from API 26, so this may be called only on such devices.
         * An empty group leaves the channel ungrouped.
         */
        public NotificationChannel build() {
            // 先创建通道
            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, this.importance);
            mChannel.setShowBadge(this.showBadge);
            mChannel.setBypassDnd(this.bypassDnd);
            mChannel.setLockscreenVisibility(this.lockscreenVisibility);
            if (!TextUtils.isEmpty(description))
                mChannel.setDescription(description);
            // 再绑定分组
            if (!TextUtils.isEmpty(group))
                mChannel.setGroup(group);
            if (!TextUtils.isEmpty(description))
                mChannel.setDescription(description);
            // With sound on but no Uri, the channel keeps the system default sound. With sound
            // off, Uri.EMPTY and null attributes are set so the channel plays nothing.
            if (this.soundEnabled) {
                if (this.sound != null) {
                    AudioAttributes.Builder attributes = new AudioAttributes.Builder();
                    mChannel.setSound(this.sound, attributes.build());
                }
            } else {
                mChannel.setSound(Uri.EMPTY, null);
            }
            mChannel.enableLights(this.lightsEnabled);
            // A light colour of -1 means no colour was chosen, so setLightColor is skipped and the
            // system colour stays.
            if (this.lightsEnabled && this.lightColor != -1) {
                mChannel.setLightColor(this.lightColor);
            }
            // A vibration pattern is applied only while vibration is enabled; with no pattern, the
            // system default pattern is used.
            if (this.vibrationEnabled) {
                mChannel.enableVibration(true);
                if (this.vibrationPattern != null) {
                    mChannel.setVibrationPattern(this.vibrationPattern);
                }
            } else {
                mChannel.enableVibration(false);
            }
            return mChannel;
        }
    }


    /**
     * Creates the instance with no channel settings, so createChannel will build the default ones.
     */
    public NotificationUtils(Context context) {
        this(context, null);
    }

    /**
     * Fetches the NotificationManager once. channelBuilder may be null, in which case
     * createChannel makes a default one.
     */
    public NotificationUtils(Context context, NotificationUtils.ChannelBuilder channelBuilder) {
        this.context = context;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.channelBuilder = channelBuilder;
    }


    /**
     * Stores the ids on every API level so buildNotification can use them. The group and channel
     * are created only on API 26 or higher, the group first because the channel refers to it by
     * groupId.
     */
    public void initChannel(String channelId, String channelName,
                            String groupId, String groupName) {
        this.channelId = channelId;
        this.groupId = groupId;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.createChannelGroup(groupId, groupName);
            this.createChannel(groupId, channelId, channelName);
        }
    }

    /**
     * 创建分组
     */
    public void createChannelGroup(String groupId, String groupName) {
        // Unlike initChannel, this does not check the API level, so a direct caller must ensure
        // API 26 or higher.
        NotificationChannelGroup group = new NotificationChannelGroup(groupId, groupName);
        this.groupId = groupId;
        this.notificationManager.createNotificationChannelGroup(group);
    }

    /**
     * 创建 普通通道
     */
    private void createChannel(String groupId, String channelId, String channelName) {
        // The defaults are default importance, no Do Not Disturb bypass, no badge, no custom
        // sound, public on the lock screen, a green light and no vibration pattern.
        if (this.channelBuilder == null) {
            channelBuilder = new ChannelBuilder(groupId, channelId, channelName,
                    NotificationManager.IMPORTANCE_DEFAULT)
                    .setBypassDnd(false)
                    .setGroup(groupId)
                    .setShowBadge(false)
                    .setSound((Uri) null)
                    .setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setLightColor(Color.GREEN)
                    .setVibrationPattern((long[]) null);
        }
        // Group and channel id are written into the builder even when it was supplied, so the ids
        // passed to initChannel always override those in a caller's builder.
        this.channelBuilder.setGroup(groupId)
                .setChannelId(channelId);
        this.channel = this.channelBuilder.build();
        this.notificationManager.createNotificationChannel(this.channel);
    }

    /**
     * 显示 普通通知
     *
     * @param notificationId 通知id
     * @param ticker         启动新界面说明 标头
     * @param subText        设置短文本（根据手机设备 置于距离内容最近的位置）
     * @param title          设置 标题
     * @param text           设置 内容
     * @param smallIcon      设置 小图标
     * @param largeIcon      设置 大图标
     * @param vibrate        是否显示震动
     * @param sound          是否显示声音
     * @param lights         是否显示闪红灯
     * @param priority       通知优先级，可以为 integer :
     *                       <ul>
     *                       <li>{@link NotificationCompat#PRIORITY_MAX}</li>
     *                       <li>{@link NotificationCompat#PRIORITY_HIGH}</li>
     *                       <li>{@link NotificationCompat#PRIORITY_DEFAULT}</li>
     *                       <li>{@link NotificationCompat#PRIORITY_LOW}</li>
     *                       <li>{@link NotificationCompat#PRIORITY_MIN}</li>
     *                       </ul>
     * @param intent         随着通知的点击事件需要启动的 Activity
     */
    public void showNotification(int notificationId, PendingIntent intent, int largeIcon,
                                 int smallIcon,
                                 String ticker, String subText, String title,
                                 String text, int priority, boolean sound, boolean vibrate,
                                 boolean lights) {
        // Builds the notification with the given flags and posts it under notificationId.
        this.buildNotification(intent, largeIcon, smallIcon, ticker, subText, title, text, priority,
                sound, vibrate, lights);
        this.postNotification(notificationId);
    }

    /**
     * 显示进度通知
     *
     * @param notificationId 唯一通知id
     * @param ticker         启动新界面说明 标头
     * @param subText        设置短文本（根据手机设备 置于距离内容最近的位置）
     * @param title          设置 标题
     * @param text           设置 内容
     * @param smallIcon      设置 小图标
     * @param max            设置 最大进度
     * @param progress       设置 当前进度
     * @param intent         随着通知的点击事件需要启动的 Activity
     */
    public void showProgressNotification(int notificationId, PendingIntent intent,
                                         int largeIcon, int smallIcon
            , String ticker, String subText, String title, String text, int max, int progress) {
        this.buildNotification(intent, largeIcon, smallIcon, ticker, subText, title, text,
                NotificationCompat.PRIORITY_HIGH, false, true, false);
        // Repeated progress updates for the same id sound or vibrate only the first time, not on
        // every step.
        this.builder.setOnlyAlertOnce(true);
        // Reaching max removes the bar by passing 0 and 0 rather than showing a full bar, so 100
        // of 100 shows none. 40 of 100 shows a bar 40 percent full.
        if (progress >= max) {
            this.builder.setProgress(0, 0, false);
        } else {
            this.builder.setProgress(max, progress, false);
        }
        this.postNotification(notificationId);
    }


    /**
     * Cancel a notification that was created.
     *
     * @param notificationId : your notification id.
     */
    public void cancelNotification(int notificationId) {
        this.notificationManager.cancel(notificationId);
    }

    /**
     * Build a notification.
     *
     * @param intent         下一步的intent
     * @param smallIcon      设置 小图标
     * @param ticker         启动新界面说明 标头
     * @param title          设置 标题
     * @param text           设置 内容
     * @param sound          是否显示声音
     * @param vibrate        是否显示震动
     * @param lights         是否显示闪红灯
     * @param priority       通知优先级，
     */
    private void buildNotification(PendingIntent intent, int largeIcon,
                                   int smallIcon,
                                   String ticker, String subText, String title,
                                   String text, int priority, boolean sound, boolean vibrate,
                                   boolean lights) {
        // this.channelId is still null unless initChannel ran first, and the builder is always
        // tied to it.
        this.builder = new NotificationCompat.Builder(context, this.channelId);
        this.builder.setTicker(ticker);
        this.builder.setSubText(subText);
        this.builder.setContentTitle(title);
        this.builder.setContentText(text);
        this.builder.setSmallIcon(smallIcon);
        this.builder.setGroup(groupId);
        this.builder.setChannelId(this.channelId);
        // -1 means no large icon; any other value is decoded as a drawable resource id.
        if (largeIcon != -1) {
            this.builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon));
        }

        this.builder.setContentIntent(intent);
        // Tapping the notification both fires the intent and dismisses it.
        this.builder.setAutoCancel(true);
        this.builder.setWhen(System.currentTimeMillis());
        this.builder.setPriority(priority);
        // Bits 1, 2 and 4 are the values of Notification.DEFAULT_SOUND, DEFAULT_VIBRATE and
        // DEFAULT_LIGHTS, so sound plus lights gives 5. On API 26 and above, the channel's own
        // settings take precedence over these defaults.
        int defaults = 0;
        if (sound)
            defaults = defaults | 1;
        if (vibrate)
            defaults |= 2;
        if (lights)
            defaults |= 4;
        this.builder.setDefaults(defaults);
    }

    private void postNotification(int notificationId) {
        // Keeps the id and notification of the latest post on the instance before handing them to
        // the manager.
        this.notificationId = notificationId;
        this.notification = this.builder.build();
        this.notificationManager.notify(this.notificationId, this.notification);
    }
}
