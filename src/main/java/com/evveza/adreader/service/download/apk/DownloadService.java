/*
 * Runs APK downloads in the background. Callers start it with a url and title, and it keeps one
 * DownloadTask per url, each with its own DownloadNotification. Notification taps and swipes come
 * back as broadcasts to an unexported receiver, which, like the start command, goes through
 * handleAction to add, pause, continue or cancel the matching task. Task callbacks arrive through
 * the shared listener, which updates the notification, shows toasts, and on success hands the file
 * to the package installer. On creation it also rebuilds tasks from a saved list, if one exists.
 */
package com.evveza.adreader.service.download.apk;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import androidx.core.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.evveza.adreader.util.DebugLog;
import com.evveza.adreader.util.CommonUtils;
import com.evveza.adreader.util.DeviceInfo;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DownloadService extends Service {
  /**
   * Live tasks. They are added and removed only through the synchronized helpers and are searched
   * by url in handleAction.
   */
  private List<DownloadTask> tasks;
  private DownloadReceiver receiver;

  private void showToast(String content) {
    try {
      Toast toast = Toast.makeText(this, content, Toast.LENGTH_LONG);
      toast.show();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onCreate() {
    super.onCreate();
    Log.i("test000", "onCreate");
    tasks = new ArrayList<>();
    //注册广播接收器 -- DownloadReceiver，处理通知发出的暂停/继续/取消广播
    receiver = new DownloadReceiver();
    IntentFilter filter = new IntentFilter();
    filter.addAction("com.evveza.adreader.DownloadService.Receiver");
    // The broadcasts come from this app's own notification only.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      registerReceiver(receiver, filter);
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      //新建一个自定义的channelId
      NotificationChannel notificationChannel = new NotificationChannel("com.evveza.adreader.downloadapk1", "com.evveza.adreader.downloadapk", android.app.NotificationManager.IMPORTANCE_DEFAULT);
      //不显示角标
      notificationChannel.setShowBadge(false);
      //不绕过免打扰模式
      notificationChannel.setBypassDnd(false);
      notificationChannel.setSound(Uri.EMPTY, null);
      notificationChannel.enableVibration(false);
      notificationChannel.setVibrationPattern(new long[]{0L});
      NotificationManager notificationManager = null;
      notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
      notificationManager.getNotificationChannels();
      ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).deleteNotificationChannel("com.evveza.adreader.downloadapk1");
      NotificationManager notificationManager2 = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
      notificationManager2.createNotificationChannel(notificationChannel);
    }
    // Runs after the channel is created, because restored tasks that are not paused start at once
    // and post their notification on it.
    restoreSavedTasks();

  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    unregisterReceiver(receiver);
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    DebugLog.logDebugDefault("DownloadService onStartCommand intent:" + intent);
    String url = null;
    String title = null;
    String state = null;
    // A START_STICKY restart may deliver a null intent, in which case only onCreate's restore has
    // run. Only the add state is handled here; other states arrive through the receiver.
    if (intent != null) {
      url = intent.getStringExtra("url");
      title = intent.getStringExtra("title");
      state = intent.getStringExtra("state");
      if ("add".equals(state)) {
       handleAction(url, title, state);
      }
    }
    return START_STICKY;
  }

  private synchronized void  removeTask(DownloadTask task) {
    try {
      tasks.remove(task);
      notifyChanged();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Starts the service only when a saved task list exists, so onCreate can rebuild those tasks. It
   * passes no extras, so onStartCommand does nothing further.
   */
  public static void startPendingService(Activity activity) {
    String context = DeviceInfo.getString(activity, "DownloadApkServiceData", null);
    DebugLog.logDebugDefault("DownloadService context:" + context);
    if (context == null || context.length() <= 0) {
      return;
    }
    Intent intent = new Intent(activity, DownloadService.class);
    try {
      activity.startService(intent);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Entry point for a new download: it sends an add command that onStartCommand forwards to
   * handleAction.
   */
  public static void startDownload(Context context, String url, String title) {
    Intent intent = new Intent(context, DownloadService.class);
    intent.putExtra("url", url);
    intent.putExtra("title", title);
    intent.putExtra("state", "add");
    try {
      context.startService(intent);
    } catch (Exception e) {
      e.printStackTrace();
    }
    DebugLog.logDebugDefault("DownloadService download intent:" + intent);
  }


  /**
   * Shape of one entry in the saved list; its fields supply the arguments for createTask.
   */
  private class DownloadInfo {
    public String url;
    public String title;
    public int progress;
    public boolean paused;
  }

  private void restoreSavedTasks() {
    String str = DeviceInfo.getString(this, "DownloadApkServiceData", null);
    Type type = new TypeToken<List<DownloadInfo>>() {
    }.getType();
    List<DownloadInfo> infos = (List<DownloadInfo>) CommonUtils.parseJson(str, type);
    if (infos == null) return;
    for (DownloadInfo info: infos) {
      createTask(info.url, info.title, info.progress, info.paused);
    }
  }

  /**
   * The url's hashCode serves as the notification id, and DownloadTask names its file the same
   * way, so one url maps to one notification and one file on disk. A paused task only has its flag
   * set, so no download thread starts until it is resumed.
   */
  private void createTask(String url, String title, int progress, boolean paused) {
    DownloadTask task = new DownloadTask(url, title, listener, progress);
    //noinspection ConstantConditions
    task.setNotification(new DownloadNotification(getApplicationContext(),
            url,
            url.hashCode(),
            "com.evveza.adreader.downloadapk1",
            "com.evveza.adreader.downloadapk",
            "com.evveza.adreader.DownloadService.Receiver"));
    addTask(task);
    if (paused == false) {
      task.start2();
    } else {
      task.pause();
    }
  }

  private synchronized void addTask(DownloadTask task) {
    tasks.add(task);
    notifyChanged();
  }

  private synchronized void notifyChanged() {
  }

  /**
   * Synchronized with addTask and removeTask, so the lookup and the following add or update see a
   * consistent list. The first task whose url equals the given one is used. For add, an existing
   * task is resumed instead of duplicated: adding a url already paused at 40% continues from the
   * bytes already saved.
   */
  private synchronized void handleAction(String url, String title, String state) {
    //遍历集合，去匹配 当前点击事件对应的tasks
    DownloadTask task = null;
    for (DownloadTask tmpTask : tasks) {
      if (url.equals(tmpTask.getUrl())) {
        task = tmpTask;
        break;
      }
    }
    //task的url和点击事件中保存的url一致的情况下，更新task状态
    if ("add".equals(state)) {
      if (task != null) {
        task.resume();
      } else {
        createTask(url, title, 0, false);
      }
      showToast(title + "开始下载");
      notifyChanged();
    } else {
      // Broadcasts for a url with no live task are ignored.
      if (task == null) return;
      if ("paused".equals(state)) {
        // The notification is redrawn as paused, using the last reported progress, before the flag
        // is set.
        task.getNotification().updateProgress(this, (NotificationManager) getSystemService(NOTIFICATION_SERVICE), task.getTitle(), task.getProgress(), true);
        task.pause();
      } else if ("continue".equals(state)) {
        task.resume();
        task.getNotification().updateProgress(this, (NotificationManager) getSystemService(NOTIFICATION_SERVICE), task.getTitle(), task.getProgress(), false);
      } else if ("cancel".equals(state)) {
        Log.i("test000", "cancel: " + url);
        task.cancel();
        // A running download stops at its next block and reports onCanceled itself; a paused or
        // failed one is not running, so it is dropped here.
        if (task.isIdle()) {
          listener.onCanceled(task);
        }
      }
    }

  }

  /**
   * Shared by every task. Callbacks from a running download arrive on that task's worker thread,
   * while start2 calls onProgress and onError on the caller's thread.
   */
  private DownloadTask.DownloadListener2 listener = new DownloadTask.DownloadListener2() {
    @Override
    public void onSuccess(DownloadTask task, String filePath) {
      //调用安装方法
      installApk(filePath);
      //下载完通知消失
      task.getNotification().cancel((NotificationManager) getSystemService(NOTIFICATION_SERVICE));
      removeTask(task);
    }

    @Override
    public void onProgress(DownloadTask task, int progress) {
      DownloadNotification notification = task.getNotification();
      notification.updateProgress(DownloadService.this, (NotificationManager) getSystemService(NOTIFICATION_SERVICE), task.getTitle(), progress, false);
      notifyChanged();
    }

    @Override
    public void onError(DownloadTask task) {
      // Reported by start2 when external storage is not mounted; the task is dropped.
      showToast("下载发生错误");
      removeTask(task);
    }

    @Override
    public void onPaused(DownloadTask task, int progress) {
      DownloadNotification notification = task.getNotification();
      notification.updateProgress(DownloadService.this, (NotificationManager) getSystemService(NOTIFICATION_SERVICE), task.getTitle(), progress, true);
      notifyChanged();
    }

    @Override
    public void onFailed(DownloadTask task) {
      // The task stays in the list, because DownloadTask schedules its own retry after 30 seconds.
      showToast("下载失败，请检测网络！");
    }

    @Override
    public void onCanceled(DownloadTask task) {
      removeTask(task);
      task.getNotification().cancel((NotificationManager) getSystemService(NOTIFICATION_SERVICE));
    }
  };

  private class DownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      String state = intent.getStringExtra("state");
      String url = intent.getStringExtra("url");
      String title = intent.getStringExtra("title");
      // Checks the action again even though the filter admits only this one.
      if ("com.evveza.adreader.DownloadService.Receiver".equals(intent.getAction())) {
        handleAction(url, title, state);
      }
    }
  }


  private void installApk(final String filePath) {
    //授权
    grantExecutePermission(filePath);

    // NEW_TASK is needed to start an activity from a Service context.
    Intent intent = new Intent(Intent.ACTION_VIEW).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      //7.0及以上需要通过FileProvider获取Uri
      File file = new File(filePath);
      Uri contentUri = FileProvider.getUriForFile(this, DeviceInfo.getAppId(this) + ".fileprovider", file);//在AndroidManifest中的android:authorities值
      // Lets the installer read the content Uri; without this flag the install screen cannot open
      // the file.
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
    } else {
      // Below Android 7 a plain file Uri is allowed; the chmod above makes the file readable to
      // the installer.
      intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
    }
    this.startActivity(intent);
  }

  /**
   * 将安装包文件权限设为644
   */
  private void grantExecutePermission(String filePath) {

    // The command runs asynchronously, and its exit status and output are not checked, so the
    // install proceeds even if it fails.
    String command = "chmod 644 " + filePath;
    Runtime runtime = Runtime.getRuntime();
    try {
      runtime.exec(command);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }


}
