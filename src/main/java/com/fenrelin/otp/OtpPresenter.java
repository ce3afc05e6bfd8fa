/*
 * Drives the OTP screen. It shows the full number, sends the entered code for verification and
 * asks for a new code, then updates the view from each result. Each request first turns the
 * progress indicator on, and each of the three callback paths turns it off before showing
 * anything. The dial code and phone number are fixed at construction and are reused by both
 * requests.
 */
package com.fenrelin.otp;

import com.fenrelin.login.model.data.LoginResponse;
import com.fenrelin.otp.model.OtpModel;
import com.fenrelin.otp.model.data.OtpVerifyRequest;
import com.fenrelin.otp.model.data.OtpVerifyResponse;
import com.fenrelin.utils.CallBack;
import com.fenrelin.utils.Constants;

public class OtpPresenter implements OtpContract.Presenter {

    private OtpModel model;
    private OtpContract.View view;
    private String dialCode, phoneNumber;

    public OtpPresenter(OtpModel model, OtpContract.View view, String dialCode, String phoneNumber) {
        this.model = model;
        this.view = view;
        // Hands this presenter to the view during construction, so the view already has it before
        // start() or any action can be called.
        this.view.setPresenter(this);
        this.dialCode = dialCode;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void start() {
        // Joins the dial code and number with no separator, so "+44" and "7700" are shown as
        // "+447700".
        view.showDialCode(dialCode + phoneNumber);
    }



    @Override
    public void updateSMSCode(String verification_code) {
        view.showDismissProgress(true);
        OtpVerifyRequest request = new OtpVerifyRequest();

        // Only the phone number is set here. The country code is left out, and the model clears it
        // before sending anyway.
        request.phone = phoneNumber;
        request.verification_code = verification_code;

        model.verifyOtp(request, new CallBack<OtpVerifyResponse>() {
            @Override
            public void success(OtpVerifyResponse response) {
                view.showDismissProgress(false);

                // Status 1 means success. The first argument is true when no user details came
                // back, and false when a profile was returned and the model has already saved it
                // to the session.
                if (response.status == 1) {
                    view.moveToNext(response.details == null, response.message);
                } else {
                    // Any other status shows the server's message under the DIALOG_MESSAGE code.
                    view.showMesage(Constants.DIALOG_MESSAGE, response.message);
                }
            }

            @Override
            public void responseFailure(OtpVerifyResponse response) {
                view.showDismissProgress(false);
                // 400 means an HTTP error or an empty body, and 503 means no response at all.
                // Neither case has any message text.
                view.showMesage(400, "");
            }

            @Override
            public void connectionFailure(Throwable t) {
                view.showDismissProgress(false);
                view.showMesage(503, "");
            }
        });
    }

    @Override
    public void resend() {

        view.showDismissProgress(true);

        OtpVerifyRequest request = new OtpVerifyRequest();
        request.phone = phoneNumber;
        // Unlike verify, resend sends the dial code, and the model clears the verification code
        // instead.
        request.country_code = dialCode;

        model.resendOtp(request, new CallBack<LoginResponse>() {
            @Override
            public void success(LoginResponse response) {
                view.showDismissProgress(false);
                // The server's own status is passed on as the message code, so the view decides
                // how to present it.
                view.showMesage(response.getStatus(), response.getMessage());
            }

            @Override
            public void responseFailure(LoginResponse response) {
                view.showDismissProgress(false);
                view.showMesage(400, "");
            }

            @Override
            public void connectionFailure(Throwable t) {
                view.showDismissProgress(false);
                view.showMesage(503, "");
            }
        });


    }

}
