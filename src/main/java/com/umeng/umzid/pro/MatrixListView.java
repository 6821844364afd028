/*
 * Receives the outcome of each loadPage call. Its presenter is handed to it once, by the
 * presenter's constructor.
 */
package com.umeng.umzid.pro;

/**
 * The recommended-apps list as its presenter sees it. The answers may arrive on any thread.
 */
public interface MatrixListView {
    void loadSuccess(MatrixListPage response);

    void loadError(int code, String msg);

    void setPresenter(MatrixListPresenter presenter);
}
