/*
 * Pairs the login view and presenter: the presenter sends a mobile number to login, and the view
 * shows results or moves on.
 */
package com.fenrelin.login;

import com.fenrelin.BasePresenter;
import com.fenrelin.BaseView;

public interface LoginContract {


    interface View extends BaseView<Presenter> {

        void showMesage(int code, String message);

        void showNumber(String number, int dialCode);

        void moveToNext();
    }

    interface Presenter extends BasePresenter {

        void loginApi(String countryCode, String mobileNumber);
    }
}
