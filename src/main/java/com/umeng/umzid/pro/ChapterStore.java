/*
 * Keeps each book's chapters on the device. Chapter bodies are left to BookCoverCache, and the
 * chapter list is stored as one Gson JSON array file per book. Loading and saving the list are
 * synchronized on the class, so a load through these methods never reads a file that a save is
 * still writing. loadChapterIndexMap builds on loadChapterList to look chapters up by id.
 */
package com.umeng.umzid.pro;

import android.content.Context;

import com.evveza.adreader.bean.chapter.ChapterInfo;
import com.evveza.adreader.bean.pay.ChapterContent;
import com.evveza.adreader.util.FileUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.landevex.BookCoverCache;

/**
 * The chapters kept on the device: each downloaded chapter through BookCoverCache
 * ("books/&lt;bookId&gt;/chapters/&lt;chapterId&gt;.json"), and each book's chapter list as
 * "books/&lt;bookId&gt;/chapter_list.json".
 */
public class ChapterStore {

    private static File listFile(Context context, int bookId) {
        return BookCoverCache.getCacheFile(context, "books/" + bookId + "/chapter_list.json");
    }

    public static boolean isChapterCached(Context context, int bookId, int chapterId) {
        return BookCoverCache.isCached(context, bookId, chapterId);
    }

    public static void saveChapterContent(Context context, int bookId, int chapterId, ChapterContent content) {
        BookCoverCache.saveChapterContent(context, bookId, chapterId, content);
    }

    public static void deleteChapter(Context context, int bookId, int chapterId) {
        BookCoverCache.deleteChapter(context, bookId, chapterId);
    }

    /**
     * The stored chapter list in reading order, or null when none was stored.
     */
    public static synchronized List<ChapterInfo> loadChapterList(Context context, int bookId) {
        // listFile may return null, which counts the same as a list that was never stored.
        File file = listFile(context, bookId);
        // Returns null rather than an empty list, so callers can tell "never stored" apart from a
        // stored empty list.
        if (file == null || !file.isFile()) {
            return null;
        }
        String json = FileUtils.readText(file);
        if (json == null || json.isEmpty()) {
            return null;
        }
        // The anonymous TypeToken keeps the generic element type, so Gson builds ChapterInfo
        // objects; malformed JSON makes Gson throw to the caller.
        return new Gson().fromJson(json, new TypeToken<List<ChapterInfo>>() {
        }.getType());
    }

    public static synchronized void saveChapterList(Context context, int bookId, List<ChapterInfo> list) {
        File file = listFile(context, bookId);
        // A null list leaves the stored file untouched; an empty list is written as "[]", which
        // later loads as an empty list.
        if (file != null && list != null) {
            FileUtils.writeText(file, new Gson().toJson(list));
        }
    }

    /**
     * The stored chapter list by chapter id; empty when none was stored.
     */
    public static Map<Integer, ChapterInfo> loadChapterIndexMap(Context context, int bookId) {
        // Always returns a fresh, non-null map, so callers can look ids up without a null check.
        Map<Integer, ChapterInfo> map = new HashMap<>();
        List<ChapterInfo> list = loadChapterList(context, bookId);
        if (list != null) {
            for (ChapterInfo info : list) {
                // Duplicate chapter ids keep the later entry: a list with id 5 as A and then id 5
                // as B maps 5 to B.
                map.put(info.getChapterID(), info);
            }
        }
        return map;
    }
}
