/*
 * Reply to the fare update: a status code, a message and a payment URL, each null until set.
 */
package com.fenrelin.paymenttype.model.data;

public class FareUpdateResponse {

    public String getMessage(){return message;}
    public Integer getStatus(){return status;}

    public String getPayment_url() {
        return payment_url;
    }

    public String message;
    public String payment_url;
    public Integer status;
}
