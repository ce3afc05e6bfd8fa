package com.fenrelin.home.model.data;

import com.google.gson.annotations.SerializedName;

/**
 * The passenger part of the later-bookings reply. Each value goes into the session as a String.
 */
public class PassengerDetail {

    @SerializedName("name")
    String name;
    @SerializedName("wallet_amount")
    String walletAmount;
    @SerializedName("profile_image")
    String profile_image;

    public String getName() {
        return name;
    }

    public String getWalletAmount() {
        return walletAmount;
    }

    public String getProfile_image() {
        return profile_image;
    }
}
