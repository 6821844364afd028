/*
 * Holds one book entry for a native rank list: author and book names, cover, second-level category
 * name, icon id and icon URL, id, isGoRead, reader description, units, word count, intro and
 * recommend text. Each field is private with one plain getter and one setter that store and return
 * the value unchanged. Until a setter runs, ints read as 0 and Strings read as null.
 */
package com.evveza.adreader.bean.bookstore;

public class BookStoreRankNativeListBean {

    private String authorName;
    private String bookName;
    private String bookPic;
    private String classifySecondName;
    private int iconId;
    private int id;
    /**
     * isGoRead is an int, so any value is accepted, and a value that was never set reads as 0.
     */
    private int isGoRead;
    private String readerDesc;
    /**
     * units is a String held apart from the int words. Nothing here combines them into display
     * text.
     */
    private String units;
    private int words;
    /**
     * iconUrl and iconId are both kept, with no code choosing between them or deriving one from
     * the other.
     */
    private String iconUrl;
    private String intro;
    private String recommend;

    public String getAuthorName() {
        return authorName;
    }

    public String getBookName() {
        return bookName;
    }

    public String getBookPic() {
        return bookPic;
    }

    public String getClassifySecondName() {
        return classifySecondName;
    }

    public int getIconId() {
        return iconId;
    }

    public int getId() {
        return id;
    }

    public int getIsGoRead() {
        return isGoRead;
    }

    public String getReaderDesc() {
        return readerDesc;
    }

    public String getUnits() {
        return units;
    }

    public int getWords() {
        return words;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getIntro() {
        return intro;
    }

    public String getRecommend() {
        return recommend;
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

    public void setClassifySecondName(String classifySecondName) {
        this.classifySecondName = classifySecondName;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsGoRead(int isGoRead) {
        this.isGoRead = isGoRead;
    }

    public void setReaderDesc(String readerDesc) {
        this.readerDesc = readerDesc;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public void setWords(int words) {
        this.words = words;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    /**
     * recommend is stored as given, and a null argument leaves getRecommend returning null.
     */
    public void setRecommend(String recommend) {
        this.recommend = recommend;
    }
}
