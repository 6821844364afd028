/*
 * Holds one book entry for a ranked list: author and book names, cover, second-level category
 * name, icon id, id, reader description, sort position, units and word count. Each field is
 * private with one plain getter and one setter that assign and return the value without checks.
 * Until a setter runs, ints read as 0 and Strings read as null.
 */
package com.evveza.adreader.bean.bookVault;

public class BookVaultRankListBean {

    private String authorName;
    private String bookName;
    private String bookPic;
    private String classifySecondName;
    private int iconId;
    private int id;
    private String readerDesc;
    /**
     * sort is stored exactly as given. This class neither orders entries by it nor checks that two
     * entries in a list carry different values.
     */
    private int sort;
    private String units;
    /**
     * words is an int that is held apart from the String units, and nothing here formats one into
     * the other.
     */
    private int words;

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

    public String getReaderDesc() {
        return readerDesc;
    }

    public int getSort() {
        return sort;
    }

    public String getUnits() {
        return units;
    }

    public int getWords() {
        return words;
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

    public void setReaderDesc(String readerDesc) {
        this.readerDesc = readerDesc;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public void setWords(int words) {
        this.words = words;
    }
}
