/*
 * Loads one chapter's text, title, neighbour ids and VIP flag, either from cached chapter content
 * or from a pay info object, and normalises whitespace as it reads them. The getters then serve
 * the cleaned title and the parsed chapter ids. Setters hold the page index, page count, lock
 * state and ad fill flag for later reads.
 */
package com.evveza.adreader.view.ReaderPage.paging;

import android.content.Context;

import com.evveza.adreader.bean.chapter.DLChapterPayInfo;
import com.evveza.adreader.bean.pay.ChapterContent;
import com.evveza.adreader.util.DeviceInfo;

import app.landevex.BookCoverCache;

public class ChapterData {

    private String title;
    private String content;
    private String prevChapterId;   //上一章节的id
    private String nextChapterId;   //下一章节的id
    private boolean vip;            //是否VIp
    private boolean locked;
    private int pageIndex = 0;   //在章节中的位置
    private DLChapterPayInfo payInfo;
    private int bookId;
    private int chapterId;
    /**
     * Number of pages the chapter was paged into, inserted pages included.
     */
    private int pageCount;
    /**
     * Whether screen ad pages were inserted into the chapter's page list.
     */
    private boolean fillAd;

    /**
     * Returns true only when non-empty content was loaded. Without pay info it reads the cache,
     * and on a miss the content, title and neighbour ids keep their earlier values; with pay info
     * the chapter is always marked VIP.
     */
    public boolean loadContent(Context context, int bookId, int chapterId, DLChapterPayInfo payInfo){
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.payInfo = payInfo;
        if(payInfo == null) {
            ChapterContent chapterContent = BookCoverCache.getCachedContent(context, bookId, chapterId);
            if(chapterContent != null) {
                this.content = normalizeContent(chapterContent.getContent());
                this.title = cleanLineBreaks(chapterContent.getTitle());
                this.prevChapterId = chapterContent.getPreviousChapterId();
                this.nextChapterId = chapterContent.getNextChapterId();
                this.vip = chapterContent.isVip();
            }
        } else {
            this.content = normalizeContent(payInfo.getContent());
            this.title = cleanLineBreaks(payInfo.getTitle());
            this.prevChapterId = payInfo.getPreChapterId();
            this.nextChapterId = payInfo.getNextChapterId();
            this.vip = true;
        }
        return !hasContent();
    }

    /**
     * Deletes line breaks outright instead of turning them into spaces; CRLF is removed first so
     * no stray carriage return is left, and null becomes an empty string.
     */
    private String cleanLineBreaks(String str) {
        if(str == null) str = "";
        return str.replace("\r\n", "").replace("\n", "");
    }

    /**
     * True when content is null or DeviceInfo.isNullOrEmpty reports it empty, which is why
     * loadContent negates it.
     */
    private boolean hasContent() {
        return content == null || DeviceInfo.isNullOrEmpty(content);
    }

    public String getTitle() {
        // Collapses each run of spaces to one, and returns an empty string for a null or empty
        // title.
        if(DeviceInfo.isNullOrEmpty(title)) return "";
        return title.replaceAll(" +", " ");
    }

    public String getContent() {
        return content;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public DLChapterPayInfo getPayInfo() {
        return payInfo;
    }

    public String getRawTitle() {
        return title;
    }

    public boolean isLocked() {
        return locked;
    }

    boolean hasPayInfo() {
        return payInfo != null;
    }

    public boolean isVip() {
        return vip;
    }

    public int getNextChapterId() {
        // Zero stands for no next chapter, both for an empty id and for the lastpage marker; any
        // other non-numeric id makes Integer.parseInt throw NumberFormatException.
        if (DeviceInfo.isNullOrEmpty(nextChapterId)) {
            return 0;
        }
        if ("lastpage".equals(nextChapterId)) {
            return 0;
        }
        return Integer.parseInt(nextChapterId);
    }

    public int getPrevChapterId() {
        // Follows the same rules as getNextChapterId, with firstpage as the marker.
        if (DeviceInfo.isNullOrEmpty(prevChapterId)) {
            return 0;
        }
        if ("firstpage".equals(prevChapterId)) {
            return 0;
        }
        return Integer.parseInt(prevChapterId);
    }

    public int getChapterId() {
        return chapterId;
    }

    private String normalizeContent(String content) {
        if(content == null) return "";
        content = content.replaceAll("　+", " ");
        content = content.replaceAll(" +", " ");
        content = content.replaceAll("\r\n", "\n");
        content = content.replaceAll("\n+", "\n");
        content = content.replaceAll("\n ", "\n");
        if (content.startsWith(" ")) content = content.substring(1);
        if (content.startsWith("\n")) content = content.substring(1);
        if (content.endsWith("\n")) content = content.substring(0, content.length() - 1);
        return content;
    }

    public int getBookId() {
        return bookId;
    }

    public void setPageIndex(int index) {
        this.pageIndex = index;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public boolean isFillAd() {
        return fillAd;
    }

    public void setFillAd(boolean fillAd) {
        this.fillAd = fillAd;
    }
}
