/*
 * Roles for the sign-up screen: the presenter registers a name and email, and the view shows
 * messages and progress and moves on.
 */
package com.fenrelin.register;

import com.fenrelin.BasePresenter;
import com.fenrelin.BaseView;

public interface RegisterContract {
    interface Presenter extends BasePresenter {
        void register(String name, String email);
    }

    interface View extends BaseView<Presenter> {
        void showMessage(int code, String message);

        void moveToNext();

        void showDismissProgress(boolean show);
    }
}
