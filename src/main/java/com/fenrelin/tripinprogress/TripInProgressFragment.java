/*
 * Shows a ride that is in progress: a map with pickup, drop and driver markers and a route line,
 * plus a bottom sheet with driver and taxi details and call, message and cancel actions.
 * onViewCreated binds the views and asks for the map. Once the map is ready, and the device is
 * online with a non-empty trip id, it asks the presenter for trip details. tripDetailResponse
 * passes them to displayTripDetails, which places markers by travel status and requests a route.
 * routeMapResponse then draws that route. updateInformation moves the driver marker and requests
 * the route again. The coordinate fields set in displayTripDetails are shared by all these steps,
 * and setPresenter must be called before onActivityCreated and before the map is ready.
 */
package com.fenrelin.tripinprogress;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Cap;
import com.google.android.gms.maps.model.CustomCap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.fenrelin.AppController;
import com.fenrelin.R;
import com.fenrelin.home.HomeActivity;
import com.fenrelin.networkerror.NetWorkErrorActivity;
import com.fenrelin.paymenttype.PaymentTypeActivity;
import com.fenrelin.rating.RatingActivity;
import com.fenrelin.tripinprogress.model.data.TripInProgressResponse;
import com.fenrelin.tripinprogress.model.data.TripStatusResponse;
import com.fenrelin.utils.Constants;
import com.fenrelin.utils.GlideCropCircleTransformation;
import com.fenrelin.utils.MapAnimator;
import com.fenrelin.utils.Utils;
import com.fenrelin.utils.ViewUtils;
import com.fenrelin.utils.googleApi.model.DirectionModel;
import com.fenrelin.utils.sessionManager.SessionManager;
import com.fenrelin.widgets.CompactDialog;
import com.fenrelin.widgets.FontTextView;

