/*
 * Runs the two wallet calls through the API manager held by AppController, builds each request
 * from session values and delivers results asynchronously to the given CallBack. Success is
 * reported only when a body was parsed and the HTTP status is successful. Otherwise
 * responseFailure gets the body, which may be null, and network errors go to connectionFailure.
 * Fetching the wallet also caches the balance in the session and stamps the session currency on
 * the response before it reaches the caller.
 */
package com.fenrelin.wallet.model;

import com.fenrelin.AppController;
import com.fenrelin.utils.CallBack;
import com.fenrelin.utils.sessionManager.SessionManager;
import com.fenrelin.wallet.model.data.WalletAddRequest;
import com.fenrelin.wallet.model.data.WalletAddResponse;
import com.fenrelin.wallet.model.data.WalletRequest;
import com.fenrelin.wallet.model.data.WalletResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WalletModelImp implements WalletModel {

    @Override
    public void getWalletApi(final CallBack<WalletResponse> callBack) {
        final AppController appController = AppController.getInstance();
        final SessionManager manager = appController.getSessionManager();

        WalletRequest request = new WalletRequest();
        // The session "id" names the user, and WalletRequest's constructor has already set paging
        // to the first 100 entries.
        request.id = manager.getStringKey("id");

        appController.getApiManager().walletHistory(request, manager.getStringKey("lang")).
                enqueue(new Callback<WalletResponse>() {
                    @Override
                    public void onResponse(Call<WalletResponse> call, final Response<WalletResponse> response) {
                        final WalletResponse walletResponse = response.body();
                        if (walletResponse != null && response.isSuccessful()) {
                            // currency is transient in WalletResponse, so Gson never fills it and
                            // it has to be set here from the session.
                            walletResponse.currency = manager.getStringKey("Currency");
                            // The float is saved as text, so a balance of 12.5 is stored as
                            // "12.5".
                            manager.setSessionValue("wallet_amount", String.valueOf(walletResponse.getWalletAmount()));
                            callBack.success(walletResponse);
                        } else {
                            // Reached for error statuses and for empty bodies; walletResponse can
                            // be null here, since Retrofit's body() is null for an unsuccessful
                            // response.
                            callBack.responseFailure(walletResponse);
                        }
                    }

                    @Override
                    public void onFailure(Call<WalletResponse> call, final Throwable t) {
                        callBack.connectionFailure(t);
                    }
                });
    }

    @Override
    public void addWalletApi(final CallBack<WalletAddResponse> callBack, String amt) {
        final AppController appController = AppController.getInstance();
        final SessionManager manager = appController.getSessionManager();

        WalletAddRequest request = new WalletAddRequest();
        request.amt = amt;
        // The same session id goes in passenger_id here, while the history request carries it as
        // id.
        request.passenger_id = manager.getStringKey("id");

        appController.getApiManager().addWallet(request, manager.getStringKey("lang")).
                enqueue(new Callback<WalletAddResponse>() {
                    @Override
                    public void onResponse(Call<WalletAddResponse> call, final Response<WalletAddResponse> response) {
                        final WalletAddResponse walletResponse = response.body();
                        if (walletResponse != null && response.isSuccessful()) {
                            callBack.success(walletResponse);
                        } else {
                            callBack.responseFailure(walletResponse);
                        }
                    }

                    @Override
                    public void onFailure(Call<WalletAddResponse> call, final Throwable t) {
                        callBack.connectionFailure(t);
                    }
                });
    }
}
