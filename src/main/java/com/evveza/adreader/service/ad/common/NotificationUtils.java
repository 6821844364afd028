/*
 * Wraps NotificationManager to create a channel group and channel, then build and post
 * notifications on that channel. initChannel must run first, because it stores the channel and
 * group ids that buildNotification reads; on Android O and later it also registers the group and a
 * channel built from a ChannelConfig. showProgressNotification builds into the shared builder and
 * then posts it through postNotification under the caller's id.
 */
package com.evveza.adreader.service.ad.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.DrawableRes;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

public class NotificationUtils {

    /**
     * Settings for one notification channel; each setter returns this so calls can be chained, and
     * buildChannel turns the settings into a NotificationChannel.
     */
    public static class ChannelConfig {
        private String group;
        private String channelId;
        private String channelName;
        private boolean bypassDnd = false;
        private boolean soundEnabled = true;
        private boolean vibrationEnabled = true;
        private boolean lightsEnabled = true;
        /**
         * -1 is the value for no custom color; buildChannel leaves the light color unset while it
         * holds.
         */
        private int lightColor = -1;
        private int lockscreenVisibility = Notification.VISIBILITY_PUBLIC;
        private Uri sound;
        private boolean showBadge = false;
        private String description;
        private long[] vibrationPattern;
        /**
         * 3 is NotificationManager.IMPORTANCE_DEFAULT.
         */
        private int importance = 3;

        public ChannelConfig(String group, String channelId, String channelName, int importance) {
            this.group = group;
            this.channelId = channelId;
            this.importance = importance;
            this.channelName = channelName;
        }

        @RequiresApi(api = Build.VERSION_CODES.O)
        public NotificationChannel buildChannel() {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            channel.setShowBadge(showBadge);
            channel.setBypassDnd(bypassDnd);
            channel.setLockscreenVisibility(lockscreenVisibility);

            if (!TextUtils.isEmpty(description)) {
                channel.setDescription(description);
            }

            if (!TextUtils.isEmpty(group)) {
                channel.setGroup(group);
            }
            if (!TextUtils.isEmpty(description)) {
                channel.setDescription(description);
            }

            // With sound disabled, an empty Uri and null attributes silence the channel; with
            // sound enabled but no Uri set, the channel keeps the system default sound.
            if (!soundEnabled) {
                channel.setSound(Uri.EMPTY, null);
            } else {
                if (sound != null) {
                    AudioAttributes.Builder builder = new AudioAttributes.Builder();
                    channel.setSound(sound, builder.build());
                }
            }
            channel.enableLights(lightsEnabled);
            // A color is applied only when lights are on and a color other than -1 was set.
            if (lightsEnabled && lightColor != -1) {
                channel.setLightColor(lightColor);
            }
            if (vibrationEnabled) {
                channel.enableVibration(true);
                // A null pattern leaves the system vibration pattern in place.
                if (vibrationPattern != null) {
                    channel.setVibrationPattern(vibrationPattern);
                }
            } else {
                channel.enableVibration(false);
            }

            return channel;
        }


        public ChannelConfig setBypassDnd(boolean bypassDnd) {
            this.bypassDnd = bypassDnd;
            return this;
        }

        public ChannelConfig setGroup(String group) {
            this.group = group;
            return this;
        }

        public ChannelConfig setChannelId(String channelId) {
            this.channelId = channelId;
            return this;
        }

        public ChannelConfig setChannelName(String channelName) {
            this.channelName = channelName;
            return this;
        }

        public ChannelConfig setLightsEnabled(boolean lightsEnabled) {
            this.lightsEnabled = lightsEnabled;
            return this;
        }

        public ChannelConfig setSoundEnabled(boolean soundEnabled) {
            this.soundEnabled = soundEnabled;
            return this;
        }

        public ChannelConfig setVibrationEnabled(boolean vibrationEnabled) {
            this.vibrationEnabled = vibrationEnabled;
            return this;
        }

        public ChannelConfig setLightColor(int lightColor) {
            this.lightColor = lightColor;
            return this;
        }

        public ChannelConfig setShowBadge(boolean showBadge) {
            this.showBadge = showBadge;
            return this;
        }

        public ChannelConfig setSound(Uri sound) {
            this.sound = sound;
            return this;
        }

        public ChannelConfig setVibrationPattern(long[] vibrationPattern) {
            this.vibrationPattern = vibrationPattern;
            return this;
        }

        public ChannelConfig setLockscreenVisibility(int lockscreenVisibility) {
            this.lockscreenVisibility = lockscreenVisibility;
            return this;
        }
    }

