/*
 * Contract the recommended-apps list calls to request pages; MatrixListPresenterImpl implements
 * it.
 */
package com.umeng.umzid.pro;

/**
 * Presenter of the recommended-apps list: loadPage(posId, page, pageSize) loads one page (1-based).
 */
public interface MatrixListPresenter {
    void loadPage(int posId, int page, int pageSize);
}
