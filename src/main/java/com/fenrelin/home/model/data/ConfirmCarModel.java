/*
 * Plain holder of display values for one car choice: its type, name and image, the fare figures,
 * timing, capacity, and the pickup and drop places. It carries no Gson annotations, so any JSON
 * mapping would use these field names as written.
 */
package com.fenrelin.home.model.data;

public class ConfirmCarModel {

    public String carTypeName;
    public int carShapeId;

    public int modelId;
    public String carName;
    public String carImageUrl;
    public String amount;
    public String approxFare;
    public String reminingTime;
    public String timeType;
    public String baggage;
    public String passenger;
    public String pickUp;
    public String drop;
    public String pickUpTime;

}
