/*
 * Reply to an add-wallet call: a status, a message and a detail holding a token and payment URL.
 */
package com.fenrelin.wallet.model.data;

public class WalletAddResponse {
    public int status;
    public String message;
    public AddDetail detail;

    public static class AddDetail {
        String token;
        String paymenturl;

        public String getToken() {
            return token;
        }

        public String getPaymenturl() {
            return paymenturl;
        }
    }
}
