/*
 * Request body pairing the session user id with the amount to add.
 */
package com.fenrelin.wallet.model.data;

public class WalletAddRequest {
    public String passenger_id;
    public String amt;
}
