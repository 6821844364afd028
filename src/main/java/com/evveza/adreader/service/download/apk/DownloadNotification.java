/*
 * Builds and reposts one progress notification for a single download, identified by the id passed
 * in. The constructor clears any notification left under that id, prepares the builder and
 * attaches a delete intent that broadcasts a cancel request. Each updateProgress call then changes
 * the title, large icon and the state extra of the tap intent, and reposts the notification.
 * Tapping or swiping it sends a broadcast with the given action and the url, which the download
 * service matches to its task.
 */
package com.evveza.adreader.service.download.apk;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import androidx.core.app.NotificationCompat;

import com.evveza.adreaderwp.R;

public class DownloadNotification {
	private NotificationCompat.Builder builder;
	private int notificationId;
	private Intent intent;
	/**
	 * Set only once the builder exists; while it is false, updateProgress does nothing.
	 */
	private boolean ready = false;

	public DownloadNotification(Context context, String url, int notificationId, String CHANNEL_ID, String CHANNEL_NAME, String filter) {
		this.notificationId = notificationId;

		// Clears a leftover notification posted under the same id, such as one from an earlier
		// task for the same url.
		cancel((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
		if (initBuilder(context, CHANNEL_ID, CHANNEL_NAME) == false) return;
		ready = true;

		intent = new Intent(filter);
		intent.putExtra("url", url);

		Intent cacelIntent = new Intent(filter);
		cacelIntent.putExtra("url", url);
		cacelIntent.putExtra("state", "cancel");
		// Request code notificationId + 80 keeps this PendingIntent distinct from the tap intent,
		// which uses notificationId. With equal codes, FLAG_UPDATE_CURRENT would make the two
		// share one intent and its extras.
		PendingIntent pendingCancelIntent = PendingIntent.getBroadcast(context, this.notificationId + 80, cacelIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		builder.setDeleteIntent(pendingCancelIntent);
	}

	private boolean initBuilder(Context context, String CHANNEL_ID, String CHANNEL_NAME) {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				builder = new NotificationCompat.Builder(context, CHANNEL_ID);
			} else {
				builder = new NotificationCompat.Builder(context);
			}
			builder.setSmallIcon(R.mipmap.logo_300);
			//不设为常驻通知
			builder.setOngoing(false);
			builder.setDefaults(0);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	public void updateProgress(Context context, NotificationManager manager, String title, int progress, boolean isPause) {
		if (ready == false) return;

		int MAX_PROGRESS = 100; //最大进度
		// Clamped to 0..100, so 130 becomes 100 and shows as complete, and -3 becomes 0.
		if (progress > MAX_PROGRESS) {
			progress = MAX_PROGRESS;
		}
		if (progress < 0) {
			progress = 0;
		}
		try {
			String downTitle;
			// The state extra names what a tap should do next: while downloading it asks to pause,
			// and while paused it asks to continue. The service has no branch for complete, so
			// tapping a finished notification changes nothing.
			if (isPause == false) {
				if (progress == MAX_PROGRESS) {
					downTitle = title + "下载完成";
					builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.apk_download_remoteviews_complete_blue));
					intent.putExtra("state", "complete");
				} else {
					downTitle = title + "下载中...";
					builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.apk_download_remoteviews_pause_blue));
					intent.putExtra("state", "paused");
				}
			} else {
				downTitle = title + "下载暂停";
				builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.apk_download_remoteviews_start_blue));
				intent.putExtra("state", "continue");
			}
			builder.setContentTitle(downTitle)
					.setContentText("已下载" + progress + "%");

			// FLAG_UPDATE_CURRENT rewrites the extras of the existing PendingIntent for this
			// request code, so a tap always carries the state set just above.
			PendingIntent mainIntent = PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			builder.setContentIntent(mainIntent);
			//第一个参数为最大值，第二个为当前进度，第三个表示进度显示的确定性/不确定性
			builder.setProgress(MAX_PROGRESS, progress, false);
			manager.notify(notificationId, builder.build());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	//取消该下载通知
	public void cancel(NotificationManager manager) {
		try {
			manager.cancel(notificationId);
		} catch (Exception e) { e.printStackTrace();}
	}
}
