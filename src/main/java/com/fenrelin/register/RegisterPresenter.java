/*
 * Drives sign-up: register shows progress and asks the model to register the name and email. On
 * any outcome it hides progress before telling the view what to do next.
 */
package com.fenrelin.register;

import com.fenrelin.otp.model.data.OtpVerifyResponse;
import com.fenrelin.register.model.RegisterModel;
import com.fenrelin.utils.CallBack;

public class RegisterPresenter implements RegisterContract.Presenter {
    private RegisterModel model;
    private RegisterContract.View view;

    public RegisterPresenter(RegisterModel model, RegisterContract.View view) {
        this.model = model;
        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public void start() {

    }

    @Override
    public void register(String name, String email) {
        view.showDismissProgress(true);
        model.callRegister(name, email, new CallBack<OtpVerifyResponse>() {
            @Override
            public void success(OtpVerifyResponse response) {
                RegisterPresenter.this.view.showDismissProgress(false);
                // Only status 1 counts as registered. Any other status shows the server's message
                // with code -1, which the fragment shows as a toast.
                if (response.status == 1) {
                    RegisterPresenter.this.view.moveToNext();
                } else {
                    RegisterPresenter.this.view.showMessage(-1, response.message);
                }
            }

            @Override
            public void responseFailure(OtpVerifyResponse response) {
                RegisterPresenter.this.view.showDismissProgress(false);
                // Code 503 here and 400 below select the fragment's network and server error
                // dialogs, where the empty message is replaced.
                RegisterPresenter.this.view.showMessage(503, "");
            }

            @Override
            public void connectionFailure(Throwable t) {
                RegisterPresenter.this.view.showDismissProgress(false);
                RegisterPresenter.this.view.showMessage(400, "");
            }
        });
    }
}
