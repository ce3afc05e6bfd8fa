/*
 * Wallet history request whose constructor defaults it to the first 100 entries and the app's
 * device type.
 */
package com.fenrelin.wallet.model.data;

import com.fenrelin.utils.Constants;

public class WalletRequest {
    public String id;
    public int limit;
    public int start;

    int device_type;

    public WalletRequest() {

        device_type = Constants.DEVICE_TYPE;
        limit = 100;
        start = 0;
    }

}
