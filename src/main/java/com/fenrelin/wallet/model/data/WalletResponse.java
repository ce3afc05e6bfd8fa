/*
 * Gson model of the wallet history reply: a balance, its last update time, a list of integer
 * amounts and a list of history entries, each read through getters. Fields without @SerializedName
 * take their JSON key from the field name, so renaming them changes what is parsed.
 */
package com.fenrelin.wallet.model.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class WalletResponse {
    int status;
    String message;
    @SerializedName("wallet_amount")
    float walletAmount;

    @SerializedName("last_wallet_update")
    String lastWalletUpdate;

    @SerializedName("wallet_amount_list")
    ArrayList<Integer> walletAmountList;

    ArrayList<WalletHistory> detail;

    /**
     * transient keeps Gson from reading or writing it, so it stays null until WalletModelImp sets
     * it from the session after a successful fetch.
     */
    public transient String currency;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public float getWalletAmount() {
        return walletAmount;
    }

    public String getLastWalletUpdate() {
        return lastWalletUpdate;
    }

    public ArrayList<Integer> getWalletAmountList() {
        return walletAmountList;
    }

    public ArrayList<WalletHistory> getDetail() {
        return detail;
    }

    /**
     * One history entry; amounts and dates stay as the strings received, and only paid is numeric.
     */
    public static class WalletHistory {

        String recharge_type;
        String change_amount;
        String created_date;
        String created_by;
        String paid_status;

        int paid;

        public String getRecharge_type() {
            return recharge_type;
        }

        public String getChange_amount() {
            return change_amount;
        }

        public String getCreated_date() {
            return created_date;
        }

        public String getCreated_by() {
            return created_by;
        }

        public String getPaid_status() {
            return paid_status;
        }

        public int getPaid() {
            return paid;
        }
    }


}
