/*
 * Holds one book record from a condition search: author, cover, category, chapter counts, flags,
 * pricing, reader figures and timestamps. Each field is private and has exactly one getter and one
 * setter, and no method reads another field. Because no constructor is declared, a new instance
 * has every int at 0 and every String at null until its setter runs. A getter can therefore return
 * 0 or null for a value that was never supplied, and callers have to allow for that.
 */
package com.evveza.adreader.bean.bookVault;

public class BookVaultConditionSearchDataBean {

    /**
     * authorId and authorName are stored independently, so setting one never updates or checks the
     * other.
     */
    private int authorId;
    private String authorName;
    private String bookName;
    private String bookPic;
    /**
     * chapterCount and chapterVerCode are separate ints with no check between them, and a negative
     * value is kept as given.
     */
    private int chapterCount;
    private int chapterVerCode;
    /**
     * Each category level is an int code plus a String name, for example classify with
     * classifyName and classifySecond with classifySecondName. The code never derives one of a
     * pair from the other, so a caller that changes a code must set the matching name too.
     */
    private int classify;
    private String classifyName;
    private int classifySecond;
    private String classifySecondName;
    private String copyrightName;
    /**
     * The three time fields are plain Strings. Nothing here parses or validates them, so their
     * format is whatever the setter received, and comparing two times is left to the caller.
     */
    private String cpsBookUpdateTime;
    private String createTime;
    /**
     * deliveryChapterCount and deliveryChapterCountEffect are not compared with each other or with
     * chapterCount. For example, 40 delivered chapters against a chapterCount of 30 is stored as
     * is.
     */
    private int deliveryChapterCount;
    private int deliveryChapterCountEffect;
    /**
     * extendstr and extendstr2 are opaque Strings. This class never splits or interprets them.
     */
    private String extendstr;
    private String extendstr2;
    /**
     * fullFlag, hide, isFee, isGoRead and isVipFree are ints rather than booleans, so any int is
     * accepted. A value that was never set reads as 0, the same as an explicit 0.
     */
    private int fullFlag;
    private int group;
    private int hide;
    private int iconId;
    /**
     * id and wapBookId are two separate ints. Setting one leaves the other untouched, and either
     * can stay 0.
     */
    private int id;
    private String intro;
    private int isFee;
    private int isGoRead;
    private int isVipFree;
    private int latestChapterId;
    private String latestChapterName;
    /**
     * maxFreeCount is not bounded by chapterCount. A value of 50 with 30 chapters is kept
     * unchanged.
     */
    private int maxFreeCount;
    private String protagonist;
    private String readerDesc;
    /**
     * readers is an int count held apart from the String readerDesc, and neither is built from the
     * other.
     */
    private int readers;
    private String recommend;
    private int status;
    /**
     * templateIds is held as one String. Any splitting into separate ids happens outside this
     * class.
     */
    private String templateIds;
    private String unit;
    /**
     * unitCprice is an int beside the String unit, so it cannot hold a fractional price.
     */
    private int unitCprice;
    private String updateTime;
    private int wapBookId;
    private int words;

    public int getAuthorId() {
        return authorId;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getBookName() {
        return bookName;
    }

    public String getBookPic() {
        return bookPic;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    public int getChapterVerCode() {
        return chapterVerCode;
    }

    public int getClassify() {
        return classify;
    }

    public String getClassifyName() {
        return classifyName;
    }

    public int getClassifySecond() {
        return classifySecond;
    }

    public String getClassifySecondName() {
        return classifySecondName;
    }

    public String getCopyrightName() {
        return copyrightName;
    }

    public String getCpsBookUpdateTime() {
        return cpsBookUpdateTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getDeliveryChapterCount() {
        return deliveryChapterCount;
    }

    public int getDeliveryChapterCountEffect() {
        return deliveryChapterCountEffect;
    }

    public String getExtendstr() {
        return extendstr;
    }

    public String getExtendstr2() {
        return extendstr2;
    }

    public int getFullFlag() {
        return fullFlag;
    }

    public int getGroup() {
        return group;
    }

    public int getHide() {
        return hide;
    }

    public int getIconId() {
        return iconId;
    }

    public int getId() {
        return id;
    }

    public String getIntro() {
        return intro;
    }

    public int getIsFee() {
        return isFee;
    }

    public int getIsGoRead() {
        return isGoRead;
    }

    public int getIsVipFree() {
        return isVipFree;
    }

    public int getLatestChapterId() {
        return latestChapterId;
    }

    public String getLatestChapterName() {
        return latestChapterName;
    }

    public int getMaxFreeCount() {
        return maxFreeCount;
    }

    public String getProtagonist() {
        return protagonist;
    }

    public String getReaderDesc() {
        return readerDesc;
    }

    public int getReaders() {
        return readers;
    }

    public String getRecommend() {
        return recommend;
    }

    public int getStatus() {
        return status;
    }

    public String getTemplateIds() {
        return templateIds;
    }

    public String getUnit() {
        return unit;
    }

    public int getUnitCprice() {
        return unitCprice;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public int getWapBookId() {
        return wapBookId;
    }

    public int getWords() {
        return words;
    }

    /**
     * The setters from here on assign their argument directly, with no null, range or duplicate
     * check. Calling a setter twice keeps only the second value.
     */
    public void setAuthorId(int authorId) {
        this.authorId = authorId;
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

    public void setChapterVerCode(int chapterVerCode) {
        this.chapterVerCode = chapterVerCode;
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

    public void setHide(int hide) {
        this.hide = hide;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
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

    public void setIsGoRead(int isGoRead) {
        this.isGoRead = isGoRead;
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

    public void setProtagonist(String protagonist) {
        this.protagonist = protagonist;
    }

    public void setReaderDesc(String readerDesc) {
        this.readerDesc = readerDesc;
    }

    public void setReaders(int readers) {
        this.readers = readers;
    }

    public void setRecommend(String recommend) {
        this.recommend = recommend;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTemplateIds(String templateIds) {
        this.templateIds = templateIds;
    }

    public void setUnit(String unit) {
        this.unit = unit;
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

    /**
     * words is an int, so a count above Integer.MAX_VALUE cannot be stored.
     */
    public void setWords(int words) {
        this.words = words;
    }
}
