/*
 * Request body for the fare update call, carrying every value as a String exactly as
 * callTripFareUpdate received it, card number, expiry and CVV included alongside the fare figures.
 */
package com.fenrelin.paymenttype.model.data;

public class FareUpdateRequest {

        /**
         * Fields are public and set directly, with no getters or defaults, so any field left unset
         * stays null.
         */
        public String trip_fare;
        public String eveningfare;
        public String corporate_discount;
        public String expmonth;
        public String eveningfare_applicable;
        public String waiting_cost;
        public String pay_mod_id;
        public String fare;
        public String minutes_traveled;
        public String remarks;
        public String passenger_discount;
        public String actual_amount;
        public String trip_id;
        public String expyear;
        public String distance;
        public String tax_amount;
        public String actual_distance;
        public String minutes_fare;
        public String nightfare;
        public String tips;
        public String waiting_time;
        public String nightfare_applicable;
        public String creditcard_no;
        public String creditcard_cvv;

}
