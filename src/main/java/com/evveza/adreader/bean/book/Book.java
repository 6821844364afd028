/*
 * Holds one book's catalogue, pricing and progress data as plain properties, each read and written
 * through a matching getter and setter that only copy the value in or out. Nothing here parses,
 * validates or converts a value, so text times, int flags and counts keep whatever the caller
 * stored. Object-typed properties hold references: the chapter info object and the recommend list
 * are shared with whoever set them rather than duplicated. Because recommendList holds further
 * Book objects, a single Book can carry a tree of nested books.
 */
package com.evveza.adreader.bean.book;

import java.util.List;

/**
 * A new instance has every int at 0, readers at 0.0 and every String, chapterInfo and
 * recommendList at null. A Book that is only partly filled therefore reports 0 or null for the
 * rest, and a caller cannot tell an unset count from a real zero.
 */
public class Book {
    private String authorName;
    private String bookName;
    private String bookPic;
    private int chapterCount;
    /**
     * Null until setChapterInfo is called. The getter hands back the same BookChapterInfo object,
     * so changes made through it show in this Book.
     */
    private BookChapterInfo chapterInfo;
    private int classify;
    private String classifyName;
    private int classifySecond;
    private String classifySecondName;
    private String copyrightName;
    /**
     * This and the other time fields (createTime, updateTime) are kept as Strings with no parsing,
     * so their format is whatever the setter received.
     */
    private String cpsBookUpdateTime;
    private String createTime;
    private int deliveryChapterCount;
    private int deliveryChapterCountEffect;
    private String extendstr;
    private String extendstr2;
    /**
     * This and the other int flags (isFee, isVipFree, showTag) accept any int; no value is
     * restricted to 0 or 1 here.
     */
    private int fullFlag;
    private int group;
    private int id;
    private String intro;
    private int isFee;
    private int isVipFree;
    private int latestChapterId;
    private String latestChapterName;
    private int maxFreeCount;
    /**
     * Float here, while RecomBookBean in ChapterRecommend keeps readers as an int; passing an int
     * to setReaders widens it, for example 1200 becomes 1200.0f.
     */
    private float readers;
    private String recommend;
    /**
     * Each element is a full Book that may carry its own recommendList, so code walking this list
     * should expect nesting; null until setRecommendList.
     */
    private List<Book> recommendList;
    private int showTag;
    private String source;
    private int templateId;
    private int unitCprice;
    private String updateTime;
    private int wapBookId;
    /**
     * A String, not a number, so any arithmetic on it needs the caller to parse it first.
     */
    private String words;
    private String words_desc;

    public String getAuthorName() {
        return this.authorName;
    }

    public String getBookName() {
        return this.bookName;
    }

    public String getBookPic() {
        return this.bookPic;
    }

    public int getChapterCount() {
        return this.chapterCount;
    }

    public BookChapterInfo getChapterInfo() {
        return this.chapterInfo;
    }

    public int getClassify() {
        return this.classify;
    }

    public String getClassifyName() {
        return this.classifyName;
    }

    public int getClassifySecond() {
        return this.classifySecond;
    }

    public String getClassifySecondName() {
        return this.classifySecondName;
    }

    public String getCopyrightName() {
        return this.copyrightName;
    }

    public String getCpsBookUpdateTime() {
        return this.cpsBookUpdateTime;
    }

    public String getCreateTime() {
        return this.createTime;
    }

    public int getDeliveryChapterCount() {
        return this.deliveryChapterCount;
    }

    public int getDeliveryChapterCountEffect() {
        return this.deliveryChapterCountEffect;
    }

    public String getExtendstr() {
        return this.extendstr;
    }

    public String getExtendstr2() {
        return this.extendstr2;
    }

    public int getFullFlag() {
        return this.fullFlag;
    }

    public int getGroup() {
        return this.group;
    }

    public int getId() {
        return this.id;
    }

    public String getIntro() {
        return this.intro;
    }

    public int getIsFee() {
        return this.isFee;
    }

