/*
 * Holds one book row for a rank list. It combines catalog fields (ids, names, categories, chapter
 * counts, flags, price, reader figures, timestamps) with list-specific ones such as recommendList,
 * score and iconUrl. The fields are private and reached through getters and setters that pass
 * values straight through, and no method reads any field but its own. With no declared
 * constructor, ints start at 0, Strings at null and recommendList at null.
 */
package com.evveza.adreader.bean.bookstore;

public class BookStoreRankListBean {

    private String authorName;
    /**
     * bookId, id and wapBookId are three separate ints. getBookId and getId return whatever was
     * set for each, so one may be 0 while another is filled.
     */
    private int bookId;
    private String bookName;
    private String bookPic;
    private int chapterCount;
    private int chapterVerCode;
    /**
     * Category codes and their names, such as classify with classifyName and classifySecond with
     * classifySecondName, are set independently, and the class never derives one of a pair from
     * the other.
     */
    private int classify;
    private String classifyName;
    private int classifySecond;
    private String classifySecondName;
    private String copyrightName;
    private String cpsBookUpdateTime;
    /**
     * createTime, updateTime and cpsBookUpdateTime are unparsed Strings kept in whatever form the
     * setter received.
     */
    private String createTime;
    /**
     * The two delivery counts and maxFreeCount are not checked against chapterCount. For example,
     * maxFreeCount 80 with chapterCount 20 is stored unchanged.
     */
    private int deliveryChapterCount;
    private int deliveryChapterCountEffect;
    private String extendstr;
    private String extendstr2;
    /**
     * fullFlag, hide, isFee, isGoRead and isVipFree are int flags that accept any value. A flag
     * that was never set reads as 0.
     */
    private int fullFlag;
    private int group;
    private int hide;
    private int iconId;
    private int id;
    private String intro;
    private int isFee;
    private int isGoRead;
    private int isVipFree;
    private int latestChapterId;
    private String latestChapterName;
    private int maxFreeCount;
    private String protagonist;
    private String readerDesc;
    private int readers;
    private String recommend;
    /**
     * recommendList is typed Object, so any value fits. The caller has to test its runtime type
     * before casting, because this class never checks it.
     */
    private Object recommendList;
    private int status;
    /**
     * templateIds, extendstr and extendstr2 are single Strings that this class never splits or
     * interprets.
     */
    private String templateIds;
    /**
     * unitCprice is an int, so a price with a fractional part cannot be held here.
     */
    private int unitCprice;
    private String updateTime;
    private int wapBookId;
    private int words;
    /**
     * score is a String, not a number. A value such as 9.5 stays text, so sorting or comparing by
     * score needs the caller to parse it first.
     */
    private String score;
    /**
     * iconUrl is held beside the int iconId, and neither field is filled from the other.
     */
    private String iconUrl;
    private String alg;

    public String getAuthorName() {
        return authorName;
    }

    public int getBookId() {
        return bookId;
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

    /**
     * Returns the stored reference itself with no copy, so changes made through it are visible to
     * later callers.
     */
    public Object getRecommendList() {
        return recommendList;
    }

    public int getStatus() {
        return status;
    }

    public String getTemplateIds() {
        return templateIds;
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
     * Returns the score text as set, or null if setScore was never called.
     */
    public String getScore() {
        return score;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * The setters from here assign directly, with no null or range checks. Calling one again
     * overwrites the earlier value.
     */
    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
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

    /**
     * Stores the caller's reference as is, so later changes to that object show up through
     * getRecommendList.
     */
    public void setRecommendList(Object recommendList) {
        this.recommendList = recommendList;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTemplateIds(String templateIds) {
        this.templateIds = templateIds;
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

    public void setWords(int words) {
        this.words = words;
    }

    public void setScore(String score) {
        this.score = score;
    }

    /**
     * iconUrl is stored without any format check, and a null argument is kept as null.
     */
    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
