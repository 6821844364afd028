/*
 * Holds one chapter's title and text, the ids of the chapters before and after it, a vip flag and
 * a lock marker. It only stores and returns these values.
 */
package com.evveza.adreader.bean.pay;

public class ChapterContent {
    /**
     * Neighbouring chapters are referred to by string id, not by index, so moving to the next or
     * previous chapter means looking up these ids.
     */
    private String previousChapterId;
    private String nextChapterId;
    private String title;
    private String content;
    private boolean vip;
    /**
     * 1 when the chapter was stored while still locked for the user.
     */
    private int isLocked;

    public String getContent() {
        return content;
    }

    public String getNextChapterId() {
        return nextChapterId;
    }

    public String getPreviousChapterId() {
        return previousChapterId;
    }

    public String getTitle() {
        return title;
    }

    public boolean isVip() {
        return vip;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setNextChapterId(String nextChapterId) {
        this.nextChapterId = nextChapterId;
    }

    public void setPreviousChapterId(String previousChapterId) {
        this.previousChapterId = previousChapterId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    /**
     * The lock marker is an int, not a boolean, and is independent of vip, so a chapter can be vip
     * without being marked locked.
     */
    public int getIsLocked() {
        return isLocked;
    }

    public void setIsLocked(int isLocked) {
        this.isLocked = isLocked;
    }
}
