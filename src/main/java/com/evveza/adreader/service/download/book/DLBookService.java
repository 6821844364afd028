/*
 * Bound Android service that downloads book chapters one task at a time on a single background
 * thread; clients drive it through the binder's DownloadApi and hear back through registered
 * listeners. A start request becomes a DLBookTask that is saved in DLBookEngine, appended to
 * mRunningTasks and run once no other task is running. The worker fetches the chapter list, then
 * batch archives from the current chapter on, passing over chapters already on the device.
 * Progress and responses reach listeners as posts to the main thread, filtered by book id. When a
 * task ends it leaves the queue, and a placeholder task posted to the main thread starts the next
 * one. Pause and delete work through the shared mPaused flag and the task status, which
 * ServiceChapterCallback reads between chapters.
 */
package com.evveza.adreader.service.download.book;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.evveza.adreader.bean.chapter.DLChapterResult;
import com.evveza.adreader.model.DLBookTask;
import com.evveza.adreader.service.api.ChapterApi;
import com.evveza.adreader.util.DebugLog;
import com.evveza.adreader.util.ReaderUtils;

import app.landevex.BookCoverCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DLBookService extends Service {
    /**
     * A CopyOnWriteArrayList, created in onCreate, so the worker thread can iterate it while the
     * main thread adds or removes entries.
     */
    private List<ListenerEntry> mListeners;
    /**
     * One thread, so downloads never overlap; mTaskRunning keeps a second task from even being
     * submitted.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * Queue of waiting and running tasks; its head is the one executed, and both the main thread
     * and the worker change it.
     */
    private final List<DLBookTask> mRunningTasks = Collections.synchronizedList(new ArrayList<>());
    private Handler mHandler;
    /**
     * True from submitting the head task until its runnable finishes.
     */
    private boolean mTaskRunning = false;
    /**
     * Set by pause and delete requests, read and cleared by the chapter callback on the worker
     * thread.
     */
    volatile boolean mPaused = false;
    private DLBookEngine mEngine = null;

    private void enqueueTask(DLBookTask task) {
        // Book id 0 marks the placeholder posted after each task ends: it is neither saved nor
        // queued and only starts the queue head.
        if (task.getBookId() != 0) {
            mEngine.saveTask(task);
            mRunningTasks.add(task);
        }

        if (mRunningTasks.size() > 0 && !mTaskRunning) {
            mTaskRunning = true;
            DebugLog.logDebugDefault("executeTask book id: " + mRunningTasks.get(0).getBookId());
            executeTask(mRunningTasks.get(0));
        }
    }

    // 1: already fully downloaded, 2: known task, 3: new task
    private int checkTaskState(DLBookTask task) {
        for (DLBookTask item : mEngine.getTasks()) {
            DebugLog.logDebugDefault("newTask book id: " + task.getBookId());
            // Example: stored status 5 with latest id 1050 against a request for latest 1050 gives
            // 1, so the request is dropped.
            if (item.getBookId() == task.getBookId()) {
                if (item.getStatus() == 5 &&
                        item.getLatestChapterId() >= task.getLatestChapterId()) {
                    return 1;
                } else {
                    return 2;
                }
            }
        }
        return 3;
    }

    private void executeTask(final DLBookTask task) {
        ReaderUtils.logInfo("DLBookService", "executeTask: start=" + task.getBookName());

        final Runnable runnable = () -> {
            // A current chapter id of 0 means nothing was fetched yet, so the download starts at
            // the book's first chapter; it is set before the running task's progress is shown.
            int currentId = task.getCurrentChapterId();
            if (currentId == 0) {
                // Chapter ids run from bookId + 1 to bookId + chapterCount; book 1000 with 50
                // chapters spans 1001 to 1050.
                currentId = task.getBookId() + 1;
                task.setCurrentChapterId(currentId);
            }
            task.setStatus(2);
            // Saved only while still queued, so a task that deleteTask already dropped is not
            // inserted into the engine again.
            if (mRunningTasks.contains(task)) {
                mEngine.saveTask(task);
            }

            // The chapter list is fetched first: archive entries are matched against it.
            try {
                ChapterApi.instance().downloadChapterList(DLBookService.this, task.getBookId(), false, false);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The latest id is recomputed from the chapter count, overriding any stored value.
            task.setLatestChapterId(task.getBookId() + task.getChapterCount());

            // Remaining span, used only for the save interval in notifyProgress; current 1001 and
            // latest 1050 give 49.
            int chapterCount = task.getLatestChapterId() - currentId;
            int resultCode = 0;

            ReaderUtils.logInfo("DLBookService", "executeTask: getLatestChapterId=" + task.getLatestChapterId());
            while (currentId <= task.getLatestChapterId()) {
                // A chapter already on the device is passed over with a progress report and no
                // fetch.
                if (!needsDownload(task.getBookId(), currentId)) {
                    task.setCurrentChapterId(currentId);
                    notifyProgress(task, chapterCount);
                    currentId++;
                    continue;
                }
                // No connection ends the loop with -1, which maps to status 4 below.
                if (!com.blankj.utilcode.util.NetworkUtils.isConnected()) {
                    resultCode = -1;
                    break;
                }
                DLChapterResult result = ChapterApi.instance().downloadBatchChapterGZip(DLBookService.this,
                        task.getBookId(), task.getBookName(), currentId,
                        false, new ServiceChapterCallback(DLBookService.this, task, chapterCount));
                // On failure the load result picks the final status; on success, remains tells
                // whether another batch follows.
                if (result.code != 1) {
                    resultCode = result.loadResult;
                    break;
                }

                resultCode = result.loadResult;
                if (result.remains <= 0) {
                    break;
                }
                // The callback advances the current chapter id as chapters are saved, so the next
                // batch starts one past the last recorded chapter.
                currentId = task.getCurrentChapterId() + 1;
            }

            // map the load result to the task status
            if (resultCode == 0) {
                task.setStatus(5);
            } else if (resultCode == 1) {
                task.setStatus(5);
            } else if (resultCode == 2) {
                task.setStatus(3);
            } else if (resultCode == 4) {
                task.setStatus(6);
            } else {
                task.setStatus(4);
            }

            // Status is no longer 2 here, so listeners always hear this final report.
            notifyProgress(task, chapterCount);
            if (task.getStatus() == 6) {
                mEngine.deleteTask(task.getBookId());
            } else if (mRunningTasks.contains(task)) {
                mEngine.saveTask(task);
            }

            mRunningTasks.remove(task);
            // A pause asked for too late to reach this task must not stop the next one.
            mPaused = false;
            mTaskRunning = false;
            // Posting the placeholder lets enqueueTask start the next queued task on the main
            // thread.
            scheduleTask(new DLBookTask());
        };
        mExecutor.execute(runnable);
    }

    private void scheduleTask(DLBookTask task) {
        // Runs enqueueTask on the main thread, where the binder calls also run it.
        mHandler.post(() -> enqueueTask(task));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new DownloadBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler(getMainLooper());
        mEngine = new DLBookEngine(this);

        ReaderUtils.logInfo("DLBookService", "onCreate: mDownloadTaskList=" + mEngine.getTasks());
        // No worker runs after the service is created, so every unfinished stored task is marked 3
        // and waits for a start request.
        for (DLBookTask task : mEngine.getTasks()) {
            if (task.getStatus() != 5) {
                task.setStatus(3);
                mEngine.saveTask(task);
            }
        }

        mListeners = new CopyOnWriteArrayList<>();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unfinished tasks are saved as 3 so they show as resumable next time.
        for (DLBookTask task : mEngine.getTasks()) {
            if (task.getStatus() != 5) {
                task.setStatus(3);
                mEngine.saveTask(task);
            }
        }
        mListeners.clear();
        // Clears the engine's own list, since getTasks returns it directly.
        mEngine.getTasks().clear();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    private void handleNewTask(DLBookTask task) {
        int state = checkTaskState(task);
        // Only a finished task already up to date is ignored; known and new tasks both go through
        // enqueueTask, whose saveTask updates or inserts.
        if (state == 1) {
            return ;
        }
        enqueueTask(task);
    }

    protected boolean needsDownload(int bookId, int chapterId) {
        // True when BookCoverCache does not report the chapter as present.
        return !BookCoverCache.checkChapter(DLBookService.this, bookId, chapterId);
    }

    void notifyProgress(DLBookTask task, int chapterCount) {
        // Interval is chapterCount / 100 but at least 10: 2500 gives 25, 400 gives 10. Saves fall
        // on chapter ids divisible by it, not on a count of chapters fetched.
        int SAVE_INTERVAL = chapterCount / 100;
        if (SAVE_INTERVAL < 10) {
            SAVE_INTERVAL = 10;
        }

        int chapter = task.getCurrentChapterId();
        if (chapter % SAVE_INTERVAL == 0 && mRunningTasks.contains(task)) {
            mEngine.saveTask(task);
        }

        // While running, listeners hear only on interval chapters; any other status is always
        // reported.
        if (task.getStatus() == 2 && chapter % SAVE_INTERVAL != 0) {
            return;
        }

        if (mListeners == null) {
            return ;
        }

        for (ListenerEntry entry : mListeners) {
            // An entry with book id 0 listens to every book.
            if (entry.bookId != 0 && entry.bookId != task.getBookId()) {
                continue;
            }

            DebugLog.logDebugDefault("mDownloadListeners item book id: " + entry.bookId);
            // chapter is a captured local, so the posted value is not changed by later progress.
            mHandler.post(() -> {
                entry.listener.onDownloadChange(task.getBookId(), task.getChapterCount(),
                        chapter, task.getStatus());
            });
        }
    }

    private void notifyResponse(int bookId, int chapterCount, int chapterId, int status,
                                String message) {
        if (mListeners == null) {
            return ;
        }

        for (ListenerEntry entry : mListeners) {
            if (entry.bookId != 0 && entry.bookId != bookId) {
                continue;
            }

            mHandler.post(() -> {
                entry.listener.onDownloadResponse(bookId, chapterCount, chapterId, status, message);
            });
        }
    }

    public interface DownloadApi {
        int getTaskStatus(int bookId);
        boolean hasMoreChapters(int bookId, int chapterCount);
        int getCurrentChapterId(int bookId);
        String getStatusText(int bookId, int chapterCount);
        void addListener(Context context, int bookId, DownloadListener2 listener);
        void removeListener(Context context);
        void startDownload(int bookId, String bookName, int chapterCount);
        boolean deleteTask(int bookId);
    }

    public interface DownloadListener2 {
        void onDownloadChange(int bookId, int chapterCount, int currentChapterId, int status);
        void onDownloadResponse(int bookId, int chapterCount, int currentChapterId, int status,
                                String message);
    }

    class DownloadBinder extends Binder implements DownloadApi {
        private DLBookTask findTask(int bookId)
        {
            for (DLBookTask task : mEngine.getTasks()) {
                if (task.getBookId() == bookId) {
                    return task;
                }
            }

            return null;
        }

        @Override
        public boolean deleteTask(int bookId) {
            DLBookTask task = findTask(bookId);
            if (task != null) {
                // A running task cannot be stopped directly; the flag makes the callback return at
                // its next check, and the status 6 set by the engine makes it report deletion.
                if (task.getStatus() == 2) {
                    mPaused = true;
                }
                mRunningTasks.remove(task);
            }
            return mEngine.deleteTask(bookId);
        }

        @Override
        public String getStatusText(int bookId, int chapterCount) {
            String text = "离线缓存";
            DLBookTask task = findTask(bookId);
            if (task == null) {
                return text;
            }

            switch (task.getStatus()) {
                case 0:
                    text = "离线下载";
                    break;
                case 2:
                    // Percent of chapters done: book 1000, current 1025, 50 chapters gives 50%.
                    text = (int) ((task.getCurrentChapterId() - bookId) * 100.0F / chapterCount) + "%";
                    break;
                case 3:
                case 4:
                    text = "继续下载";
                    break;
                case 1:
                    text = "等待中";
                    break;
                case 5:
                    // A finished task whose book has grown is shown as resumable.
                    if (!hasMoreChapters(bookId, chapterCount)) {
                        text = "已下载";
                    } else {
                        text = "继续下载";
                    }
                    break;
            }
            return text;
        }

        @Override
        public int getTaskStatus(int bookId) {
            DLBookTask task = findTask(bookId);
            if (task != null) {
                return task.getStatus();
            }
            return 0;
        }

        @Override
        public boolean hasMoreChapters(int bookId, int chapterCount) {
            DLBookTask task = findTask(bookId);
            if (task == null) {
                return false;
            }
            int currentChapter = task.getCurrentChapterId();
            int latestChapterId = task.getLatestChapterId();
            // True when the caller's chapter count is above the stored one (stored 50, caller 55)
            // or the current chapter is below the latest.
            return task.getChapterCount() < chapterCount || currentChapter < latestChapterId;
        }

        @Override
        public int getCurrentChapterId(int bookId){
            DLBookTask task = findTask(bookId);
            if (task != null) {
                return task.getCurrentChapterId();
            }
            return 0;
        }

        @Override
        public void addListener(Context context, int bookId, DownloadListener2 listener) {
            mListeners.add(new ListenerEntry(context, bookId, listener));
        }

        @Override
        public void removeListener(Context context) {
            int index = -1;
            for (int i=0; i<mListeners.size(); i++) {
                // Matched by reference, and only the first entry is removed, so a context
                // registered twice keeps one entry.
                if (mListeners.get(i).context == context) {
                    index = i;
                    break;
                }
            }
            if (index >= 0) {
                mListeners.remove(index);
            }
        }

        public void submitTask(DLBookTask task) {
            handleNewTask(task);
        }

        @Override
        public void startDownload(int bookId, String bookName, int chapterCount) {
            // A new book gets a task; stopped tasks (3 or 4) restart; waiting or running ones (1
            // or 2) pause; finished ones restart only if more chapters exist. Status 6 does
            // nothing.
            int status = getTaskStatus(bookId);
            if (status == 0) {
                DLBookTask task = new DLBookTask(bookId, bookName, chapterCount, bookId+chapterCount);
                submitTask(task);
                // The response reports the first chapter id and status 1.
                notifyResponse(bookId, chapterCount, bookId + 1, 1, "下载已启动");
            } else if (status == 3 || status == 4) {
                updateTaskStatus(bookId, 1, chapterCount);
            } else if (status == 2 || status == 1) {
                updateTaskStatus(bookId, 3, chapterCount);
            } else if (status == 5) {
                if (hasMoreChapters(bookId, chapterCount)) {
                    updateTaskStatus(bookId, 1, chapterCount);
                }
            }
        }

        public void updateTaskStatus(int bookId, int status, int chapterCount){
            DLBookTask task = findTask(bookId);
            if (task == null) {
                return ;
            }

            if (status == 1) {
                task.setStatus(status);
                task.setChapterCount(chapterCount);
                notifyResponse(bookId, task.getChapterCount(), task.getCurrentChapterId(),
                        1, "下载已启动");
                // The task is saved and queued, but it runs only when no other task is running.
                enqueueTask(task);
            } else if (status == 3) {
                // The running task ends itself once the callback sees the flag, and the worker
                // then sets status 3.
                if (task.getStatus() == 2) {
                    mPaused = true;
                    // wait for current task to end
                } else {
                    task.setStatus(status);
                    // A waiting task is paused by leaving the queue before it ever runs.
                    mRunningTasks.remove(task);
                }
                notifyResponse(bookId, task.getChapterCount(), task.getCurrentChapterId(),
                        3, "下载已暂停");
            }
        }
    }

    /**
     * Ties a listener to the context that removeListener matches and to a book id, where 0 means
     * every book.
     */
    public class ListenerEntry {
        public Context context;
        public int bookId;
        public DownloadListener2 listener;

        public ListenerEntry(Context context, int bookId, DownloadListener2 listener) {
            this.context = context;
            this.bookId = bookId;
            this.listener = listener;
        }
    };
}