import java.util.List;
import java.util.Locale;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class TripInProgressFragment extends Fragment implements TripInProgressContract.View, View.OnClickListener {
    private GoogleMap map;
    /**
     * Route endpoints handed to directionPolyline. displayTripDetails sets them only for valid
     * coordinates, and updateInformation also replaces driverLatLng.
     */
    private LatLng pickupLatLng, dropLatLng, driverLatLng;
    private String routePolyline;

    private BottomSheetBehavior<View> mBottomSheetBehavior;
    private ImageView showImg, hideImg, backImg, callCustomerSupport, emptyBack, moveToDrivloc, driverImage, taxiImage;
    private LinearLayout footerLayone, footerLaytwo, showInfoLayout, hideInfoLayout, succesLay;
    private RelativeLayout failureLay;
    private FontTextView taxiName, taxiNumber, driverName, pickupLocation, dropLocation, arriveIn, cancelTrip, callDriver, messageDriver, runningTime, distanceTravelled, pickedTime, pickLocationHidden, failureTxt, backToHome;
    private TripInProgressContract.Presenter presenter;
    private Dialog progressDialog;
    /**
     * Kept so that the next displayTripDetails call can remove the old markers before adding new
     * ones; without this, each refresh would stack duplicate pins.
     */
    private Marker pickUpMarker, dropMarker, driverMarker;
    /**
     * strMobileNo holds the number picked by the click handler. It must be a field because
     * EasyPermissions calls callNumberWithPermission again with no arguments once the permission
     * is granted.
     */
    private String phoneDriver, phoneCustomerSupport, strMobileNo;
    public Dialog reasonDialog;
    /**
     * Created only inside onMapReady. displayTripDetails and the back-to-home click both read it.
     */
    SessionManager sessionManager;
    /**
     * Positions as "lat,lng" strings, the form passed to presenter.getRouteMap. They persist
     * across calls, so a drop set once stays in use for later route requests.
     */
    private String strPickupLatLng, strDropLatLng, strDriverLatLng;
    private TripStatusResponse driverDetails;
    /**
     * Last driver position from updateInformation. It stays null until the first update, so
     * moveToDriverLocation shows a toast until then.
     */
    LatLng driverLocation;

    public static TripInProgressFragment newInstance() {
        return new TripInProgressFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_tripinprogress, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Google Play services availability check
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getActivity());

        // The callback reads succesLay, failureLay and failureTxt, which are bound further down in
        // this method.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;

                map.setTrafficEnabled(true);

                sessionManager = new SessionManager(getActivity());

                if (AppController.isOnline(getActivity())) {

                    // An empty trip id means there is no ongoing trip. The failure layout is shown
                    // with its message and the progress dialog opened in onActivityCreated is
                    // dismissed. Otherwise details are requested and the success layout is shown.
                    if (!presenter.getTripId().equals("")) {
                        presenter.getTripDetails(presenter.getTripId());
                        succesLay.setVisibility(View.VISIBLE);
                        failureLay.setVisibility(View.GONE);
                    } else {
                        showDismissProgress(false);
                        succesLay.setVisibility(View.GONE);
                        failureLay.setVisibility(View.VISIBLE);
                        failureTxt.setText(getString(R.string.no_going_trip));
                    }
                } else {
                    // No details load offline, so the progress dialog is dismissed here too.
                    showDismissProgress(false);
                    NetWorkErrorActivity.startActivity(getActivity());
                }
            }
        });
        mBottomSheetBehavior = BottomSheetBehavior.from(view.findViewById(R.id.design_bottom_sheet));
        showImg = view.findViewById(R.id.iv_showView);
        hideImg = view.findViewById(R.id.iv_hideView);
        moveToDrivloc = view.findViewById(R.id.iv_movetolocation);
        showInfoLayout = view.findViewById(R.id.shownLay);
        hideInfoLayout = view.findViewById(R.id.hidedLay);
        backImg = view.findViewById(R.id.iv_back);
        emptyBack = view.findViewById(R.id.emptyBack);
        callCustomerSupport = view.findViewById(R.id.iv_callSupport);
        taxiImage = view.findViewById(R.id.iv_Taxi);
        driverImage = view.findViewById(R.id.iv_Driverimg);
        taxiName = view.findViewById(R.id.tv_taxiManufactire);
        taxiNumber = view.findViewById(R.id.tv_taxiNumber);
        arriveIn = view.findViewById(R.id.tv_arrivin);
        pickupLocation = view.findViewById(R.id.tv_pickup);
        dropLocation = view.findViewById(R.id.tv_drop);
        driverName = view.findViewById(R.id.tv_drivername);
        pickLocationHidden = view.findViewById(R.id.tv_pick_hiden);
        cancelTrip = view.findViewById(R.id.tv_cancel);
        callDriver = view.findViewById(R.id.tv_callDriver);
        messageDriver = view.findViewById(R.id.tv_message);
        runningTime = view.findViewById(R.id.tv_runningTime);
        distanceTravelled = view.findViewById(R.id.tv_distance);
        pickedTime = view.findViewById(R.id.tv_pickupTime);
        footerLayone = view.findViewById(R.id.ll_footerLayone);
        footerLaytwo = view.findViewById(R.id.ll_footerLaytwo);
        failureTxt = view.findViewById(R.id.tv_failureTxt);
        backToHome = view.findViewById(R.id.tv_backtohome);
        succesLay = view.findViewById(R.id.ll_succesLay);
        failureLay = view.findViewById(R.id.rl_FailureLay);

        // Must run after every view above has been looked up, or the listener calls would hit null
        // fields.
        clickListeners();
    }

    @Override
    public void setPresenter(TripInProgressContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs after onViewCreated, so the presenter is started once the views
        // exist. The progress dialog shown here is dismissed on the empty-trip and offline paths
        // in onMapReady.
        presenter.start();
        showDismissProgress(true);

    }

    @Override
    public void callTripDetails() {
        // Clears the shared polyline first so the old route is not left on the map when the new
        // details are drawn.
        MapAnimator.getInstance().clearPolyline();
        presenter.getTripDetails(presenter.getTripId());
    }

    @Override
    public void tripDetailResponse(TripInProgressResponse response) {
        // Details that arrive after the user has left the screen have nowhere to show.
        if (!isAdded()) return;
        succesLay.setVisibility(View.VISIBLE);
        failureLay.setVisibility(View.GONE);
        displayTripDetails(response);
    }

    @Override
    public void tripDetailResponseFailure(TripInProgressResponse response) {

        // Status 2 and status -1 are handled the same way: the presenter's service is stopped and
        // the failure layout replaces the trip view. Any other status leaves the screen unchanged.
        if (response.getStatus() == 2) {
            presenter.stopService();
            succesLay.setVisibility(View.GONE);
            failureLay.setVisibility(View.VISIBLE);
        } else if (response.getStatus() == -1) {
            presenter.stopService();
            succesLay.setVisibility(View.GONE);
            failureLay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the text and images, then branches on the travel status string. "2" draws the pickup,
     * drop and driver markers and routes driver to drop (type 1). "9" and "3" draw the pickup and
     * driver markers and route driver to pickup (type 0). "4" stops the service and clears the
     * saved trip id. Other values update only the text.
     */
    public void displayTripDetails(TripInProgressResponse response) {

        //Profile Image
        RequestOptions options = new RequestOptions();
        // Crops the driver photo to a circle before Glide loads it into the view.
        options.transform(new GlideCropCircleTransformation(getActivity()));
        Glide.with(getActivity()).load(response.detail.getDriver_image()).apply(options).into(driverImage);

        //Taxi Image
        Glide.with(getActivity()).load(response.detail.getModel_image_new()).into(taxiImage);

        taxiName.setText(response.detail.getTaxi_manufacturer());
        taxiNumber.setText(response.detail.getTaxi_number());
        driverName.setText(response.detail.getDriver_name());
        pickupLocation.setText(response.detail.getCurrent_location());
        pickupLocation.setSelected(true);
        pickLocationHidden.setText(response.detail.getCurrent_location());
        pickLocationHidden.setSelected(true);
        // With no drop address, the na string is shown instead of a blank line.
        if (!TextUtils.isEmpty(response.detail.getDrop_location())) {
            dropLocation.setText(response.detail.getDrop_location());
            dropLocation.setSelected(true);
        } else {
            dropLocation.setText(getResources().getString(R.string.na));
        }
        pickedTime.setText(response.detail.getPickuptime());
        phoneDriver = response.detail.getDriver_phone();
        // The support number comes from the session under "customer_support" rather than from the
        // response.
        phoneCustomerSupport = sessionManager.getStringKey("customer_support");

        if (response.detail.getTravel_status().equals("2")) {
            footerLayone.setVisibility(View.GONE);
            footerLaytwo.setVisibility(View.VISIBLE);
            // arriveIn is hidden here and shown again only when the drop coordinates are valid,
            // because without a drop there is no route to time.
            arriveIn.setVisibility(View.GONE);

            if (pickUpMarker != null) {
                pickUpMarker.remove();
            }

            if (dropMarker != null) {
                dropMarker.remove();
            }

            if (driverMarker != null) {
                driverMarker.remove();
            }
            // Only valid coordinates are included. LatLngBounds.Builder.build requires at least
            // one point, so at least one of the pairs must pass the check.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            if (Utils.isValidCoordinates(response.detail.getPickup_latitude())) {
                // Only the latitude string goes through isValidCoordinates; the longitude is
                // parsed as it is. For example, "12.9" and "77.6" give "12.9,77.6".
                strPickupLatLng = response.detail.getPickup_latitude() + "," + response.detail.getPickup_longitude();
                pickupLatLng = new LatLng(Double.parseDouble(response.detail.getPickup_latitude()), Double.parseDouble(response.detail.getPickup_longitude()));
                pickUpMarker = map.addMarker(new MarkerOptions().position(pickupLatLng).flat(true)
                        .icon(BitmapDescriptorFactory.fromBitmap(ViewUtils.getBitmapFromVectorDrawable(getActivity(), R.drawable.pick_pin))).title(response.detail.getCurrent_location()));
                builder.include(pickUpMarker.getPosition());
            }

            if (Utils.isValidCoordinates(response.detail.getDrop_latitude())) {
                arriveIn.setVisibility(View.VISIBLE);
                strDropLatLng = response.detail.getDrop_latitude() + "," + response.detail.getDrop_longitude();
                dropLatLng = new LatLng(Double.parseDouble(response.detail.getDrop_latitude()), Double.parseDouble(response.detail.getDrop_longitude()));
                dropMarker = map.addMarker(new MarkerOptions().position(dropLatLng).flat(true)
                        .icon(BitmapDescriptorFactory.fromBitmap(ViewUtils.getBitmapFromVectorDrawable(getActivity(), R.drawable.drop_pin))).title(response.detail.getDrop_location()));
                builder.include(dropMarker.getPosition());
            }

            if (Utils.isValidCoordinates(response.detail.getDriver_latitute())) {
                strDriverLatLng = response.detail.getDriver_latitute() + "," + response.detail.getDriver_longtitute();
                driverLatLng = new LatLng(Double.parseDouble(response.detail.getDriver_latitute()), Double.parseDouble(response.detail.getDriver_longtitute()));
                driverMarker = map.addMarker(new MarkerOptions().position(driverLatLng).flat(true)
                        .icon(BitmapDescriptorFactory.fromBitmap(ViewUtils.getBitmapFromVectorDrawable(getActivity(), R.drawable.ic_car))));
                builder.include(driverMarker.getPosition());
            }
            LatLngBounds bounds = builder.build();
            // A padding of 95 dp, converted to pixels, keeps the markers away from the map edges
            // when the camera fits the bounds.
            int padding = (int) Utils.convertDpToPixel(95, getContext());
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));

            // A driver-to-drop route (type 1) is requested only once a drop position string has
            // been set, whether in this call or in an earlier one.
            if (!TextUtils.isEmpty(strDropLatLng)) {
                presenter.getRouteMap(strDriverLatLng, strDropLatLng, 1);
            }
        } else if (response.detail.getTravel_status().equals("9") || response.detail.getTravel_status().equals("3")) {
            // Before pickup, footer one is shown. Only the pickup and driver markers are replaced.
            footerLayone.setVisibility(View.VISIBLE);
            footerLaytwo.setVisibility(View.GONE);
            if (pickUpMarker != null) {
                pickUpMarker.remove();
            }

            if (driverMarker != null) {
                driverMarker.remove();
            }
            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            if (Utils.isValidCoordinates(response.detail.getPickup_latitude())) {
                strPickupLatLng = response.detail.getPickup_latitude() + "," + response.detail.getPickup_longitude();
                pickupLatLng = new LatLng(Double.parseDouble(response.detail.getPickup_latitude()), Double.parseDouble(response.detail.getPickup_longitude()));
                pickUpMarker = map.addMarker(new MarkerOptions().position(pickupLatLng).flat(true)
                        .icon(BitmapDescriptorFactory.fromBitmap(ViewUtils.getBitmapFromVectorDrawable(getActivity(), R.drawable.pick_pin))).title(response.detail.getCurrent_location()));
                builder.include(pickUpMarker.getPosition());
            }

            if (Utils.isValidCoordinates(response.detail.getDriver_latitute())) {
                strDriverLatLng = response.detail.getDriver_latitute() + "," + response.detail.getDriver_longtitute();
                driverLatLng = new LatLng(Double.parseDouble(response.detail.getDriver_latitute()), Double.parseDouble(response.detail.getDriver_longtitute()));
                driverMarker = map.addMarker(new MarkerOptions().position(driverLatLng).flat(true)
                        .icon(BitmapDescriptorFactory.fromBitmap(ViewUtils.getBitmapFromVectorDrawable(getActivity(), R.drawable.ic_car))));
                builder.include(driverMarker.getPosition());
            }
            LatLngBounds bounds = builder.build();
            int padding = (int) Utils.convertDpToPixel(95, getContext());
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
            // Type 0 makes routeMapResponse use the arrive_in text and pickupLatLng as the end of
            // the line.
            presenter.getRouteMap(strDriverLatLng, strPickupLatLng, 0);
        } else if (response.detail.getTravel_status().equals("4")) {
            presenter.stopService();
            // Stopping the service and clearing the stored trip id ends tracking of this trip.
            sessionManager.setSessionValue("trip_id", "");
        }
    }

    /**
     * Maps a code to dialog text, buttons and listeners. 503 shows a retry button that only
     * dismisses the dialog. ERROR_ROUTE shows a toast with the route error. CANCEL_TRIP shows a
     * two-button dialog whose OK opens the reason list. Any other code not listed shows the given
     * message as a toast.
     */
    @Override
    public void showMesage(int what, String message) {
        // An answer that arrives after the user has left the screen has nowhere to show.
        if (!isAdded()) return;

        String strPositiveText = getString(R.string.ok), strNegativeText = "", strTitle = getString(R.string.info);
        boolean useToast = false;
        CompactDialog.DialogListener listener = null, negativeListener = null;
        switch (what) {
            // Has no break, so it falls through to DIALOG_MESSAGE: the message becomes the server
            // error and is shown in a dialog with OK.
            case 400:
                message = getString(R.string.err_server);
            case Constants.DIALOG_MESSAGE:
                break;

            case 503:
                strPositiveText = getString(R.string.retry);
                message = getString(R.string.err_network);
                listener = new CompactDialog.DialogListener() {
                    @Override
                    public void onClick(DialogFragment dialog) {
                        dialog.dismiss();
                    }
                };

                break;

            case Constants.ERROR_ROUTE:
                message = getString(R.string.err_route);
                useToast = true;
                break;

            case Constants.CANCEL_TRIP:
                strPositiveText = getString(R.string.ok);
                strNegativeText = getString(R.string.cancel);
                message = getString(R.string.cancel_in_going_trip);
                listener = new CompactDialog.DialogListener() {
                    @Override
                    public void onClick(DialogFragment dialog) {
                        dialog.dismiss();
                        cancelThisTrip();
                    }
                };
                negativeListener = new CompactDialog.DialogListener() {
                    @Override
                    public void onClick(DialogFragment dialog) {
                        dialog.dismiss();
                    }
                };

                break;

            default:
                useToast = true;
                break;
        }
        if (useToast) {
            ViewUtils.showToast(getActivity(), message);
        } else {
            // Only CANCEL_TRIP sets a negative text, so it is the only case that shows two
            // buttons.
            if (!TextUtils.isEmpty(strNegativeText)) {
                ViewUtils.showMaterialAlertDialog(getActivity(), strTitle, message, strPositiveText, strNegativeText, listener, negativeListener, true);
            } else {
                ViewUtils.showMaterialAlertDialog(getActivity(), strTitle, message, strPositiveText, "", listener, null, true);
            }
        }
    }

    @Override
    public void showDismissProgress(boolean show) {
        // The dialog is built once and reused. Dismissing does nothing if it was never created.
        if (show) {
            if (progressDialog == null) {
                progressDialog = ViewUtils.getDialog(getContext());
            }
            progressDialog.show();
        } else {
            if (progressDialog != null)
                progressDialog.dismiss();
        }
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public void routeMapResponse(DirectionModel responseModel, int routeType) {
        Log.e("Route String response- ", String.valueOf(routeType));
        // With no routes, nothing is drawn and arriveIn keeps its old text. Only the first route
        // is used.
        if (responseModel.routes != null) {
            if (responseModel.routes.size() > 0) {
                DirectionModel.Route route = responseModel.routes.get(0);
                List<LatLng> list = MapAnimator.getInstance().decodePolyline(route.overviewPolyline.points);
                if (list != null) {
                    // routeType 0 is driver to pickup, and any other value is driver to drop. The
                    // minutes from getTotalDurationInToMins go into the matching string resource.
                    if (routeType == 0) {
                        arriveIn.setText(String.format(getString(R.string.arrive_in), String.valueOf(route.getTotalDurationInToMins())));
                        directionPolyline(driverLatLng, pickupLatLng, list);
                    } else {
                        arriveIn.setText(String.format(getString(R.string.reach_in), String.valueOf(route.getTotalDurationInToMins())));
                        directionPolyline(driverLatLng, dropLatLng, list);
                    }
                }
            }
        }

    }

    @Override
    public void visibility(int visible) {

        // 0 selects footer one and any other value selects footer two. The early return skips the
        // swap when the wanted footer is already showing.
        if (visible == 0) {
            if (footerLayone.getVisibility() == View.VISIBLE) {
                return;
            }
            footerLayone.setVisibility(View.VISIBLE);
            footerLaytwo.setVisibility(View.GONE);
        } else {
            if (footerLaytwo.getVisibility() == View.VISIBLE) {
                return;
            }
            footerLayone.setVisibility(View.GONE);
            footerLaytwo.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void updateInformation(TripStatusResponse tripStatusResponse) {
        driverLocation = new LatLng(Double.parseDouble(tripStatusResponse.getDriver_latitute()), Double.parseDouble(tripStatusResponse.getDriver_longtitute()));
        // The route asked for below starts here, so it is also drawn from here.
        driverLatLng = driverLocation;
        // The existing driver marker is moved with the bearing from the update instead of being
        // replaced.
        MapAnimator.getInstance().animateMarker(driverMarker, driverLocation, tripStatusResponse.getBearing());
        String driver_latLng = tripStatusResponse.getDriver_latitute() + "," + tripStatusResponse.getDriver_longtitute();

        // Status 1 or 2 routes from the new driver position to pickup. Status 3 routes to drop,
        // but only if a drop is known. Any other status only moves the marker.
        if ((tripStatusResponse.getStatus() == 1) || (tripStatusResponse.getStatus() == 2)) {
            presenter.getRouteMap(driver_latLng, strPickupLatLng, 0);
        } else if (tripStatusResponse.getStatus() == 3) {
            if (!TextUtils.isEmpty(strDropLatLng)) {
                presenter.getRouteMap(driver_latLng, strDropLatLng, 1);
            }
        }
    }

    @Override
    public void moveToPayment(String tripId, String tripJson) {
        PaymentTypeActivity.startActivity(getActivity(), tripJson, tripId);
    }

    @Override
    public void moveToReceipt(String tripId, String tripJson) {
        RatingActivity.startActivity(getActivity(), tripJson, tripId);
        getActivity().finish();
    }

    @Override
    public void moveToHome() {
        HomeActivity.startActivity(getActivity());
    }

    @Override
    public void timeDistance(Double distance, String timeDifference) {

        runningTime.setText(timeDifference);
        // Locale.ENGLISH forces a dot as the decimal mark on every device. For example, 3.456
        // gives "3.46 K.M".
        distanceTravelled.setText(String.format(Locale.ENGLISH, "%.2f", distance) + " K.M");
    }

    @Override
    public void clearMap() {
        // Removes every marker and polyline from the map; the marker fields still point at the
        // removed markers.
        map.clear();
    }

    /**
     * The start and end caps are built once, on first use, and reused for every route drawn after
     * that.
     */
    public void directionPolyline(LatLng origin, LatLng destination, List<LatLng> decodedPath) {
        if (polylineStartCap == null) {
            polylineStartCap = new CustomCap(BitmapDescriptorFactory.fromBitmap(getBitmap(R.drawable.circle_green)));
        }
        if (polylineEndCap == null) {
            polylineEndCap = new CustomCap(BitmapDescriptorFactory.fromBitmap(getBitmap(R.drawable.circle_red)));
        }
        MapAnimator.getInstance().drawRoute(map, origin, destination, decodedPath, polylineStartCap, polylineEndCap);
    }

    private Cap polylineStartCap, polylineEndCap;

    /**
     * BitmapDescriptorFactory.fromBitmap needs a Bitmap, so the drawable is drawn at its intrinsic
     * size onto an ARGB_8888 canvas. The drawable must report a positive width and height, because
     * createBitmap rejects zero or negative sizes.
     */
    private Bitmap getBitmap(int drawableRes) {
        Drawable drawable = ContextCompat.getDrawable(getActivity(), drawableRes);
        Canvas canvas = new Canvas();
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_showView:
                showTripInformation();
                break;
            case R.id.iv_hideView:
                hideTripInformation();
                break;
            case R.id.iv_movetolocation:
                moveToDriverLocation();
                break;
            case R.id.emptyBack:
                getActivity().finish();
                break;
            case R.id.iv_back:
                getActivity().finish();
                break;
            case R.id.iv_callSupport:
                // Both call buttons store their number in strMobileNo first, because
                // callNumberWithPermission reads it from there.
                strMobileNo = phoneCustomerSupport;
                callNumberWithPermission();
                break;
            case R.id.tv_callDriver:
                strMobileNo = phoneDriver;
                callNumberWithPermission();
                break;
            case R.id.tv_cancel:
                // The message passed here is replaced inside showMesage by the CANCEL_TRIP case.
                showMesage(Constants.CANCEL_TRIP, getString(R.string.cancel_in_going_trip));
                break;
            case R.id.tv_message:
                // The sms: URI opens a messaging app addressed to the driver. Nothing happens when
                // no driver number is known.
                if (!TextUtils.isEmpty(phoneDriver)) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"+phoneDriver)));
                }
                break;

            case R.id.tv_backtohome:
                // Clears the stored trip id before leaving, so this trip is not picked up again.
                sessionManager.setSessionValue("trip_id", "");
                getActivity().onBackPressed();
                break;
        }
    }

    private void clickListeners() {
        showImg.setOnClickListener(this);
        hideImg.setOnClickListener(this);
        moveToDrivloc.setOnClickListener(this);
        backImg.setOnClickListener(this);
        emptyBack.setOnClickListener(this);
        callCustomerSupport.setOnClickListener(this);
        cancelTrip.setOnClickListener(this);
        callDriver.setOnClickListener(this);
        messageDriver.setOnClickListener(this);
        failureTxt.setOnClickListener(this);
        backToHome.setOnClickListener(this);
    }

    /**
     * Centres the map at zoom 16 on the last position received in updateInformation.
     */
    public void moveToDriverLocation() {
        if (driverLocation != null) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(driverLocation, 16));
        } else {
            showMesage(Constants.TOAST_MESSAGE, getString(R.string.info_driver_loc));
        }
    }

    /**
     * When the user grants CALL_PERMISSION, EasyPermissions calls this method again, and it then
     * reads the number left in strMobileNo. ACTION_CALL dials straight away and requires
     * CALL_PHONE. An empty number shows a toast instead.
     */
    @AfterPermissionGranted(Constants.CALL_PERMISSION)
    @SuppressLint("MissingPermission")
    public void callNumberWithPermission() {

        String userMobNo = strMobileNo;
        if (EasyPermissions.hasPermissions(getActivity(), Manifest.permission.CALL_PHONE)) {
            if (!TextUtils.isEmpty(userMobNo)) {
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + userMobNo));
                getActivity().startActivity(intent);
            } else {
                showMesage(Constants.TOAST_MESSAGE, getString(R.string.valid_phone));
            }
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.pm_call), Constants.CALL_PERMISSION, Manifest.permission.CALL_PHONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to EasyPermissions so it can call the @AfterPermissionGranted method
        // when the permission is granted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Changing the sheet state and swapping the two layouts together keeps the arrow icons in step
     * with the sheet.
     */
    private void showTripInformation() {
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        showInfoLayout.setVisibility(View.VISIBLE);
        hideInfoLayout.setVisibility(View.GONE);
    }

    private void hideTripInformation() {
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        showInfoLayout.setVisibility(View.GONE);
        hideInfoLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows a dialog with three reasons. Tapping a row sends that row's text and the trip id,
     * parsed as an int, to presenter.cancelTrip. The trip id must therefore be numeric, or
     * Integer.parseInt throws NumberFormatException.
     */
    private void cancelThisTrip() {

        View view = View.inflate(getActivity(), R.layout.dialog_reason_list, null);
        reasonDialog = new Dialog(getActivity(), R.style.dialogwinddow);
        reasonDialog.setContentView(view);
        reasonDialog.setCancelable(true);
        reasonDialog.show();

        LinearLayout reasonOne = reasonDialog.findViewById(R.id.lay_reason_one);
        LinearLayout reasonTwo = reasonDialog.findViewById(R.id.lay_reason_two);
        LinearLayout reasonThree = reasonDialog.findViewById(R.id.lay_reason_three);
        TextView reasonOneText = reasonDialog.findViewById(R.id.reason1);
        TextView reasonTwoText = reasonDialog.findViewById(R.id.reason2);
        TextView reasonThreeText = reasonDialog.findViewById(R.id.reason3);

        reasonOne.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String reason = reasonOneText.getText().toString();
                presenter.cancelTrip(Integer.parseInt(presenter.getTripId()), reason);
            }
        });
        reasonTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String reason = reasonTwoText.getText().toString();
                presenter.cancelTrip(Integer.parseInt(presenter.getTripId()), reason);
            }
        });
        reasonThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String reason = reasonThreeText.getText().toString();
                presenter.cancelTrip(Integer.parseInt(presenter.getTripId()), reason);
            }
        });

    }

    @Override
    public void onDestroy() {
        // MapAnimator is a shared singleton, so its polyline is cleared before the presenter's
        // teardown and before the fragment is destroyed.
        MapAnimator.getInstance().clearPolyline();
        presenter.takeActionOnActivityDestroy();
        super.onDestroy();
    }
}
