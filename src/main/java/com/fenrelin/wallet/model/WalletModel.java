/*
 * Declares the two asynchronous wallet calls: one fetches the balance and history, the other adds
 * an amount; each reports back through a CallBack.
 */
package com.fenrelin.wallet.model;

import com.fenrelin.utils.CallBack;
import com.fenrelin.wallet.model.data.WalletAddResponse;
import com.fenrelin.wallet.model.data.WalletResponse;

public interface WalletModel {

    void getWalletApi(CallBack<WalletResponse> callBack);

    void addWalletApi(CallBack<WalletAddResponse> callBack, String amt);
}
