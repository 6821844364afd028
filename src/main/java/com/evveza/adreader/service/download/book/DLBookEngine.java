/*
 * Keeps an in-memory list of book download tasks, loaded once from TaskDatabase when the engine is
 * built, and mirrors each add, update and delete into that database. Tasks are matched by book id.
 * saveTask either appends and inserts a new task or copies its chapter fields and status onto the
 * held entry. getTasks hands out the live list itself, so callers read and change the same objects
 * the engine holds. Lookup, save and delete are synchronized on the engine instance.
 */
package com.evveza.adreader.service.download.book;

import android.content.Context;

import com.evveza.adreader.model.DLBookTask;
import com.evveza.adreader.util.DeviceInfo;
import com.evveza.adreader.util.ReaderUtils;

import app.landevex.TaskDatabase;

import java.util.ArrayList;
import java.util.List;

public class DLBookEngine {

    private Context mContext;

    List<DLBookTask> mTasks;

    public DLBookEngine(Context context) {
        mContext = context;

        loadAllTasks();
    }

    private void loadAllTasks() {
        // Guard so the database is read only once; a second call keeps the current list.
        if (mTasks != null) {
            return;
        }

        mTasks = new ArrayList<>();
        TaskDatabase.getInstance(mContext).loadAll(mTasks, DLBookTask.class);
        ReaderUtils.logInfo("DLBookEngine", "loadAllTaskList: mTasks=" + mTasks);
    }

    /**
     * Linear scan that returns the first matching index, or -1; if a book id appeared twice, only
     * the first entry would be found.
     */
    private synchronized int indexOfBookId(int bookId) {
        ReaderUtils.logInfo("DLBookEngine", "getTaskIndexByBookId: mTasks.size()=" + mTasks.size());
        for (int i = 0; i < mTasks.size(); i++) {
            DLBookTask task = mTasks.get(i);
            if (task.getBookId() == bookId) {
                return i;
            }
        }

        return -1;
    }

    public List<DLBookTask> getTasks() {
        return mTasks;
    }

    public synchronized boolean saveTask(DLBookTask task) {
        try {
            DLBookTask exist = findTaskByBookId(task.getBookId());
            ReaderUtils.logInfo("DLBookEngine", "saveTask: exist=" + exist);
            // A book id not yet held becomes a new entry in both the list and the database.
            if (exist == null) {
                mTasks.add(task);
                TaskDatabase.getInstance(mContext).insert(task);
                ReaderUtils.logInfo("DLBookEngine", "add task: " + DeviceInfo.toJson(task));
            } else {
                // Fields are copied onto the held entry rather than replacing it, so code still
                // holding that object, such as the download worker, sees the new values.
                exist.setChapterCount(task.getChapterCount());
                exist.setLatestChapterId(task.getLatestChapterId());
                exist.setCurrentChapterId(task.getCurrentChapterId());
                exist.setStatus(task.getStatus());
                TaskDatabase.getInstance(mContext).update(task);
                ReaderUtils.logInfo("DLBookEngine", "update task: " + DeviceInfo.toJson(task));
            }

            return true;
        } catch (Exception e) {
            // Any exception from lookup or the database is printed and reported as false.
            e.printStackTrace();
        }

        return false;
    }

    private synchronized DLBookTask findTaskByBookId(int bookId) {
        int index = indexOfBookId(bookId);
        if (index >= 0) {
            return mTasks.get(index);
        }

        return null;
    }

    public synchronized boolean deleteTask(int bookId){
        ReaderUtils.logInfo("DLBookEngine", "deleteTask: start bookId=" + bookId + " mTasks.size=" + mTasks.size());

        int index = indexOfBookId(bookId);
        if (index < 0) {
            return false;
        }

        // Status 6 is set on the held object before it leaves the list, so a worker still holding
        // this task reads it as deleted at its next chapter check.
        mTasks.get(index).setStatus(6);
        TaskDatabase.getInstance(mContext).delete(mTasks.get(index));
        mTasks.remove(index);

        ReaderUtils.logInfo("DLBookEngine", "deleteTask: end bookId=" + bookId + " mTasks.size=" + mTasks.size());
        return true;
    }
}
