/*
 * Requests one channel page and routes the outcome to the view. A transport failure goes to
 * loadErrorNoNet, a non-zero code or unparseable data goes to loadErrorNoData, and anything else
 * becomes a StoreChannelInfo passed to loadSuccess.
 */
package com.umeng.umzid.pro;

import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.service.api.BookStoreApi;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.util.CommonUtils;

/**
 * Loads a single store channel page (title and feed flag) for its view, which it joins to itself
 * on creation.
 */
public class StoreChannelPresenterImpl implements StoreChannelPresenter {

    private final StoreChannelView view;

    public StoreChannelPresenterImpl(StoreChannelView view) {
        this.view = view;
        // Constructing the presenter is what wires the view to it; no separate setter call is
        // needed.
        view.setPresenter(this);
    }

    @Override
    public void loadPage(int channelId) {
        BookStoreApi.instance().getBookStorePageSingle(EvveZaApplication.getInstance(), channelId + "", new ApiListener() {
            @Override
            public void onFailure(int code, String msg) {
                view.loadErrorNoNet(code, msg);
            }

            @Override
            public void onResponse(ApiResponse response) {
                if (response.getCode() != 0) {
                    view.loadErrorNoData(response.getCode(), response.getMsg());
                    return;
                }
                Page page = CommonUtils.parseJson(response.getData(), Page.class);
                if (page == null) {
                    // The code has already passed the check above, so this path always reports
                    // code 0; for example, code 0 with data that does not parse gives
                    // loadErrorNoData(0, msg).
                    view.loadErrorNoData(response.getCode(), response.getMsg());
                    return;
                }
                view.loadSuccess(new StoreChannelInfo(page.title == null ? "" : page.title, page.feedPage));
            }
        }, null);
    }

    private static class Page {
        String title;
        int feedPage;
    }
}
