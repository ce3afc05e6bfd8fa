/*
 * Runs the home booking screen. It holds the pickup, drop, chosen car model and travel-time
 * choice, turns them into model requests, and sends the results back to the view. Two polls share
 * one Handler. The nearby-driver poll is started by selectedCarModel; it refreshes driver markers
 * and the pickup ETA, and re-posts itself while isDriverApiCall holds. The trip-status poll is
 * started by checkTripStatus(int) and re-posts until the trip is accepted or ends, while
 * isTripCheckStatus holds. A map move goes through updateLatlng, which reverse-geocodes and ends
 * in updateCoordinates, so updatePickDrop must first choose which point is being edited.
 */
package com.fenrelin.home;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.fenrelin.home.model.HomeModel;
import com.fenrelin.home.model.data.AddFavouriteRequest;
import com.fenrelin.home.model.data.BookRequestModel;
import com.fenrelin.home.model.data.BookResponse;
import com.fenrelin.home.model.data.CancelDriverResponse;
import com.fenrelin.home.model.data.DriverUpdateRequest;
import com.fenrelin.home.model.data.LaterResponse;
import com.fenrelin.home.model.data.NearestDriverListResponse;
import com.fenrelin.home.model.data.TimeStateData;
import com.fenrelin.utils.CallBack;
import com.fenrelin.utils.Constants;
import com.fenrelin.utils.Logger;
import com.fenrelin.utils.Utils;
import com.fenrelin.utils.googleApi.model.DirectionModel;
import com.fenrelin.utils.googleApi.model.DistanceMatrixResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class HomePresenter implements HomeContract.Presenter {

    private HomeModel model;
    private HomeContract.View view;
    private HomeContract.HomeInterface homeInterface;
    /**
     * selectedModelCarId stays 0 until a car model is chosen. selectedPickDropType decides which
     * point updateLatlng, noAddressFound and the geocode callbacks write to; it starts at pickup.
     */
    private int selectedModelCarId = 0, selectedPickDropType = Constants.PICK_UP;
    private LatLng pickUpLaLng, dropLatlng, currentLatlng;
    /**
     * tripId is set only by a booking answer. currentServerTime starts as the device clock and is
     * replaced whenever a later-list or driver answer carries a server time.
     */
    private String pickAddr = "", dropAddr = "", driverNotes = "", currentAddr, tripId, currentServerTime;
    private TimeStateData travelData;
    /**
     * Keyed by driverId, this holds the driver markers now on the map; only
     * validatingDriverMarkerLogic and newDriverMarker change it.
     */
    private SparseArray<Marker> onRoleDriverMarkers = new SparseArray<>();
    /**
     * A Handler built with no Looper argument posts to the thread that created the presenter. Both
     * poll runnables go through it, and removeCallbacks for one runnable leaves the other queued.
     */
    private Handler driverDelayHandler = new Handler();
    /**
     * This is the trip id the status poll asks about; checkTripStatus(int) sets it before the
     * first request.
     */
    private int tempTripId;
    /**
     * Each runnable re-enters its poll. Each poll removes any pending copy of its runnable first,
     * so at most one copy is queued.
     */
    private Runnable tripStatusCheck = new Runnable() {
        @Override
        public void run() {
            checkTripStatus();
        }
    }, driverHistoryRunnable = new Runnable() {
        @Override
        public void run() {
            nearDriverHistoryCallApi();
        }
    };
    /**
     * These flags only decide whether a poll re-posts. Clearing one lets a request already in
     * flight answer, but that answer schedules nothing further.
     */
    private boolean isDriverApiCall = false, isTripCheckStatus = false;

    /**
     * Turns the first element's travel seconds into whole minutes for the pickup ETA. Empty rows,
     * an exception from missing elements or duration, a result at or above DURATION_DRIVER, and
     * either failure all show the default time instead.
     */
    private CallBack<DistanceMatrixResponse> distanceMatrixResponseCallBack = new CallBack<DistanceMatrixResponse>() {
        @Override
        public void success(DistanceMatrixResponse response) {
            try {
                if (response.rows.size() > 0) {
                    // TimeUnit.toMinutes truncates, so 250 s gives 4 minutes and 59 s gives 0
                    // before rounding.
                    int minutes = Math.round(TimeUnit.SECONDS.toMinutes(response.rows.get(0).elements.get(0).duration.value.intValue()));
                    if (minutes < Constants.DURATION_DRIVER) {
                        // A result of 0 minutes, for example from 30 s, is shown as 1.
                        view.updateDistanceMin(String.valueOf(minutes <= 0 ? 1 : minutes));
                    } else {
                        defaultDriverTime();
                    }
                } else {
                    defaultDriverTime();
                }
            } catch (Exception e) {
                defaultDriverTime();
            }
        }

        @Override
        public void responseFailure(DistanceMatrixResponse response) {
            defaultDriverTime();
        }

        @Override
        public void connectionFailure(Throwable e) {
            defaultDriverTime();
        }
    };

    @Override
    public void start() {
        checkGps();
    }

    /**
     * The presenter registers itself with the view. Travel starts as ASAP, and the server time
     * falls back to the device clock in the same pattern bookRequest uses for pickup_time.
     */
    HomePresenter(HomeModel model, HomeContract.View view, HomeContract.HomeInterface homeInterface) {
        this.model = model;
        this.view = view;
        this.view.setPresenter(this);
        this.travelData = new TimeStateData();
        this.travelData.setSelectedType(Constants.TIME_ASAP);
        this.homeInterface = homeInterface;
        currentServerTime=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    @Override
    public void getLaterList() {
        //get list of later time booking
        view.showDismissProgress(true);
        // On success the server time is updated and the list is shown only on RES_OK. The routing
        // below then runs whatever the status. A trip id from the server wins; otherwise the
        // model's value under key 3 is used; if neither exists, the trip id is cleared and the
        // cars load.
        model.getHome(new CallBack<LaterResponse>() {
            @Override
            public void success(LaterResponse response) {
                if(response.currentTime!=null){
                    currentServerTime=response.currentTime;
                }
                view.showDismissProgress(false);
                if (response.status == Constants.RES_OK) {
                    view.showLaterList(response.detail);
                    homeInterface.updateUserInformation();
                }

                if (!TextUtils.isEmpty(response.currentTripId)) {
                    model.setTripId(response.currentTripId);
                    view.moveToTripInProgress(response.currentTripId);
                } else {
                    if (!TextUtils.isEmpty(model.getStringVal(3))) {
                        view.moveToTripInProgress(model.getStringVal(3));
                    } else {
                        model.setTripId("");
                        view.loadCarsAtFirst();
                    }
                }
            }

            @Override
            public void responseFailure(LaterResponse response) {
                // Failures hide the progress and show an error, but move to no screen.
                view.showDismissProgress(false);
                view.showMessage(Constants.ERROR_RESPONSE, "");
            }

            @Override
            public void connectionFailure(Throwable t) {
                view.showDismissProgress(false);
                view.showMessage(Constants.ERROR_NETWORK, "");
            }
        });
    }

    @Override
    public void setDriverComments(String driverNotes) {
        this.driverNotes = driverNotes;
    }


    @Override
    public void stopDriverApi() {
        isDriverApiCall = false;
        driverDelayHandler.removeCallbacks(driverHistoryRunnable);
        validatingDriverMarkerLogic(null);
    }

    @Override
    public void stopPolling() {
        isTripCheckStatus = false;
        driverDelayHandler.removeCallbacks(tripStatusCheck);
        stopDriverApi();
    }

    @Override
    public void checkTripStatus(int tempTripId) {
        this.isTripCheckStatus = true;
        this.tempTripId = tempTripId;
        checkTripStatus();
    }

    @Override
    public void addFavourite(String typeName, boolean isDrop, Dialog dialog, MaterialProgressBar materialProgressBar) {
        AddFavouriteRequest request = new AddFavouriteRequest();
        // The same type name fills both the icon and the location-type fields.
        request.fav_icon = request.p_fav_locationtype = typeName;
        request.p_favourite_place = isDrop ? dropAddr : pickAddr;
        // isDrop picks the drop point, otherwise the pickup point; the chosen point must already be
        // set.
        LatLng latLng = isDrop ? dropLatlng : pickUpLaLng;
        // A null pickup or drop at this point would fail here, before any request is sent.
        request.p_fav_latitude = latLng.latitude;
        request.p_fav_longtitute = latLng.longitude;
        model.addFavourite(request, new CallBack<CancelDriverResponse>() {
            @Override
            public void success(CancelDriverResponse response) {
                // Any answer hides the progress bar; only a saved favourite closes the dialog.
                materialProgressBar.setVisibility(View.GONE);
                if (response.status == Constants.RES_OK) {
                    dialog.dismiss();
                }
                // The server message is shown for every success answer, whether or not the
                // favourite was saved.
                view.showMessage(-1, response.message);
            }

            @Override
            public void responseFailure(CancelDriverResponse response) {
                materialProgressBar.setVisibility(View.GONE);
                view.showMessage(Constants.ERROR_RESPONSE, "");
            }

            @Override
            public void connectionFailure(Throwable t) {
                materialProgressBar.setVisibility(View.GONE);
                view.showMessage(Constants.ERROR_NETWORK, "");
            }
        });
    }


    @Override
    public void checkGps() {
        view.getLocationAndShow();
    }

    @Override
    public void updateCurrentLocation(LatLng currentLatlng) {
        this.currentLatlng = currentLatlng;
    }


    @Override
    public String getStringVal(int id) {
        switch (id) {
            case 9:
                return pickAddr;
            case 10:
                return dropAddr;
            case 11:
                return tripId;
            case 12:
                return driverNotes;
            case 13:
                return currentAddr;
            case 14:
                return currentServerTime;
        }
        return model.getStringVal(id);

    }

    @Override
    public String getStringByKey(String key) {
        return model.getStringByKey(key);
    }

    @Override
    public int getIntVal(int id) {
        // Only ids 1 and 2 are known; any other id gives 0.
        switch (id) {
            case 1:
                return selectedModelCarId;
            case 2:
                return selectedPickDropType;
        }
        return 0;
    }

    @Override
    public void selectedCarModel(int modelId) {
        selectedModelCarId = modelId;
        // The flag is set even when modelId is 0 or less or no pickup is known yet; no request is
        // made then, but a poll that is already queued still runs and reschedules itself.
        isDriverApiCall = true;
        // The progress shown here is hidden by driverCallback, which also starts the repeating
        // poll.
        if (modelId > 0 && pickUpLaLng != null) {
            view.showDismissProgress(true);
            nearDriverHistoryCallApi();
        } else {
            // With no valid model or pickup, any markers left from an earlier model are cleared.
            if (onRoleDriverMarkers.size() > 0) {
                validatingDriverMarkerLogic(null);
            }
        }
    }


    @Override
    public void updateCoordinates(LatLng coordinates, String address, int type) {
        // Only PICK_UP and DROP store anything. Any type still reaches the view, which is labelled
        // with selectedPickDropType rather than with type.
        switch (type) {
            case Constants.PICK_UP:
                pickUpLaLng = coordinates;
                this.pickAddr = address;
                break;
            case Constants.DROP:
                dropLatlng = coordinates;
                this.dropAddr = address;
                break;
        }
        view.updateAddress(address, selectedPickDropType);
    }

    @Override
    public synchronized void updateLatlng(final LatLng latLng) {
        // The point is stored before geocoding, so getCoordinates returns the new position while
        // the address is still pending.
        switch (selectedPickDropType) {
            case Constants.PICK_UP:
                pickUpLaLng = latLng;
                break;
            case Constants.DROP:
                dropLatlng = latLng;
                break;
        }
        model.decodeCoordinatesToAddress(new CallBack<String[]>() {
            @Override
            public void success(String[] response) {
                // Only the first non-empty decoded address becomes currentAddr. Nothing in this
                // class clears it, so later decodes leave it alone.
                if (TextUtils.isEmpty(currentAddr)) {
                    currentAddr = response[0];
                }
                // selectedPickDropType and the stored point are read again when the answer
                // arrives, not when the request was made.
                updateCoordinates(selectedPickDropType == Constants.PICK_UP ? pickUpLaLng : dropLatlng, response[0], selectedPickDropType);
            }

            @Override
            public void responseFailure(String[] response) {
                // A failure with an empty array changes nothing. A blank first entry falls back to
                // showing the coordinates.
                if (response.length > 0) {
                    if (!TextUtils.isEmpty(response[0])) {
                        updateCoordinates(selectedPickDropType == Constants.PICK_UP ? pickUpLaLng : dropLatlng, response[0], selectedPickDropType);
                    } else {
                        noAddressFound();
                    }
                }
            }

            @Override
            public void connectionFailure(Throwable e) {
                noAddressFound();
            }
        }, latLng.latitude, latLng.longitude);
    }

    private void noAddressFound() {

        // The raw coordinates stand in as the address text, for example "(12.5,77.6)". Nothing
        // happens when that point is not set.
        LatLng location = selectedPickDropType == Constants.PICK_UP ? pickUpLaLng : dropLatlng;
        if (location != null) {
            updateCoordinates(location, ("(" + location.latitude + "," + location.longitude + ")"), selectedPickDropType);
        }
    }

    @Override
    public void updatePickDrop(int selectedPickDropType) {
        this.selectedPickDropType = selectedPickDropType;
    }

    @Override
    public LatLng getCoordinates(int type) {
        // Any type other than pickup or drop returns the device location last passed to
        // updateCurrentLocation.
        switch (type) {
            case Constants.PICK_UP:
                return pickUpLaLng;
            case Constants.DROP:
                return dropLatlng;
        }
        return currentLatlng;
    }

    @Override
    public void updateAirportTrip(TimeStateData selectedAirportData) {
        // Both points and both addresses are replaced together, so the next isDropAvailable check
        // sees the airport drop.
        pickAddr = selectedAirportData.getFrom();
        dropAddr = selectedAirportData.getTo();
        pickUpLaLng = selectedAirportData.getAirportPickup();
        dropLatlng = selectedAirportData.getAirportDrop();
        view.updateAddress(pickAddr, Constants.PICK_UP);
        view.updateAddress(dropAddr, Constants.DROP);
        view.bringToFront(true, false);
    }

    @Override
    public TimeStateData getTravelData() {
        return travelData;
    }

    @Override
    public void setTravelData(TimeStateData timeStateData) {
        this.travelData = timeStateData;
    }

    @Override
    public boolean calculateTripDuration() {
        // Returns false and sends no request when there is no usable drop. Otherwise it returns
        // true at once, and the result arrives later through openConfirmDialog.
        if (isDropAvailable()) {
            view.showDismissProgress(true);
            getDriverDistance(pickUpLaLng.latitude + "," + pickUpLaLng.longitude,
                    dropLatlng.latitude + "," + dropLatlng.longitude, new CallBack<DistanceMatrixResponse>() {
                        @Override
                        public void success(DistanceMatrixResponse response) {
                            if (response.rows.size() > 0) {
                                // Only the first row's first element is read; a missing duration
                                // or distance gives "--" with zero values.
                                DistanceMatrixResponse.DistanceElement distanceElement = response.rows.get(0).elements.get(0);
                                if (distanceElement != null) {
                                    DirectionModel.Distance duration = distanceElement.duration;
                                    DirectionModel.Distance distance = distanceElement.distance;
                                    if (duration != null && distance != null) {
                                        view.openConfirmDialog(duration.text, distance.value, model.getAmountDiffPer());
                                    } else {
                                        view.openConfirmDialog("--", 0, 0);
                                    }
                                } else {
                                    view.openConfirmDialog("--", 0, 0);
                                }
                            } else {
                                view.openConfirmDialog("--", 0, 0);
                            }

                        }

                        @Override
                        public void responseFailure(DistanceMatrixResponse response) {
                            view.openConfirmDialog("--", 0, 0);
                        }

                        @Override
                        public void connectionFailure(Throwable e) {
                            view.openConfirmDialog("--", 0, 0);
                        }
                    });

            return true;
        }
        return false;
    }


    @Override
    public void bookRequest(int modelId, String promoCode, String approxFare) {
        // The pickup must already be set, because its coordinates are read without a check.
        view.showDismissProgress(true);

        BookRequestModel requestModel = new BookRequestModel();
        requestModel.latitude = String.valueOf(pickUpLaLng.latitude);
        requestModel.longitude = String.valueOf(pickUpLaLng.longitude);
        requestModel.approx_fare = approxFare;
        requestModel.pickupplace = pickAddr;
        if (isDropAvailable()) {
            requestModel.drop_latitude = String.valueOf(dropLatlng.latitude);
            requestModel.drop_longitude = String.valueOf(dropLatlng.longitude);
            requestModel.dropplace = dropAddr;
        } else {
            // With no usable drop, the request carries "0" coordinates and an empty place.
            requestModel.drop_latitude = "0";
            requestModel.drop_longitude = "0";
            requestModel.dropplace = "";
        }
        requestModel.promo_code = promoCode;
        requestModel.motor_model = modelId;
        // ASAP is sent as 0, and every other time type, airport included, as 1.
        requestModel.now_after = travelData.getSelectedType() == Constants.TIME_ASAP ? 0 : 1;
        requestModel.notes = driverNotes;

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date d = new Date();

        // Airport bookings take their time and passenger data from the airport fields. The flight
        // field is filled only for an airport pickup; other bookings use the date value.
        if (travelData.getSelectedType() == Constants.TIME_AIRPORT) {
            requestModel.airport_pickup = "1";
            requestModel.airport_type = travelData.getAirportType();
            requestModel.no_passengers = travelData.getPassenger();
            requestModel.max_luggage = travelData.getBaggage();
            requestModel.airport_flight_time = travelData.getAirportType() == Constants.TIME_AIRPORT_PICK ? travelData.getFlightNo() : "";
            d.setTime(travelData.getDataAirportSec());
            requestModel.pickup_time = simpleDateFormat.format(d);
        } else {
            d.setTime(travelData.getDateMillSec());
            requestModel.pickup_time = simpleDateFormat.format(d);
            requestModel.airport_pickup = "";
        }

        model.bookRequest(requestModel, new CallBack<BookResponse>() {
            @Override
            public void success(BookResponse response) {
                view.showDismissProgress(false);
                // RES_OK with ASAP stores the trip id in the model and opens the waiting screen. A
                // later booking instead gets the model id, notes and display time, and status 7
                // shows the same plus the server message. Any other status only shows the message
                // and leaves tripId unchanged.
                switch (response.status) {
                    case Constants.RES_OK:
                        tripId = String.valueOf(response.detail.passengerTripId);
                        if (travelData.getSelectedType() == Constants.TIME_ASAP) {
                            model.setTripId(tripId);
                            view.showTripCheckScreen(response.detail, true, false);
                        } else {
                            response.detail.modelId = modelId;
                            response.detail.notes = driverNotes;
                            parseDate(response.detail);
                            view.showTripCheckScreen(response.detail, false, false);
                        }
                        break;
                    case 7:
                        tripId = String.valueOf(response.detail.passengerTripId);
                        response.detail.modelId = modelId;
                        response.detail.notes = driverNotes;
                        parseDate(response.detail);
                        view.showTripCheckScreen(response.detail, false, false);
                        view.showMessage(Constants.DIALOG_MESSAGE, response.message);
                        break;
                    default:
                        view.showMessage(Constants.DIALOG_MESSAGE, response.message);
                }
            }

            @Override
            public void responseFailure(BookResponse response) {
                view.showDismissProgress(false);
                view.showMessage(Constants.ERROR_RESPONSE, "");
            }

            @Override
            public void connectionFailure(Throwable t) {
                view.showDismissProgress(false);
                view.showMessage(Constants.ERROR_NETWORK, "");
            }
        });
    }


    /**
     * Formats the booked time of travelData (the airport value for type 4, else the date value) on
     * a 12-hour clock with an AM/PM marker.
     */
    private void parseDate(BookResponse.Detail detail) {
        // The pattern gives a weekday and month name with a 12-hour clock, and Locale.US keeps
        // those words in English.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, MMM dd yyyy hh:mm aaa", Locale.US);
        Date d = new Date();
        d.setTime(travelData.getSelectedType() == Constants.TIME_AIRPORT ? travelData.getDataAirportSec() : travelData.getDateMillSec());
        detail.showTime = simpleDateFormat.format(d);
    }


    @Override
    public void cancelRequest(final int tripId) {
        // cancel_trip_status is always 1 here. Either failure only hides the progress and shows no
        // message.
        view.showDismissProgress(true);
        DriverUpdateRequest request = new DriverUpdateRequest();
        request.passenger_tripid = tripId;
        request.cancel_trip_status = 1;
        model.cancelTrip(request, new CallBack<CancelDriverResponse>() {
            @Override
            public void success(CancelDriverResponse response) {
                view.showDismissProgress(false);
                view.showMessage(Constants.DIALOG_MESSAGE, response.message);
                // Status 1 opens the trip in progress and 3 reloads the later list and changes the
                // screen; any other status only shows the message.
                if (response.status == 1) {
                    view.moveToTripInProgress(String.valueOf(tripId));
                } else if (response.status == 3) {
                    getLaterList();
                    view.changeScreen(true);
                }
            }

            @Override
            public void responseFailure(CancelDriverResponse response) {
                view.showDismissProgress(false);
            }

            @Override
            public void connectionFailure(Throwable t) {
                view.showDismissProgress(false);
            }
        });
    }

    @Override
    public void clearAllStatus() {
        // Stops the trip status poll, removes the driver markers and resets pickup, drop, notes and
        // travel data; the driver marker poll keeps running and adds the markers again.
        validatingDriverMarkerLogic(null);
        isTripCheckStatus = false;
        driverDelayHandler.removeCallbacks(tripStatusCheck);
        dropLatlng = null;
        dropAddr = pickAddr = driverNotes = "";
        // The current location is geocoded into whichever point selectedPickDropType names, so
        // currentLatlng must already be set.
        updateLatlng(currentLatlng);
        travelData = new TimeStateData();
        travelData.setSelectedType(Constants.TIME_ASAP);
    }

    private void checkTripStatus() {
        // A direct call and an already queued run cannot both be pending, because the queued one
        // is removed first.
        driverDelayHandler.removeCallbacks(tripStatusCheck);
        // polls the trip status until it is accepted (2) or ends (-1 / 3)
        model.checkTripStatus(tempTripId, new CallBack<CancelDriverResponse>() {
            @Override
            public void success(CancelDriverResponse response) {
                // Status -1 or 3 ends the trip and reloads the later list, 2 opens the trip in
                // progress, and any other status, like a failed call, polls again after 3.5 s while
                // isTripCheckStatus holds.
                switch (response.status) {
                    case -1:
                    case 3:
                        view.showMessage(Constants.DIALOG_MESSAGE, response.message);
                        getLaterList();
                        view.changeScreen(true);
                        break;
                    case 2:
                        view.changeScreen(true);
                        model.setTripId(String.valueOf(tempTripId));
                        view.moveToTripInProgress(String.valueOf(tempTripId));
                        break;
                    default:
                        if (isTripCheckStatus) {
                            // The poll goes on only while isTripCheckStatus holds, so stopPolling
                            // or clearAllStatus ends it after the request in flight answers.
                            driverDelayHandler.postDelayed(tripStatusCheck, Constants.DELAY_NORMAL);
                        }
                }
            }

            @Override
            public void responseFailure(CancelDriverResponse response) {
                if (isTripCheckStatus) {
                    driverDelayHandler.postDelayed(tripStatusCheck, Constants.DELAY_NORMAL);
                }
            }

            @Override
            public void connectionFailure(Throwable e) {
                if (isTripCheckStatus) {
                    driverDelayHandler.postDelayed(tripStatusCheck, Constants.DELAY_NORMAL);
                }
            }
        });
    }

    private void nearDriverHistoryCallApi() {
        //car list update
        driverDelayHandler.removeCallbacks(driverHistoryRunnable);
        if (pickUpLaLng != null) {
            model.driverHistoryUpdate(pickUpLaLng.latitude, pickUpLaLng.longitude, selectedModelCarId, driverCallback);
        }
    }


    /**
     * On RES_OK the markers, the car count and the ETA are refreshed; an empty list leaves the ETA
     * as it was. Any other status clears the markers and shows the default time. Only this success
     * path re-posts, so either failure ends the poll until selectedCarModel runs again.
     */
    private CallBack<NearestDriverListResponse> driverCallback = new CallBack<NearestDriverListResponse>() {
        @Override
        public void success(NearestDriverListResponse response) {
            view.showDismissProgress(false);
            if (response.status == Constants.RES_OK) {
                if(response.currentTime!=null){
                    currentServerTime = response.currentTime;
                }
                validatingDriverMarkerLogic(response.driverHistory);
                view.numberOfCarsAvailable(response.driverHistory == null ? 0 : response.driverHistory.size());
                if (response.driverHistory == null) {
                    defaultDriverTime();
                } else if (response.driverHistory.size() > 0) {
                    // The pin's ETA: the first (nearest) driver's way to the pickup.
                    NearestDriverListResponse.Detail nearest = response.driverHistory.get(0);
                    // The pickup was set when this request was made; distance is measured from the
                    // driver to the pickup.
                    getDriverDistance(nearest.latitude + "," + nearest.longitude, pickUpLaLng.latitude + "," + pickUpLaLng.longitude, distanceMatrixResponseCallBack);
                }
            } else {
                defaultDriverTime();
                validatingDriverMarkerLogic(null);
                view.numberOfCarsAvailable(0);
            }
            if (driverDelayHandler != null && isDriverApiCall) {
                driverDelayHandler.postDelayed(driverHistoryRunnable, Constants.DELAY_NORMAL);
            }

        }

        @Override
        public void responseFailure(NearestDriverListResponse response) {
            view.showDismissProgress(false);
            validatingDriverMarkerLogic(null);
            view.numberOfCarsAvailable(0);
        }

        @Override
        public void connectionFailure(Throwable t) {
            view.showDismissProgress(false);
            view.numberOfCarsAvailable(0);
            if (t != null) {
                Logger.e("Err", t.toString());
            }
        }
    };

    private synchronized void validatingDriverMarkerLogic(List<NearestDriverListResponse.Detail> nearDriverList) {
        // An empty list removes markers only when some exist. With none on the map, an empty list
        // falls through to the add-all loop, which adds nothing.
        if (nearDriverList == null || (onRoleDriverMarkers.size() > 0 && nearDriverList.size() == 0)) {
            //This happened if no car found or connection failure
            for (int i = 0, l = onRoleDriverMarkers.size(); i < l; i++) {
                int key = onRoleDriverMarkers.keyAt(i);
                onRoleDriverMarkers.get(key).remove();
            }
            onRoleDriverMarkers.clear();
            return;
        }

        // With no markers yet, every valid driver is added without any diffing.
        if (onRoleDriverMarkers.size() == 0) {
            //add all drivers to map
            for (NearestDriverListResponse.Detail next : nearDriverList) {
                newDriverMarker(next);
            }
            return;
        }

        //ids of all markers currently on the map
        ArrayList<Integer> disconnectedIdList = new ArrayList<>();
        for (int i = 0, l = onRoleDriverMarkers.size(); i < l; i++) {
            disconnectedIdList.add(onRoleDriverMarkers.keyAt(i));
        }

        //To find disconnected driver with IDs
        for (NearestDriverListResponse.Detail next : nearDriverList) {
            // Boxing to Integer makes the later remove call match by value rather than treat the
            // id as a list index.
            Integer nearDriverId = next.driverId;
            Marker nextMarkerItem = onRoleDriverMarkers.get(nearDriverId);
            if (nextMarkerItem == null) {
                newDriverMarker(next);
            } else {
                //move marker
                if (Utils.isValidCoordinates(next.latitude) && Utils.isValidCoordinates(next.longitude)) {
                    // Invalid coordinates leave the marker where it is, but the driver still
                    // counts as present.
                    view.animateMarker(nextMarkerItem, new LatLng(next.latitude, next.longitude), next.bearing);
                }
                disconnectedIdList.remove(nearDriverId);
            }
        }

        for (Integer markerId : disconnectedIdList) {
            // The ids left are drivers missing from this answer; they are animated off the map and
            // dropped from the map of markers.
            view.removeMarkerWithAnimation(onRoleDriverMarkers.get(markerId));
            onRoleDriverMarkers.remove(markerId);
        }
        disconnectedIdList.clear();
    }

    private void newDriverMarker(NearestDriverListResponse.Detail nextDriver) {
        // A driver with invalid coordinates, no bitmap, or any exception while building the marker
        // is skipped. Because it is not stored, the next poll tries it again as new.
        if (Utils.isValidCoordinates(nextDriver.latitude) && Utils.isValidCoordinates(nextDriver.longitude)) {
            try {
                double latitude = nextDriver.latitude;
                double longitude = nextDriver.longitude;
                // The bitmap is looked up by id, while the marker is stored under driverId.
                Bitmap loadBitmap = view.getBitmap(nextDriver.id);
                if (loadBitmap != null) {
                    Marker driverMarker = view.createAndGetMarker(new LatLng(latitude, longitude), nextDriver.bearing, loadBitmap);
                    driverMarker.setTitle(nextDriver.name + "(" + nextDriver.driverId + ")");
                    onRoleDriverMarkers.put(nextDriver.driverId, driverMarker);
                }
            } catch (Exception e) {
            }

        }
    }

    /**
     * Both points are passed as "latitude,longitude" strings.
     */
    private void getDriverDistance(String start, String end, CallBack<DistanceMatrixResponse> callback) {
        model.driverDistanceMatrix(start, end, callback);
    }

    private void defaultDriverTime() {
        // DURATION_DRIVER is both the fallback ETA and the cap above which a computed ETA is not
        // shown.
        view.updateDistanceMin(String.valueOf(Constants.DURATION_DRIVER));
    }

    private boolean isDropAvailable() {
        // A drop counts only when it has both coordinates and a non-empty address.
        return dropLatlng != null && !TextUtils.isEmpty(dropAddr);

    }

}
