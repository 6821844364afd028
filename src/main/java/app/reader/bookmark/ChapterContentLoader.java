/*
 * Loads one cached chapter of a book and reports whether it has text and which chapter follows it.
 */
package app.reader.bookmark;

import android.content.Context;

import com.evveza.adreader.bean.pay.ChapterContent;
import com.evveza.adreader.util.DeviceInfo;

import app.landevex.BookCoverCache;

public class ChapterContentLoader {
    private ChapterContent content;

    /**
     * The content is kept in a field that getNextChapterIndex reads, so load must come first.
     * Returns true only for non-null content with non-empty text.
     */
    public boolean load(Context context, int id, int idx) {
        content = BookCoverCache.loadChapterContent(context, id, idx);
        return !isContentEmpty();
    }

    private boolean isContentEmpty() {
        return content == null || DeviceInfo.isEmpty(content.getContent());
    }

    /**
     * Returns 0 when there is no content, the next id is empty, or it is "lastpage". Otherwise it
     * parses the id, so "57" gives 57 and a non-numeric id throws NumberFormatException.
     */
    public int getNextChapterIndex(Context context) {
        if (content == null) return 0;
        if (DeviceInfo.isEmpty(content.getNextChapterId())) return 0;
        if ("lastpage".equals(content.getNextChapterId())) return 0;
        int id = Integer.parseInt(content.getNextChapterId());
        return id;
    }
}
