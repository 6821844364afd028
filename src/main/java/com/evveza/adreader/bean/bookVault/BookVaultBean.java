/*
 * Mirrors the vault's JSON as a read-only tree: a section holds items, which group classify
 * entries, rank lists and an ads block with a banner list. Every level has getters only, and any
 * list or object missing from the JSON stays null, so a caller walking from getItems down to
 * getBanList checks each step.
 */
package com.evveza.adreader.bean.bookVault;

import java.util.List;

/**
 * One vault section (a tab of the selected page): its classify entries, its rank lists and its
 * banner ads. choice 1 marks the section shown first.
 */
public class BookVaultBean {

    private int id;
    private String name;
    private int choice;
    private ItemsBean items;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getChoice() {
        return choice;
    }

    public ItemsBean getItems() {
        return items;
    }

    public static class ItemsBean {
        private List<ClassifyListBean> classifyList;
        private List<RankListBean> rankList;
        /**
         * ads is an object that wraps banList, not a list itself, so the banners sit one level
         * deeper than the other two lists.
         */
        private AdsBean ads;

        public List<ClassifyListBean> getClassifyList() {
            return classifyList;
        }

        public List<RankListBean> getRankList() {
            return rankList;
        }

        public AdsBean getAds() {
            return ads;
        }

        public static class AdsBean {
            private List<BanListBean> banList;

            public List<BanListBean> getBanList() {
                return banList;
            }

            /**
             * One banner picture and the address it points to, with its id and name as the JSON
             * gives them.
             */
            public static class BanListBean {
                private int id;
                private String name;
                private String imageUrl;
                private String jumpUrl;

                public int getId() {
                    return id;
                }

                public String getName() {
                    return name;
                }

                public String getImageUrl() {
                    return imageUrl;
                }

                public String getJumpUrl() {
                    return jumpUrl;
                }
            }
        }

        /**
         * One classify entry: a name, a recommend text and books for which only the cover picture
         * is kept.
         */
        public static class ClassifyListBean {
            private int id;
            private String name;
            private String recommend;
            private List<BookListBean> bookList;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getRecommend() {
                return recommend;
            }

            public List<BookListBean> getBookList() {
                return bookList;
            }

            /**
             * Only the cover is modelled; any other book fields in the answer are not kept.
             */
            public static class BookListBean {
                private String bookPic;

                public String getBookPic() {
                    return bookPic;
                }
            }
        }

        /**
         * One rank list of the section, named by displayName, with a choice flag of its own,
         * separate from the section's.
         */
        public static class RankListBean {
            private int id;
            private String displayName;
            private int choice;

            public int getId() {
                return id;
            }

            public String getDisplayName() {
                return displayName;
            }

            public int getChoice() {
                return choice;
            }
        }
    }
}
