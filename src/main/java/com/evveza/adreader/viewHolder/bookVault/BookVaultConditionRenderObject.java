/*
 * Plain row data for the vault filter list, built by whoever fills the list and read by its view
 * holders.
 */
package com.evveza.adreader.viewHolder.bookVault;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the vault filter list. type: 0 the filter header (list holds the
 * BookVaultConditionDataBean dimensions), 1 a book (list holds one BookVaultConditionSearchDataBean),
 * 100 the end-of-list tip, 101 the load-error row. orderBy is the order the rows were searched by.
 */
public class BookVaultConditionRenderObject {

    public int type;
    public String orderBy;
    public String prefix;
    /**
     * Final, so a row's items are added to this list rather than replacing it; a new row starts
     * empty.
     */
    public final List<Object> list = new ArrayList<>();
}
