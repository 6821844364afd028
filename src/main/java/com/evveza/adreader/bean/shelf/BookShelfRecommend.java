/*
 * Describes a shelf-recommendation JSON payload that Gson maps into nested objects. The top-level
 * keys "1", "2", "3", "5" and "6" each hold a group, and each group carries its own header values
 * and a list of book entries. Data flows only from the deserializer into the fields and out
 * through the getters; no method computes, checks or derives anything. Key "5" holds an array of
 * groups; the other keys hold a single group each. Every group and entry shape is its own class
 * with no shared supertype, so a change to one shape does not carry over to the others.
 */
package com.evveza.adreader.bean.shelf;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The top-level object has no field for any key other than the five annotated ones, so Gson skips
 * a key such as "4" while parsing. A mapped key that is missing, or sent as null, leaves its field
 * null, so every getter here can return null.
 */
public class BookShelfRecommend {

    /**
     * The annotation binds the JSON key to this field. The Java field name plays no part in
     * parsing and can be renamed, but the quoted key must match what the payload sends.
     */
    @SerializedName("1")
    private FirstGroupBean firstGroup;
    /**
     * Parsed the same way as key "1", into its own group type.
     */
    @SerializedName("2")
    private SecondGroupBean secondGroup;
    @SerializedName("3")
    private ThirdGroupBean thirdGroup;
    /**
     * Unlike the other keys, "5" must be a JSON array. If the payload sends a single object here,
     * Gson throws while reading, and the whole top-level object fails to parse, not just this
     * field.
     */
    @SerializedName("5")
    private List<FifthGroupBean> fifthGroup;
    /**
     * A single object, like keys "1" to "3". Its entries carry far fewer fields than the other
     * groups' entries.
     */
    @SerializedName("6")
    private SixthGroupBean sixthGroup;

    public FirstGroupBean getFirstGroup() {
        return firstGroup;
    }

    public SecondGroupBean getSecondGroup() {
        return secondGroup;
    }

    public ThirdGroupBean getThirdGroup() {
        return thirdGroup;
    }

    /**
     * Returns the list Gson built, not a copy, so adding or removing groups through it changes
     * this object.
     */
    public List<FifthGroupBean> getFifthGroup() {
        return fifthGroup;
    }

    public SixthGroupBean getSixthGroup() {
        return sixthGroup;
    }

    public void setFirstGroup(FirstGroupBean firstGroup) {
        this.firstGroup = firstGroup;
    }

    public void setSecondGroup(SecondGroupBean secondGroup) {
        this.secondGroup = secondGroup;
    }

    public void setThirdGroup(ThirdGroupBean thirdGroup) {
        this.thirdGroup = thirdGroup;
    }

    /**
     * Stores the caller's list reference as is, so later changes the caller makes to that list are
     * visible through getFifthGroup.
     */
    public void setFifthGroup(List<FifthGroupBean> fifthGroup) {
        this.fifthGroup = fifthGroup;
    }

    public void setSixthGroup(SixthGroupBean sixthGroup) {
        this.sixthGroup = sixthGroup;
    }

    /**
     * Declared static so Gson can create it with its implicit no-argument constructor, without an
     * enclosing BookShelfRecommend. None of its fields has a SerializedName, so each JSON key must
     * match the Java field name exactly. A renamed field is simply left at its default, with no
     * error.
     */
    public static class FirstGroupBean {

        /**
         * The int header values stay 0 when their keys are missing, so 0 cannot be told apart from
         * "not sent". count is stored as received, and nothing here compares it with the size of
         * list.
         */
        private int count;
        private int feeType;
        private int id;
        private String name;
        private int recomWay;
        private int type;
        /**
         * Null when the key is missing and empty when the payload sends an empty array, so code
         * that iterates it must handle both.
         */
        private List<FirstGroupItem> list;

        public int getCount() {
            return count;
        }

