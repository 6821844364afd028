package com.umeng.umzid.pro;

/**
 * Presenter of the personal tab: a() loads the personal centre, cancel() drops a load in flight
 * so that its answer reaches no view.
 */
public interface iw {
    void a();

    void cancel();
}
