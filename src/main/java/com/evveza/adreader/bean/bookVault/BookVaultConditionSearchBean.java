/*
 * Wraps one page of search results in a single read-only list, which is null when the answer has
 * none.
 */
package com.evveza.adreader.bean.bookVault;

import java.util.List;

/**
 * One page of books matching the vault filter.
 */
public class BookVaultConditionSearchBean {

    private List<BookVaultConditionSearchDataBean> list;

    public List<BookVaultConditionSearchDataBean> getList() {
        return list;
    }
}
