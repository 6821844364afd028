package com.evveza.adreader.ui.user.account;

import com.evveza.adreader.bean.user.UserSaveInfo;
import com.umeng.umzid.pro.AccountResultEvent;

/**
 * A screen that runs the account flow (send a code, log in, bind, log out) through its
 * AccountPresenter. The presenter calls these from any thread.
 */
public interface LoginView {

    /**
     * Shows or hides the screen's loading view.
     */
    void loading(boolean show);

    /**
     * The code request ended: code tells whether the server sent it, msg what to tell the user.
     */
    void phoneCode(boolean code, int userId, String msg);

    /**
     * Logged in, bound or logged out (accountType, see AccountPresenter.TYPE_*); userInfo is the
     * user now stored.
     */
    void loginResult(UserSaveInfo userInfo, int accountType);

    /**
     * The request failed: check tells whether the server answered (and refused), msg what to tell
     * the user.
     */
    void loginFail(boolean check, int userId, int sex, String msg);

    /**
     * An account event (AccountResultEvent) posted on the EventBus.
     */
    void onEventResult(AccountResultEvent data);
}
