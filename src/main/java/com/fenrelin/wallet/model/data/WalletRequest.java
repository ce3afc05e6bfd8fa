package com.fenrelin.wallet.model.data;

public class WalletRequest {
    public String id;
    public int limit;
    public int start;

    int device_type;

    /**
     * Every request asks for the first 100 entries (start 0) with device_type 1. Nothing in this
     * code changes these.
     */
    public WalletRequest() {

        device_type = 1;
        limit = 100;
        start = 0;
    }

}
