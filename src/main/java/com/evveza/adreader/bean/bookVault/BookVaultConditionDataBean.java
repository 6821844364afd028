/*
 * One filter dimension with its options; choseKey is the only mutable field, so the chosen option
 * changes in place while key and options stay as delivered.
 */
package com.evveza.adreader.bean.bookVault;

import java.util.List;

/**
 * One filter dimension of the vault (key "wordsRange", "fullFlag", "orderBy", ...): its options,
 * and choseKey, the index of the option chosen.
 */
public class BookVaultConditionDataBean {

    private String key;
    /**
     * Indexes list and so must stay between 0 and list.size() - 1, which nothing here checks; with
     * options A, B and C, choseKey 2 chooses C.
     */
    private int choseKey;
    private List<ListBean> list;

    public String getKey() {
        return key;
    }

    public int getChoseKey() {
        return choseKey;
    }

    public void setChoseKey(int choseKey) {
        this.choseKey = choseKey;
    }

    public List<ListBean> getList() {
        return list;
    }

    /**
     * One option: the name shown and the value sent to the search.
     */
    public static class ListBean {
        private int id;
        private String name;
        private String value;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