    private NotificationManager notificationManager;
    /**
     * Set by buildNotification and read by postNotification, so a notification must be built
     * before it is posted.
     */
    private NotificationCompat.Builder builder;
    private Notification notification;
    private int notificationId;
    private ChannelConfig channelConfig;
    private NotificationChannel channel;
    private String channelId;
    private String groupId;
    private Context context;

    public NotificationUtils(Context context) {
        this(context, null);
    }

    /**
     * A null config here makes createChannel build a default one the first time a channel is
     * created.
     */
    public NotificationUtils(Context context, ChannelConfig channelConfig) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.channelConfig = channelConfig;
    }


    /**
     * largeIconRes of -1 skips the large icon. The three flags are ORed into the builder defaults:
     * isVir adds the default sound, isVirb vibration and isVird lights. For example, false, true,
     * false gives defaults equal to DEFAULT_VIBRATE alone.
     */
    private void buildNotification(PendingIntent pendingIntent, @DrawableRes int largeIconRes, @DrawableRes int smallIcon, String tickerText, String subText, String contentTitle, String content, int prioroty, boolean isVir, boolean isVirb, boolean isVird) {
        builder = new NotificationCompat.Builder(context, channelId);
        builder.setTicker(tickerText);
        builder.setSubText(subText);
        builder.setContentTitle(contentTitle);
        builder.setContentText(content);
        builder.setSmallIcon(smallIcon);
        builder.setGroup(groupId);
        builder.setChannelId(channelId);

        if (largeIconRes != -1) {
            Bitmap scaleBitmap = BitmapFactory.decodeResource(context.getResources(), largeIconRes);
            builder.setLargeIcon(scaleBitmap);
        }
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);
        builder.setWhen(System.currentTimeMillis());
        builder.setPriority(prioroty);
        int defaults = 0;
        if (isVir) {
            defaults |= Notification.DEFAULT_SOUND;
        }

        if (isVirb) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }

        if (isVird) {
            defaults |= Notification.DEFAULT_LIGHTS;

        }
        builder.setDefaults(defaults);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createChannel(String channelGroup, String channelId, String channelName) {
        // With no config, the default uses importance 3, a green light, no badge, public
        // lockscreen visibility and no custom sound or vibration pattern, and it is kept for later
        // calls.
        if (channelConfig == null) {
            ChannelConfig channelConfig = new ChannelConfig(channelGroup, channelId, channelName, 3);
            channelConfig.setBypassDnd(false);
            channelConfig.setGroup(channelGroup);
            channelConfig.setShowBadge(false);
            channelConfig.setSound(null);
            channelConfig.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channelConfig.setLightColor(Color.GREEN);
            channelConfig.setVibrationPattern(null);
            this.channelConfig = channelConfig;
        }
        // Group and channel id always come from the arguments, even for a config passed to the
        // constructor, but a supplied config keeps its own channel name.
        channelConfig.setGroup(channelGroup);
        channelConfig.setChannelId(channelId);
        channel = channelConfig.buildChannel();
        notificationManager.createNotificationChannel(channel);
    }


    private void postNotification(int id) {
        notificationId = id;
        notification = builder.build();
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Removes the notification with this id; it works without any channel set up.
     */
    public void cancelNotification(int id) {
        notificationManager.cancel(id);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public void createChannelGroup(String channelGroup, String channelGroupName) {
        NotificationChannelGroup group = new NotificationChannelGroup(channelGroup, channelGroupName);
        groupId = channelGroup;
        notificationManager.createNotificationChannelGroup(group);
    }

    /**
     * Ids are stored on every Android version so the builder has them, but the group and channel
     * are only registered on O and later, where the system APIs exist.
     */
    public void initChannel(String channelId, String channelName, String channelGroup, String channelGroupName) {
        this.channelId = channelId;
        this.groupId = channelGroup;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannelGroup(channelGroup, channelGroupName);
            createChannel(channelGroup, channelId, channelName);
        }
    }

    public void showProgressNotification(int notificationId, PendingIntent pendingIntent, @DrawableRes int largeIconRes, @DrawableRes int smallIcon,
                                         String tickerText, String subText, String contentTitle, String contentText, int max, int progress) {
        buildNotification(pendingIntent,largeIconRes,smallIcon,tickerText,subText,
                contentTitle,contentText, NotificationCompat.PRIORITY_HIGH,
                false,
                true,
                false);
        // Alerting only once lets repeated calls with the same notification id update the progress
        // without sounding or vibrating again.
        builder.setOnlyAlertOnce(true);
        // Progress at or past max removes the bar; for example, max 100 with progress 100 calls
        // setProgress(0, 0, false), while progress 40 shows 40 of 100.
        if (progress >= max) {
            builder.setProgress(0, 0, false);
        } else {
            builder.setProgress(max,progress,false);
        }
        postNotification(notificationId);
    }
}