        public int getFeeType() {
            return feeType;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getRecomWay() {
            return recomWay;
        }

        public int getType() {
            return type;
        }

        /**
         * Returns the parsed list itself. Sorting or filtering it in place changes what every
         * other holder of this group sees.
         */
        public List<FirstGroupItem> getList() {
            return list;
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

        public void setName(String name) {
            this.name = name;
        }

        public void setRecomWay(int recomWay) {
            this.recomWay = recomWay;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setList(List<FirstGroupItem> list) {
            this.list = list;
        }

        /**
         * One book entry of the first group. Chapter ids are Strings while bookId and wapBookId
         * are ints. Gson accepts a JSON number into a String field, but a quoted non-numeric value
         * in an int field makes the whole parse fail.
         */
        public static class FirstGroupItem {

            private String author;
            private int bookId;
            private String bookName;
            private String coverContent;
            private int type;
            /**
             * Parsed as a 32-bit int. A JSON value above 2147483647 makes Gson throw instead of
             * wrapping around.
             */
            private int readers;
            private String tips;
            private String iconUrl;
            private String jumpUrl;
            private String firstChapterId;
            private String curReadChapterId;
            private int dftOpen;
            private String copyrightName;
            private int showTag;
            private String bookIntro;
            private int wapBookId;
            private String source;
            private String bookCover;
            private String classifySecondName;
            /**
             * Both title and bookName exist on the entry. Nothing here fills one from the other,
             * so either may be null while the other is set.
             */
            private String title;

            public String getAuthor() {
                return author;
            }

            public int getBookId() {
                return bookId;
            }

            public String getBookName() {
                return bookName;
            }

            public String getCoverContent() {
                return coverContent;
            }

            public int getType() {
                return type;
            }

            public int getReaders() {
                return readers;
            }

            public String getTips() {
                return tips;
            }

            public String getIconUrl() {
                return iconUrl;
            }

            public String getJumpUrl() {
                return jumpUrl;
            }

            public String getFirstChapterId() {
                return firstChapterId;
            }

            public String getCurReadChapterId() {
                return curReadChapterId;
            }

            public int getDftOpen() {
                return dftOpen;
            }

            public String getCopyrightName() {
                return copyrightName;
            }

            public int getShowTag() {
                return showTag;
            }

            public String getBookIntro() {
                return bookIntro;
            }

            public int getWapBookId() {
                return wapBookId;
            }

            public String getSource() {
                return source;
            }

            public String getBookCover() {
                return bookCover;
            }

            public String getClassifySecondName() {
                return classifySecondName;
            }

            public String getTitle() {
                return title;
            }

            public void setAuthor(String author) {
                this.author = author;
            }

            public void setBookId(int bookId) {
                this.bookId = bookId;
            }

            public void setBookName(String bookName) {
                this.bookName = bookName;
            }

            public void setCoverContent(String coverContent) {
                this.coverContent = coverContent;
            }

            public void setType(int type) {
                this.type = type;
            }

            public void setReaders(int readers) {
                this.readers = readers;
            }

            public void setTips(String tips) {
                this.tips = tips;
            }

            public void setIconUrl(String iconUrl) {
                this.iconUrl = iconUrl;
            }

            public void setJumpUrl(String jumpUrl) {
                this.jumpUrl = jumpUrl;
            }

            public void setFirstChapterId(String firstChapterId) {
                this.firstChapterId = firstChapterId;
            }

            public void setCurReadChapterId(String curReadChapterId) {
                this.curReadChapterId = curReadChapterId;
            }

            public void setDftOpen(int dftOpen) {
                this.dftOpen = dftOpen;
            }

            public void setCopyrightName(String copyrightName) {
                this.copyrightName = copyrightName;
            }

            public void setShowTag(int showTag) {
                this.showTag = showTag;
            }

            public void setBookIntro(String bookIntro) {
                this.bookIntro = bookIntro;
            }

            public void setWapBookId(int wapBookId) {
                this.wapBookId = wapBookId;
            }

            public void setSource(String source) {
                this.source = source;
            }

            public void setBookCover(String bookCover) {
                this.bookCover = bookCover;
            }

            public void setClassifySecondName(String classifySecondName) {
                this.classifySecondName = classifySecondName;
            }

            public void setTitle(String title) {
                this.title = title;
            }
        }


    }

    /**
     * Has the same header fields as the first group but a separate entry class. A header field
     * added for all groups must be added to each group class, because they share no supertype.
     */
    public static class SecondGroupBean {

        private int count;
        private int feeType;
        private int id;
        private String name;
        private int recomWay;
        private int type;
        /**
         * Same null-versus-empty rule as the first group's list: a missing key gives null, an
         * empty array gives an empty list.
         */
        private List<SecondGroupItem> list;

        public int getCount() {
            return count;
        }

        public int getFeeType() {
            return feeType;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getRecomWay() {
            return recomWay;
        }

        public int getType() {
            return type;
        }

        public List<SecondGroupItem> getList() {
            return list;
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

        public void setName(String name) {
            this.name = name;
        }

        public void setRecomWay(int recomWay) {
            this.recomWay = recomWay;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setList(List<SecondGroupItem> list) {
            this.list = list;
        }

        /**
         * Declares the same twenty fields as the first group's entry, in a different order. Gson
         * maps by name, so the order of the declarations has no effect on parsing.
         */
        public static class SecondGroupItem {

            private String author;
            private int bookId;
            private String bookName;
            private String coverContent;
            /**
             * A String like the other chapter ids, so a numeric chapter id in the JSON arrives
             * here as its decimal text.
             */
            private String curReadChapterId;
            private int dftOpen;
            private String firstChapterId;
            private int readers;
            private String tips;
            private int type;
            private String iconUrl;
            private String jumpUrl;
            private String copyrightName;
            private int showTag;
            private String bookIntro;
            private int wapBookId;
            private String source;
            private String bookCover;
            private String classifySecondName;
            /**
             * Missing String keys leave their fields null; only the int fields fall back to 0.
             */
            private String title;

            public String getAuthor() {
                return author;
            }

            public int getBookId() {
                return bookId;
            }

            public String getBookName() {
                return bookName;
            }

            public String getCoverContent() {
                return coverContent;
            }

            public String getCurReadChapterId() {
                return curReadChapterId;
            }

            public int getDftOpen() {
                return dftOpen;
            }

            public String getFirstChapterId() {
                return firstChapterId;
            }

            public int getReaders() {
                return readers;
            }

            public int getType() {
                return type;
            }

            public String getTips() {
                return tips;
            }

            public String getIconUrl() {
                return iconUrl;
            }

            public String getJumpUrl() {
                return jumpUrl;
            }

            public String getCopyrightName() {
                return copyrightName;
            }

            public int getShowTag() {
                return showTag;
            }

            public String getBookIntro() {
                return bookIntro;
            }

            public int getWapBookId() {
                return wapBookId;
            }

            public String getSource() {
                return source;
            }

            public String getBookCover() {
                return bookCover;
            }

            public String getClassifySecondName() {
                return classifySecondName;
            }

            public String getTitle() {
                return title;
            }

            public void setTips(String tips) {
                this.tips = tips;
            }

            public void setAuthor(String author) {
                this.author = author;
            }

            public void setBookId(int bookId) {
                this.bookId = bookId;
            }

            public void setBookName(String bookName) {
                this.bookName = bookName;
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

            public void setReaders(int readers) {
                this.readers = readers;
            }

            public void setType(int type) {
                this.type = type;
            }

            public void setIconUrl(String iconUrl) {
                this.iconUrl = iconUrl;
            }

            public void setJumpUrl(String jumpUrl) {
                this.jumpUrl = jumpUrl;
            }

            public void setCopyrightName(String copyrightName) {
                this.copyrightName = copyrightName;
            }

            public void setShowTag(int showTag) {
                this.showTag = showTag;
            }

            public void setBookIntro(String bookIntro) {
                this.bookIntro = bookIntro;
            }

            public void setWapBookId(int wapBookId) {
                this.wapBookId = wapBookId;
            }

            public void setSource(String source) {
                this.source = source;
            }

            public void setBookCover(String bookCover) {
                this.bookCover = bookCover;
            }

            public void setClassifySecondName(String classifySecondName) {
                this.classifySecondName = classifySecondName;
            }

            public void setTitle(String title) {
                this.title = title;
            }
        }
    }

    /**
     * The same header fields as the first two groups. Its entries differ from theirs in one extra
     * field, chapterCount.
     */
    public static class ThirdGroupBean {

        private int count;
        private int feeType;
        private int id;
        private String name;
        private int recomWay;
        private int type;
        /**
         * Gson fills this with ThirdGroupItem objects, so code must not read it through another
         * group's entry type.
         */
        private List<ThirdGroupItem> list;

        public int getCount() {
            return count;
        }

        public int getFeeType() {
            return feeType;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getRecomWay() {
            return recomWay;
        }

        public int getType() {
            return type;
        }

        public List<ThirdGroupItem> getList() {
            return list;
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

        public void setName(String name) {
            this.name = name;
        }

        public void setRecomWay(int recomWay) {
            this.recomWay = recomWay;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setList(List<ThirdGroupItem> list) {
            this.list = list;
        }

        /**
         * The same twenty fields as the first two entry types, plus chapterCount.
         */
        public static class ThirdGroupItem {

            private String author;
            private int bookId;
            private String bookName;
            private String coverContent;
            private String tips;
            private int type;
            private String iconUrl;
            private String jumpUrl;
            private String curReadChapterId;
            private String firstChapterId;
            private int dftOpen;
            private String copyrightName;
            private int readers;
            private int showTag;
            private String bookIntro;
            private int wapBookId;
            private String source;
            private String bookCover;
            private String classifySecondName;
            private String title;
            /**
             * Has a getter but no setter. Gson writes fields directly by reflection, so parsing
             * still fills it, while other code can only read it. A missing key leaves it at 0.
             */
            private int chapterCount;

            public String getAuthor() {
                return author;
            }

            public int getBookId() {
                return bookId;
            }

            public String getBookName() {
                return bookName;
            }

            public String getCoverContent() {
                return coverContent;
            }

            public String getTips() {
                return tips;
            }

            public int getType() {
                return type;
            }

            public String getIconUrl() {
                return iconUrl;
            }

            public String getJumpUrl() {
                return jumpUrl;
            }

            public String getCurReadChapterId() {
                return curReadChapterId;
            }

            public String getFirstChapterId() {
                return firstChapterId;
            }

            public int getDftOpen() {
                return dftOpen;
            }

            public String getCopyrightName() {
                return copyrightName;
            }

            public int getReaders() {
                return readers;
            }

            public int getShowTag() {
                return showTag;
            }

            public String getBookIntro() {
                return bookIntro;
            }

            public int getWapBookId() {
                return wapBookId;
            }

            public String getSource() {
                return source;
            }

            public String getBookCover() {
                return bookCover;
            }

            public String getClassifySecondName() {
                return classifySecondName;
            }

            public String getTitle() {
                return title;
            }

            public int getChapterCount() {
                return chapterCount;
            }

            public void setAuthor(String author) {
                this.author = author;
            }

            public void setBookId(int bookId) {
                this.bookId = bookId;
            }

            public void setBookName(String bookName) {
                this.bookName = bookName;
            }

            public void setCoverContent(String coverContent) {
                this.coverContent = coverContent;
            }

            public void setTips(String tips) {
                this.tips = tips;
            }

            public void setType(int type) {
                this.type = type;
            }

            public void setIconUrl(String iconUrl) {
                this.iconUrl = iconUrl;
            }

            public void setJumpUrl(String jumpUrl) {
                this.jumpUrl = jumpUrl;
            }

            public void setCurReadChapterId(String curReadChapterId) {
                this.curReadChapterId = curReadChapterId;
            }

            public void setFirstChapterId(String firstChapterId) {
                this.firstChapterId = firstChapterId;
            }

            public void setDftOpen(int dftOpen) {
                this.dftOpen = dftOpen;
            }

            public void setCopyrightName(String copyrightName) {
                this.copyrightName = copyrightName;
            }

            public void setReaders(int readers) {
                this.readers = readers;
            }

            public void setShowTag(int showTag) {
                this.showTag = showTag;
            }

            public void setBookIntro(String bookIntro) {
                this.bookIntro = bookIntro;
            }

            public void setWapBookId(int wapBookId) {
                this.wapBookId = wapBookId;
            }

            public void setSource(String source) {
                this.source = source;
            }

            public void setBookCover(String bookCover) {
                this.bookCover = bookCover;
            }

            public void setClassifySecondName(String classifySecondName) {
                this.classifySecondName = classifySecondName;
            }

            public void setTitle(String title) {
                this.title = title;
            }
        }
    }

    /**
     * Adds six pop-prefixed fields to the common header. Because key "5" is an array, several of
     * these groups can arrive together, each with its own pop values and entries.
     */
    public static class FifthGroupBean {

        private int count;
        private int feeType;
        private int id;
        private String name;
        /**
         * popCount and popDays are stored as sent. Nothing here counts or limits anything with
         * them.
         */
        private int popCount;
        private int popDays;
        /**
         * popStartTime and popEndTime are 32-bit ints, so a JSON value above 2147483647 makes the
         * whole parse fail. Their unit is not set by this class.
         */
        private int popEndTime;
        /**
         * popPosition and popStyle are free strings, not checked against any set of values here. A
         * missing key leaves them null.
         */
        private String popPosition;
        private int popStartTime;
        private String popStyle;
        private int recomWay;
        private int type;
        private List<FifthGroupItem> list;

        public int getCount() {
            return count;
        }

        public int getFeeType() {
            return feeType;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getPopCount() {
            return popCount;
        }

        public int getPopDays() {
            return popDays;
        }

        public int getPopEndTime() {
            return popEndTime;
        }

        public String getPopPosition() {
            return popPosition;
        }

        public int getPopStartTime() {
            return popStartTime;
        }

        public String getPopStyle() {
            return popStyle;
        }

        public int getRecomWay() {
            return recomWay;
        }

        public int getType() {
            return type;
        }

        /**
         * The entry list of this one group. Entries of other fifth-group objects sit in those
         * objects' own lists.
         */
        public List<FifthGroupItem> getList() {
            return list;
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

        public void setName(String name) {
            this.name = name;
        }

        public void setPopCount(int popCount) {
            this.popCount = popCount;
        }

        public void setPopDays(int popDays) {
            this.popDays = popDays;
        }

        public void setPopEndTime(int popEndTime) {
            this.popEndTime = popEndTime;
        }

        public void setPopPosition(String popPosition) {
            this.popPosition = popPosition;
        }

        public void setPopStartTime(int popStartTime) {
            this.popStartTime = popStartTime;
        }

        public void setPopStyle(String popStyle) {
            this.popStyle = popStyle;
        }

        public void setRecomWay(int recomWay) {
            this.recomWay = recomWay;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setList(List<FifthGroupItem> list) {
            this.list = list;
        }

        /**
         * Carries the same twenty fields as the entries of the first three groups. It shares no
         * supertype with them, so code that shows entries from several groups must read each type
         * through its own getters.
         */
        public static class FifthGroupItem {

            private String author;
            private String bookCover;
            private int bookId;
            private String bookIntro;
            private String bookName;
            private String copyrightName;
            private String coverContent;
            private String curReadChapterId;
            private int dftOpen;
            private String firstChapterId;
            private String iconUrl;
            private String jumpUrl;
            private int readers; //阅读人数
            private String tips;
            private String title;
            private int type;
            private String classifySecondName;
            private String source;
            private int wapBookId;
            /**
             * Like the other ints on this entry, showTag reads 0 when the key is missing.
             */
            private int showTag;

            public String getAuthor() {
                return author;
            }

            public String getBookCover() {
                return bookCover;
            }

            public int getBookId() {
                return bookId;
            }

            public String getBookIntro() {
                return bookIntro;
            }

            public String getBookName() {
                return bookName;
            }

            public String getCopyrightName() {
                return copyrightName;
            }

            public String getCoverContent() {
                return coverContent;
            }

            public String getCurReadChapterId() {
                return curReadChapterId;
            }

            public int getDftOpen() {
                return dftOpen;
            }

            public String getFirstChapterId() {
                return firstChapterId;
            }

            public String getIconUrl() {
                return iconUrl;
            }

            public String getJumpUrl() {
                return jumpUrl;
            }

            public int getReaders() {
                return readers;
            }

            public String getTips() {
                return tips;
            }

            public String getTitle() {
                return title;
            }

            public int getType() {
                return type;
            }

            public String getClassifySecondName() {
                return classifySecondName;
            }

            public String getSource() {
                return source;
            }

            public int getWapBookId() {
                return wapBookId;
            }

            public int getShowTag() {
                return showTag;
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

            public void setJumpUrl(String jumpUrl) {
                this.jumpUrl = jumpUrl;
            }

            public void setReaders(int readers) {
                this.readers = readers;
            }

            public void setTips(String tips) {
                this.tips = tips;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setType(int type) {
                this.type = type;
            }

            public void setClassifySecondName(String classifySecondName) {
                this.classifySecondName = classifySecondName;
            }

            public void setSource(String source) {
                this.source = source;
            }

            public void setWapBookId(int wapBookId) {
                this.wapBookId = wapBookId;
            }

            public void setShowTag(int showTag) {
                this.showTag = showTag;
            }
        }
    }

    /**
     * The same six header fields as the first three groups, with its own reduced entry type.
     */
    public static class SixthGroupBean {

        private int count;
        private int feeType;
        private int id;
        private String name;
        private int recomWay;
        private int type;
        /**
         * Null when the key is missing. This is the only list whose entries expose no author, name
         * or chapter data.
         */
        private List<SixthGroupItem> list;

        public int getCount() {
            return count;
        }

        public int getFeeType() {
            return feeType;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getRecomWay() {
            return recomWay;
        }

        public int getType() {
            return type;
        }

        public List<SixthGroupItem> getList() {
            return list;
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

        public void setName(String name) {
            this.name = name;
        }

        public void setRecomWay(int recomWay) {
            this.recomWay = recomWay;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setList(List<SixthGroupItem> list) {
            this.list = list;
        }

        /**
         * Declares only five fields. Keys the other entry types carry, such as author or bookName,
         * are skipped by Gson if present, so they are not reachable for sixth-group entries.
         */
        public static class SixthGroupItem {

            /**
             * An entry whose JSON has no bookId reads as 0 here.
             */
            private int bookId;
            private String iconUrl;
            /**
             * jumpUrl and iconUrl are kept exactly as sent. This class neither checks nor
             * completes them.
             */
            private String jumpUrl;
            private String title;
            private int type;

            public int getBookId() {
                return bookId;
            }

            public String getIconUrl() {
                return iconUrl;
            }

            public String getJumpUrl() {
                return jumpUrl;
            }

            public String getTitle() {
                return title;
            }

            public int getType() {
                return type;
            }

            public void setBookId(int bookId) {
                this.bookId = bookId;
            }

            public void setIconUrl(String iconUrl) {
                this.iconUrl = iconUrl;
            }

            public void setJumpUrl(String jumpUrl) {
                this.jumpUrl = jumpUrl;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setType(int type) {
                this.type = type;
            }
        }
    }
}
