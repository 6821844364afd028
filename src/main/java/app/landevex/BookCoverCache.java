/*
 * Maps a book id, and for chapters also a chapter id, to fixed paths under the app's files folder,
 * then reads and writes those files as bytes or as Gson JSON. Every writer calls ensureParent
 * first, so folders are created on the first save. Readers return null instead of throwing on a
 * missing, empty or unparsable file. Nothing is held in memory: each call rebuilds its path, and
 * each JSON call makes a new Gson.
 */
package app.landevex;

import android.content.Context;

import com.evveza.adreader.bean.pay.ChapterContent;
import com.evveza.adreader.model.BookMarkItem;
import com.evveza.adreader.util.FileUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The books' files in the app's files folder: for each book a folder "books/&lt;bookId&gt;" with
 * the cover image, one JSON file per downloaded chapter ("chapters/&lt;chapterId&gt;.json", a
 * ChapterContent) and the bookmarks ("bookmarks.json"); plus other cached files (such as
 * downloaded APKs) under paths given by the caller.
 */
public class BookCoverCache {
    private static final String BOOKS_DIR = "books";
    private static final String CHAPTERS_DIR = "chapters";
    private static final String COVER_FILE = "cover.jpg";
    private static final String BOOKMARKS_FILE = "bookmarks.json";

    private static File bookDir(Context context, int bookId) {
        // Example: book 42 maps to filesDir/books/42. Every other file of the book lives under
        // this folder, which is what lets deleteBookData remove it all at once.
        return new File(new File(context.getFilesDir(), BOOKS_DIR), String.valueOf(bookId));
    }

    private static File chapterFile(Context context, int bookId, int chapterId) {
        // Example: book 42, chapter 7 gives filesDir/books/42/chapters/7.json.
        return new File(new File(bookDir(context, bookId), CHAPTERS_DIR), chapterId + ".json");
    }

    private static boolean ensureParent(File file) {
        File parent = file.getParentFile();
        // True when there is no parent, when the parent already is a directory, or when mkdirs
        // made it; on false, callers skip the write.
        return parent == null || parent.isDirectory() || parent.mkdirs();
    }

    // ------------------------------------------------------------------ covers

    /**
     * The cover file of the book; it may not exist yet.
     */
    public static File getCoverFile(Context context, int bookId) {
        return new File(bookDir(context, bookId), COVER_FILE);
    }

    public static String getCoverPath(Context context, int bookId) {
        return getCoverFile(context, bookId).getAbsolutePath();
    }

    public static void saveCover(Context context, int bookId, byte[] bytes) {
        // A null array writes nothing and keeps any older cover.
        if (bytes == null) return;
        File file = getCoverFile(context, bookId);
        if (ensureParent(file)) {
            FileUtils.writeBytes(file, bytes);
        }
    }

    // ------------------------------------------------------------------ chapters

    /**
     * The downloaded chapter, or null when it is not on the device or cannot be read.
     */
    public static ChapterContent getCachedContent(Context context, int bookId, int chapterId) {
        String json = FileUtils.readText(chapterFile(context, bookId, chapterId));
        // A null or empty read result means the chapter is not on the device.
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return new Gson().fromJson(json, ChapterContent.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static ChapterContent loadChapterContent(Context context, int bookId, int chapterId) {
        return getCachedContent(context, bookId, chapterId);
    }

    /**
     * Whether the chapter was downloaded to the device.
     */
    public static boolean isCached(Context context, int bookId, int chapterId) {
        File file = chapterFile(context, bookId, chapterId);
        // A zero-length file counts as missing, which agrees with getCachedContent returning null
        // for empty text.
        return file.isFile() && file.length() > 0;
    }

    public static boolean checkChapter(Context context, int bookId, int chapterId) {
        return isCached(context, bookId, chapterId);
    }

    public static boolean isChapterMissing(Context context, int bookId, int chapterId) {
        return !isCached(context, bookId, chapterId);
    }

    /**
     * Stores a downloaded chapter; false when the file could not be written.
     */
    public static boolean saveChapterContent(Context context, int bookId, int chapterId, ChapterContent content) {
        File file = chapterFile(context, bookId, chapterId);
        // The checks short-circuit in order: null content writes nothing, the folder is made
        // before serializing, and the result is the one writeText gives.
        return content != null && ensureParent(file) && FileUtils.writeText(file, new Gson().toJson(content));
    }

    public static void deleteChapter(Context context, int bookId, int chapterId) {
        File file = chapterFile(context, bookId, chapterId);
        if (file.exists()) {
            file.delete();
        }
    }

    // ------------------------------------------------------------------ bookmarks

    /**
     * The book's bookmarks, or null when none were saved.
     */
    public static List<BookMarkItem> loadBookMarks(Context context, int bookId) {
        String json = FileUtils.readText(new File(bookDir(context, bookId), BOOKMARKS_FILE));
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return new Gson().fromJson(json, new TypeToken<ArrayList<BookMarkItem>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void saveBookMarks(Context context, int bookId, List<BookMarkItem> bookMarks) {
        File file = new File(bookDir(context, bookId), BOOKMARKS_FILE);
        if (ensureParent(file)) {
            // A null list is written as an empty JSON array, so a later loadBookMarks returns an
            // empty list rather than null.
            FileUtils.writeText(file, new Gson().toJson(bookMarks == null ? new ArrayList<BookMarkItem>() : bookMarks));
        }
    }

    // ------------------------------------------------------------------ books and other files

    /**
     * Removes everything stored for the book: cover, chapters and bookmarks.
     */
    public static void deleteBookData(Context context, int bookId) {
        deleteTree(bookDir(context, bookId));
    }

    private static void deleteTree(File file) {
        // Removes depth first, children before the folder that holds them, because File.delete
        // only removes empty directories.
        if (file == null || !file.exists()) return;
        // listFiles returns null for a plain file, which ends the recursion at the leaves.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    /**
     * A file at the given relative path in the files folder, with its folders made; null when the
     * folders cannot be made.
     */
    public static File getCacheFile(Context context, String path) {
        // path is relative to the files folder; for example, apk/a.apk gives filesDir/apk/a.apk,
        // with the apk folder created.
        File file = new File(context.getFilesDir(), path);
        return ensureParent(file) ? file : null;
    }
}
