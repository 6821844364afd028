/*
 * Turns a page request into a form POST for the matrix-list action and routes the answer to the
 * view. A non-zero server code, an unparsable body or a transport failure each become loadError. A
 * parsed page becomes loadSuccess, always with a non-null list. The view is fixed at construction,
 * and every answer reaches it.
 */
package com.umeng.umzid.pro;

import android.content.Context;

import com.evveza.adreader.activity.EvveZaApplication;
import com.evveza.adreader.service.api.action.ActionType;
import com.evveza.adreader.service.api.action.ActionUrl;
import com.evveza.adreader.service.api.base.ApiEngine;
import com.evveza.adreader.service.api.base.ApiListener;
import com.evveza.adreader.service.api.base.ApiResponse;
import com.evveza.adreader.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads the recommended-apps list (URL_MATRIX_LIST) a page at a time. A page that answers
 * without a list is handed on as an empty page, which the list takes as its end.
 */
public class MatrixListPresenterImpl implements MatrixListPresenter {
    private final MatrixListView view;

    /**
     * It registers itself on the view, so constructing the presenter is all the wiring the view
     * needs.
     */
    public MatrixListPresenterImpl(MatrixListView view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void loadPage(int posId, int page, int pageSize) {
        Context context = EvveZaApplication.getContext();
        // The same map builds the URL and is posted as the form. For example, asking for page 2 of
        // 20 sends page=2 and psize=20 next to posId.
        Map<String, String> params = new HashMap<>();
        params.put("posId", String.valueOf(posId));
        params.put("page", String.valueOf(page));
        params.put("psize", String.valueOf(pageSize));
        String url = ActionUrl.getUrl(context, ActionType.getMatrixList, params);
        ApiEngine.postFormASync(context, url, params, new ApiListener() {
            @Override
            public void onResponse(ApiResponse response) {
                if (response.getCode() != 0) {
                    view.loadError(response.getCode(), response.getMsg());
                    return;
                }
                MatrixListPage bean = CommonUtils.parseJson(response.getData(), MatrixListPage.class);
                // This branch is reached only with code 0, so an unparsable body reaches the view
                // as (0, ""). A server refusal, by contrast, always carries a non-zero code.
                if (bean == null) {
                    view.loadError(response.getCode(), "");
                    return;
                }
                // Filling in an empty list here spares the view's loadSuccess a null check on a.
                if (bean.a == null) {
                    bean.a = new ArrayList<>();
                }
                view.loadSuccess(bean);
            }

            @Override
            public void onFailure(int code, String msg) {
                view.loadError(code, msg);
            }
        }, null, true);
    }
}
