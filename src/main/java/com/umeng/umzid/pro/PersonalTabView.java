/*
 * Receives each personal-centre result. An empty error message tells the view to supply its own
 * text.
 */
package com.umeng.umzid.pro;

/**
 * The personal tab as its presenter sees it. The answers may arrive on any thread.
 */
public interface PersonalTabView {
    void loadSuccess(PersonalCenterBean bean);

    void loadError(int code, String errorMsg);

    void setPresenter(PersonalTabPresenter presenter);
}
