/*
 * Carries one search-list row's data; each view holder reads only its own fields: history name and
 * index, associate word and index, result book with sort value and index, or recommendations.
 */
package com.evveza.adreader.viewHolder.search;

import com.umeng.umzid.pro.SearchResultPage;
import com.umeng.umzid.pro.AssociateWord;

import java.util.List;

public class SearchRenderObject {
    public int type = -1;

    public int searchNameIndex = 0;
    public String searchName = "";

    public int bookIndex = 0;
    public AssociateWord bookInfo;

    public String sortValue = "";
    public int resultIndex = 0;
    public SearchResultPage.FoundBook listBean;

    public String associateWord;

    public List<SearchResultPage.RecommendedBook> recommendList;
}
