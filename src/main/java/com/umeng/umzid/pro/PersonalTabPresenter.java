/*
 * Contract the personal tab uses to fetch its data and to detach itself, so that late answers are
 * dropped.
 */
package com.umeng.umzid.pro;

/**
 * Presenter of the personal tab: loadPersonalCenter() loads the personal centre, cancel() drops a
 * load in flight so that its answer reaches no view.
 */
public interface PersonalTabPresenter {
    void loadPersonalCenter();

    void cancel();
}
