/*
 * Drives the wallet screen between the model's two calls and the view. The constructor hands
 * itself to the view through setPresenter, and each request shows progress first and hides it in
 * every callback. start loads the wallet; addMoney asks for a top-up and, on success, opens the
 * payment page.
 */
package com.fenrelin.wallet;

import com.fenrelin.utils.CallBack;
import com.fenrelin.utils.Constants;
import com.fenrelin.wallet.model.WalletModel;
import com.fenrelin.wallet.model.data.WalletAddResponse;
import com.fenrelin.wallet.model.data.WalletResponse;

public class WalletPresenter implements WalletContract.Presenter {
    private WalletModel model;
    private WalletContract.View view;

    WalletPresenter(WalletModel model, WalletContract.View view) {
        this.model = model;
        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public void start() {
        view.showProgress(true);
        model.getWalletApi(new CallBack<WalletResponse>() {
            @Override
            public void success(WalletResponse response) {
                view.showProgress(false);
                // Status 1 and status 0 both render the response; any other status shows the
                // server's message instead.
                if (response.getStatus() == 1)
                    view.showDisplay(response);
                else if (response.getStatus() == 0) {
                    view.showDisplay(response);
                } else
                    view.showMessage(Constants.DIALOG_MESSAGE, response.getMessage());
            }

            @Override
            public void responseFailure(WalletResponse response) {
                view.showProgress(false);
                // The view's 503 case ignores the message argument, so the empty string is never
                // shown.
                view.showMessage(503, "");
            }

            @Override
            public void connectionFailure(Throwable t) {
                view.showProgress(false);
            }
        });
    }

    @Override
    public void addMoney(String amount) {
        view.showProgress(true);
        model.addWalletApi(new CallBack<WalletAddResponse>() {
            @Override
            public void success(WalletAddResponse response) {
                view.showProgress(false);
                // The payment URL is the returned base URL with the token appended directly, with
                // no separator added.
                if (response.status == 1)
                    view.showPaymentWebview(response.detail.getPaymenturl() + response.detail.getToken());
                else
                    view.showMessage(Constants.DIALOG_MESSAGE, response.message);
            }

            @Override
            public void responseFailure(WalletAddResponse response) {
                view.showProgress(false);
                // In the view, code 400 maps to the server-error text.
                view.showMessage(400, "");
            }

            @Override
            public void connectionFailure(Throwable t) {
                // Unlike start, a connection failure here shows the network-error text.
                view.showProgress(false);
                view.showMessage(503, "");
            }
        }, amount);
    }
}
