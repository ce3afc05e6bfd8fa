/*
 * Pairs the wallet screen's view and presenter: the presenter loads the wallet and starts top-ups,
 * while the view renders the balance, the payment page, progress and messages.
 */
package com.fenrelin.wallet;

import com.fenrelin.BasePresenter;
import com.fenrelin.BaseView;
import com.fenrelin.wallet.model.data.WalletResponse;

public interface WalletContract {
    interface View extends BaseView<Presenter> {
        void showDisplay(WalletResponse response);

        void showPaymentWebview(String url);

        void showProgress(boolean show);

        void showMessage(int status,String message);
    }

    interface Presenter extends BasePresenter {
        void addMoney(String amount);
    }
}
