/*
 * Sends one form POST per load and delivers the outcome to the tab through a volatile view
 * reference. cancel() clears that reference. That both stops new loads and silences answers
 * already in flight. Nothing ever sets the reference again, so a cancelled presenter stays inert.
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

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the personal centre (URL_PERSON) for the personal tab. A server refusal reaches the view
 * with the server's message, a transport failure with an empty one (the view then shows its own
 * text); after cancel() no answer reaches the view.
 */
public class PersonalTabPresenterImpl implements PersonalTabPresenter {
    /**
     * The field is volatile so that a cancel() on one thread is seen by a callback running on
     * another.
     */
    private volatile PersonalTabView view;

    public PersonalTabPresenterImpl(PersonalTabView view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void loadPersonalCenter() {
        if (view == null) {
            return;
        }
        Context context = EvveZaApplication.getContext();
        // The request has no parameters. The empty map serves both as input to the URL and as the
        // form body.
        Map<String, String> params = new HashMap<>();
        String url = ActionUrl.getUrl(context, ActionType.getUrlPerson, params);
        ApiEngine.postFormASync(context, url, params, new ApiListener() {
            @Override
            public void onResponse(ApiResponse response) {
                // The field is read once into a local. That way, a cancel() landing between the
                // null check and the call cannot turn the call into a null dereference.
                PersonalTabView target = view;
                if (target == null) {
                    return;
                }
                if (response.getCode() != 0) {
                    target.loadError(response.getCode(), response.getMsg());
                    return;
                }
                PersonalCenterBean bean = CommonUtils.parseJson(response.getData(), PersonalCenterBean.class);
                // This branch is reached only with code 0, so an unparsable body arrives as (0,
                // ""). A server refusal, by contrast, has a non-zero code.
                if (bean == null) {
                    target.loadError(response.getCode(), "");
                } else {
                    target.loadSuccess(bean);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                PersonalTabView target = view;
                if (target != null) {
                    // Only the transport code is kept. For example, onFailure(-1, "timeout")
                    // reaches the view as loadError(-1, "").
                    target.loadError(code, "");
                }
            }
        }, null, true);
    }

    @Override
    public void cancel() {
        // This is one-way: there is no setter, so the presenter cannot be reattached. The view
        // needs a new presenter after cancel().
        view = null;
    }
}
