/*
 * Presenter and view interfaces for the OTP screen, plus the listener that carries a received SMS.
 */
package com.fenrelin.otp;

import com.fenrelin.BasePresenter;
import com.fenrelin.BaseView;

public interface OtpContract {

    interface Presenter extends BasePresenter {
        /**
         * Receives a code either from the SMS parser or from the fragment after its online check.
         */
        void updateSMSCode(String code);

        void resend();
    }

    interface View extends BaseView<Presenter> {
        void showDialCode(String code);

        void updateSMSCode(String code);

        void showDismissProgress(boolean isShow);

        void showMesage(int errorCode, String message);

        void moveToNext(boolean isRegister, String code);

    }

    interface OnSmsCatchListener<T> {
        void onSmsCatch(String message);
    }
}
