/*
 * Sits between a LoginModel and the login view. start prefills the view from stored values, and
 * loginApi forwards a request to the model and turns its callback into view calls.
 */
package com.fenrelin.login;

import com.fenrelin.login.model.LoginModel;
import com.fenrelin.login.model.data.LoginResponse;
import com.fenrelin.utils.CallBack;
import com.fenrelin.utils.Constants;

public class LoginPresenter implements LoginContract.Presenter {
    private LoginModel model;
    private LoginContract.View view;

    LoginPresenter(LoginModel model, LoginContract.View view) {
        this.model = model;
        this.view = view;
        // The view gets its presenter here, so building this object is all the wiring needed.
        this.view.setPresenter(this);
    }

    @Override
    public void start() {
        // A stored dial code of 0 counts as unset and falls back to Constants.DIAL_CODE.
        view.showNumber(model.getMobileNumber(), model.getDialCode() == 0 ? Constants.DIAL_CODE : model.getDialCode());
    }

    @Override
    public void loginApi(String countryCode, String mobileNumber) {
        model.callLoginApi(countryCode, mobileNumber, new CallBack<LoginResponse>() {
            @Override
            public void success(LoginResponse data) {
                // Status 1, 2 or 3 moves on to the OTP step; any other status sends the server
                // message with code -1, which the fragment shows as a toast.
                if (data.getStatus() == 3 || data.getStatus() == 2 || data.getStatus() == 1)
                    view.moveToNext();
                else
                    view.showMesage(-1, data.getMessage());
            }

            @Override
            public void responseFailure(LoginResponse data) {
                // The empty message is fine, since the fragment replaces it with its own text for
                // 400 and for 503 below.
                view.showMesage(400, "");
            }

            @Override
            public void connectionFailure(Throwable t) {
                view.showMesage(503, "");
            }
        });
    }
}
