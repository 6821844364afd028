/*
 * Describes one recommendation slot shown between chapters, and the recommended entries that fill
 * it, as plain properties with getters and setters. The outer object carries the slot settings,
 * such as the chapter counters, the fee type and the priority type, and its list holds
 * RecomBookBean entries, each with one book's display data and jump target. Two constants name the
 * values priorityType is meant to take, but nothing in the class enforces them. Values are stored
 * exactly as set, with no checks, and the list is shared by reference.
 */
package com.evveza.adreader.bean.chapter;

import java.util.List;

public class ChapterRecommend {
    /**
     * The two constants are the values named for priorityType: 2 for an ad and 1 for a book. A
     * fresh instance has priorityType 0, which matches neither until setPriorityType runs.
     */
    public static final int PriorityTypeAd = 2;
    public static final int PriorityTypeBook = 1;
    /**
     * chapterStep, count and startChapter are plain ints with no range check, so zero or negative
     * values are stored as given.
     */
    private int chapterStep;
    private int count;
    private int feeType;
    private int id;
    /**
     * Null until setList is called. It holds the recommended entries for this slot, and count is
     * not kept in step with its size.
     */
    private List<RecomBookBean> list;
    private String name;
    /**
     * Any int is accepted; comparing it against PriorityTypeAd or PriorityTypeBook is left to
     * callers.
     */
    private int priorityType;
    private int recomWay;
    private int startChapter;
    private int type;

    /**
     * Static, so entries can be built and filled without an outer ChapterRecommend. Each one holds
     * one recommended book's display fields, and unset ints are 0 and unset Strings null.
     */
    public static class RecomBookBean {
        private String author;
        private String bookCover;
        private int bookId;
        private String bookIntro;
        private String bookName;
        private String classifySecondName;
        private String copyrightName;
        private String coverContent;
        /**
         * curReadChapterId and firstChapterId are Strings, while bookId, id and wapBookId are
         * ints, so comparing chapter ids with book ids needs a conversion.
         */
        private String curReadChapterId;
        private int dftOpen;
        private String firstChapterId;
        private String iconUrl;
        private int id;
        private String jumpUrl;
        /**
         * An int here, unlike the float readers on Book.
         */
        private int readers;
        private int showTag;
        private String source;
        private String tips;
        private int type;
        private int wapBookId;

        public String getAuthor() {
            return this.author;
        }

        public String getBookCover() {
            return this.bookCover;
        }

        public int getBookId() {
            return this.bookId;
        }

        public String getBookIntro() {
            return this.bookIntro;
        }

        public String getBookName() {
            return this.bookName;
        }

        public String getClassifySecondName() {
            return this.classifySecondName;
        }

        public String getCopyrightName() {
            return this.copyrightName;
        }

        public String getCoverContent() {
            return this.coverContent;
        }

        public String getCurReadChapterId() {
            return this.curReadChapterId;
        }

        public int getDftOpen() {
            return this.dftOpen;
        }

        public String getFirstChapterId() {
            return this.firstChapterId;
        }

        public String getIconUrl() {
            return this.iconUrl;
        }

        public int getId() {
            return this.id;
        }

        public String getJumpUrl() {
            return this.jumpUrl;
        }

        public int getReaders() {
            return this.readers;
        }

        public int getShowTag() {
            return this.showTag;
        }

        public String getSource() {
            return this.source;
        }

        public String getTips() {
            return this.tips;
        }

        public int getType() {
            return this.type;
        }

        public int getWapBookId() {
            return this.wapBookId;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public void setBookCover(String bookCover) {
            this.bookCover = bookCover;
        }

        public void setBookId(int bookId) {
            this.bookId = bookId;
        }

        public void setBookIntro(String bookIntro) {
            this.bookIntro = bookIntro;
        }

        public void setBookName(String bookName) {
            this.bookName = bookName;
        }

        public void setClassifySecondName(String classifySecondName) {
            this.classifySecondName = classifySecondName;
        }

        public void setCopyrightName(String copyrightName) {
            this.copyrightName = copyrightName;
        }

        public void setCoverContent(String coverContent) {
            this.coverContent = coverContent;
        }

        public void setCurReadChapterId(String curReadChapterId) {
            this.curReadChapterId = curReadChapterId;
        }

        public void setDftOpen(int dftOpen) {
            this.dftOpen = dftOpen;
        }

        public void setFirstChapterId(String firstChapterId) {
            this.firstChapterId = firstChapterId;
        }

        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setJumpUrl(String jumpUrl) {
            this.jumpUrl = jumpUrl;
        }

        public void setReaders(int readers) {
            this.readers = readers;
        }

        public void setShowTag(int showTag) {
            this.showTag = showTag;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public void setTips(String tips) {
            this.tips = tips;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setWapBookId(int wapBookId) {
            this.wapBookId = wapBookId;
        }
    }

    public int getChapterStep() {
        return this.chapterStep;
    }

    public int getCount() {
        return this.count;
    }

    public int getFeeType() {
        return this.feeType;
    }

    public int getId() {
        return this.id;
    }

    /**
     * Returns the stored list itself, so edits through the result change this recommendation, and
     * it may be null.
     */
    public List<RecomBookBean> getList() {
        return this.list;
    }

    public String getName() {
        return this.name;
    }

    public int getPriorityType() {
        return this.priorityType;
    }

    public int getRecomWay() {
        return this.recomWay;
    }

    public int getStartChapter() {
        return this.startChapter;
    }

    public int getType() {
        return this.type;
    }

    public void setChapterStep(int chapterStep) {
        this.chapterStep = chapterStep;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setFeeType(int feeType) {
        this.feeType = feeType;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Keeps the caller's list reference without copying it.
     */
    public void setList(List<RecomBookBean> list) {
        this.list = list;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPriorityType(int priorityType) {
        this.priorityType = priorityType;
    }

    public void setRecomWay(int recomWay) {
        this.recomWay = recomWay;
    }

    public void setStartChapter(int startChapter) {
        this.startChapter = startChapter;
    }

    public void setType(int type) {
        this.type = type;
    }
}
