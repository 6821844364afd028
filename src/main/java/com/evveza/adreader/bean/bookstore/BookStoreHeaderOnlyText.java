/*
 * Carries a header's display name, subtitle, id, isMore value and hdMoreId as private fields.
 * Plain getters and setters store and return them without validation. Unset ints read as 0 and
 * unset Strings as null.
 */
package com.evveza.adreader.bean.bookstore;

public class BookStoreHeaderOnlyText {
    private String displayName;
    private int hdMoreId;
    private int id;
    private int isMore;
    private String subTitle;

    public String getDisplayName() {
        return this.displayName;
    }

    public int getHdMoreId() {
        return this.hdMoreId;
    }

    public int getId() {
        return this.id;
    }

    public int getIsMore() {
        return this.isMore;
    }

    public String getSubTitle() {
        return this.subTitle;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setHdMoreId(int hdMoreId) {
        this.hdMoreId = hdMoreId;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * isMore is an int, so any value is stored, not only 0 or 1, and nothing ties it to hdMoreId.
     */
    public void setIsMore(int isMore) {
        this.isMore = isMore;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }
}
