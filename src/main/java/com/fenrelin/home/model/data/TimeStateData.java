/*
 * A mutable bundle of selection, time, route, passenger, baggage, flight, airport-point and
 * current-location values that Android can pass between components through a Parcel. The
 * no-argument constructor makes an empty instance that callers fill through the setters. The
 * Parcel constructor rebuilds an instance by reading values in the exact order writeToParcel
 * writes them. CREATOR connects Android's unparcelling to that constructor, so both methods must
 * be changed together.
 */
package com.fenrelin.home.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

public class TimeStateData implements Parcelable {
    int selectedType;
    String pickUpLaterTime;
    String displayTime;
    String airportTime;
    String from, to;
    String passenger;
    String baggage;
    String flightNo;
    /**
     * Only instances from the no-argument constructor keep this default of 2; the Parcel
     * constructor replaces it with the stored value.
     */
    int airportType = 2;
    LatLng airportPickup;
    LatLng airportDrop;
    LatLng currentLatLng;
    String currentAddress;
    long dateMillSec, dataAirportSec;

    public TimeStateData() {
    }

    /**
     * A Parcel holds no field names, only a sequence, so these reads must match writeToParcel one
     * for one. currentAddress comes right after flightNo and airportType after it, not in
     * declaration order. Adding, removing or swapping a field on one side only makes every later
     * value land in the wrong field or fail to read.
     */
    TimeStateData(Parcel in) {
        selectedType = in.readInt();
        pickUpLaterTime = in.readString();
        displayTime = in.readString();
        airportTime = in.readString();
        from = in.readString();
        to = in.readString();
        passenger = in.readString();
        baggage = in.readString();
        flightNo = in.readString();
        currentAddress = in.readString();
        airportType = in.readInt();
        // The LatLng class loader lets readParcelable create LatLng objects; a null point written
        // by writeParcelable comes back as null.
        airportPickup = in.readParcelable(LatLng.class.getClassLoader());
        airportDrop = in.readParcelable(LatLng.class.getClassLoader());
        currentLatLng = in.readParcelable(LatLng.class.getClassLoader());
        dateMillSec = in.readLong();
        dataAirportSec = in.readLong();
    }


    /**
     * Android looks up this static field by name to rebuild instances from a Parcel and to
     * allocate typed arrays.
     */
    public static final Creator<TimeStateData> CREATOR = new Creator<TimeStateData>() {
        @Override
        public TimeStateData createFromParcel(Parcel in) {
            return new TimeStateData(in);
        }

        @Override
        public TimeStateData[] newArray(int size) {
            return new TimeStateData[size];
        }
    };

    public String getDisplayTime() {
        return displayTime;
    }

    public void setDisplayTime(String displayTime) {
        this.displayTime = displayTime;
    }

    public int getSelectedType() {
        return selectedType;
    }

    public void setSelectedType(int selectedType) {
        this.selectedType = selectedType;
    }

    public String getPickUpLaterTime() {
        return pickUpLaterTime;
    }

    public void setPickUpLaterTime(String pickUpLaterTime) {
        this.pickUpLaterTime = pickUpLaterTime;
    }

    public String getAirportTime() {
        return airportTime;
    }

    public void setAirportTime(String airportTime) {
        this.airportTime = airportTime;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getPassenger() {
        return passenger;
    }

    public void setPassenger(String passenger) {
        this.passenger = passenger;
    }

    public String getBaggage() {
        return baggage;
    }

    public void setBaggage(String baggage) {
        this.baggage = baggage;
    }

    public String getFlightNo() {
        return flightNo;
    }

    public void setFlightNo(String flightNo) {
        this.flightNo = flightNo;
    }

    public int getAirportType() {
        return airportType;
    }

    public void setAirportType(int airportType) {
        this.airportType = airportType;
    }

    public LatLng getAirportPickup() {
        return airportPickup;
    }

    public void setAirportPickup(LatLng airportPickup) {
        this.airportPickup = airportPickup;
    }

    public LatLng getAirportDrop() {
        return airportDrop;
    }

    public void setAirportDrop(LatLng airportDrop) {
        this.airportDrop = airportDrop;
    }

    public long getDateMillSec() {
        return dateMillSec;
    }

    public void setDateMillSec(long dateMillSec) {
        this.dateMillSec = dateMillSec;
    }

    public long getDataAirportSec() {
        return dataAirportSec;
    }

    public void setDataAirportSec(long dataAirportSec) {
        this.dataAirportSec = dataAirportSec;
    }

    public String getCurrentAddress() {
        return currentAddress;
    }

    public void setCurrentAddress(String currentAddress) {
        this.currentAddress = currentAddress;
    }

    public LatLng getCurrentLatLng() {
        return currentLatLng;
    }

    public void setCurrentLatLng(LatLng currentLatLng) {
        this.currentLatLng = currentLatLng;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are among the parcelled values.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(selectedType);
        dest.writeString(pickUpLaterTime);
        dest.writeString(displayTime);
        dest.writeString(airportTime);
        dest.writeString(from);
        dest.writeString(to);
        dest.writeString(passenger);
        dest.writeString(baggage);
        dest.writeString(flightNo);
        dest.writeString(currentAddress);
        dest.writeInt(airportType);
        dest.writeParcelable(airportPickup, flags);
        dest.writeParcelable(airportDrop, flags);
        dest.writeParcelable(currentLatLng, flags);
        dest.writeLong(dateMillSec);
        dest.writeLong(dataAirportSec);
    }
}