    public int getIsVipFree() {
        return this.isVipFree;
    }

    public int getLatestChapterId() {
        return this.latestChapterId;
    }

    public String getLatestChapterName() {
        return this.latestChapterName;
    }

    public int getMaxFreeCount() {
        return this.maxFreeCount;
    }

    public float getReaders() {
        return this.readers;
    }

    public String getRecommend() {
        return this.recommend;
    }

    /**
     * Returns the stored list itself, so adding or removing through the result changes this Book's
     * recommendations.
     */
    public List<Book> getRecommendList() {
        return this.recommendList;
    }

    public int getShowTag() {
        return this.showTag;
    }

    public String getSource() {
        return this.source;
    }

    public int getTemplateId() {
        return this.templateId;
    }

    public int getUnitCprice() {
        return this.unitCprice;
    }

    public String getUpdateTime() {
        return this.updateTime;
    }

    public int getWapBookId() {
        return this.wapBookId;
    }

    public String getWords() {
        return this.words;
    }

    public String getWords_desc() {
        return this.words_desc;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setBookPic(String bookPic) {
        this.bookPic = bookPic;
    }

    public void setChapterCount(int chapterCount) {
        this.chapterCount = chapterCount;
    }

    /**
     * Stores the given object as chapterInfo without copying it, so later edits to that object
     * show in this Book.
     */
    public void setChapterInfo(BookChapterInfo bookChapterInfo) {
        this.chapterInfo = bookChapterInfo;
    }

    public void setClassify(int classify) {
        this.classify = classify;
    }

    public void setClassifyName(String classifyName) {
        this.classifyName = classifyName;
    }

    public void setClassifySecond(int classifySecond) {
        this.classifySecond = classifySecond;
    }

    public void setClassifySecondName(String classifySecondName) {
        this.classifySecondName = classifySecondName;
    }

    public void setCopyrightName(String copyrightName) {
        this.copyrightName = copyrightName;
    }

    public void setCpsBookUpdateTime(String cpsBookUpdateTime) {
        this.cpsBookUpdateTime = cpsBookUpdateTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDeliveryChapterCount(int deliveryChapterCount) {
        this.deliveryChapterCount = deliveryChapterCount;
    }

    public void setDeliveryChapterCountEffect(int deliveryChapterCountEffect) {
        this.deliveryChapterCountEffect = deliveryChapterCountEffect;
    }

    public void setExtendstr(String extendstr) {
        this.extendstr = extendstr;
    }

    public void setExtendstr2(String extendstr2) {
        this.extendstr2 = extendstr2;
    }

    public void setFullFlag(int fullFlag) {
        this.fullFlag = fullFlag;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setIsFee(int isFee) {
        this.isFee = isFee;
    }

    public void setIsVipFree(int isVipFree) {
        this.isVipFree = isVipFree;
    }

    public void setLatestChapterId(int latestChapterId) {
        this.latestChapterId = latestChapterId;
    }

    public void setLatestChapterName(String latestChapterName) {
        this.latestChapterName = latestChapterName;
    }

    public void setMaxFreeCount(int maxFreeCount) {
        this.maxFreeCount = maxFreeCount;
    }

    public void setReaders(float readers) {
        this.readers = readers;
    }

    public void setRecommend(String recommend) {
        this.recommend = recommend;
    }

    /**
     * Keeps the caller's list reference; if the caller later changes that list, the change is
     * visible through getRecommendList.
     */
    public void setRecommendList(List<Book> list) {
        this.recommendList = list;
    }

    public void setShowTag(int showTag) {
        this.showTag = showTag;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    public void setUnitCprice(int unitCprice) {
        this.unitCprice = unitCprice;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setWapBookId(int wapBookId) {
        this.wapBookId = wapBookId;
    }

    public void setWords(String words) {
        this.words = words;
    }

    /**
     * The parameter is named wordsDesc, but the value goes to the words_desc field, which
     * getWords_desc reads.
     */
    public void setWords_desc(String wordsDesc) {
        this.words_desc = wordsDesc;
    }
}
