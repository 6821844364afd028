package com.umeng.umzid.pro;

/**
 * Presenter of the recommended-apps list: a(posId, page, pageSize) loads one page (1-based).
 */
public interface ew {
    void a(int posId, int page, int pageSize);
}
