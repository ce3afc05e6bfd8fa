/*
 * Runs the taxi booking home screen as the view half of HomeContract. It hosts a map place picker
 * with pickup and drop cards, a carousel of car models, a time and airport selector, a list of
 * scheduled trips and a waiting-for-approval card. Taps, map drags, location fixes and results
 * from other screens arrive here and go to the HomeContract.Presenter, which keeps the trip state:
 * coordinates, address strings, the selected model and TimeStateData. Scheduled trips are fetched
 * only after both a location fix and map initialisation have happened. The car adapter must exist
 * before the time sheet or the fare confirmation can open. A booking ends either in the cancel
 * card with a trip status check or in a ContinuousDialog, and clearAndChngScrn resets the form for
 * a new pickup.
 */
package com.fenrelin.home;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gtomato.android.ui.transformer.CoverFlowViewTransformer;
import com.gtomato.android.ui.widget.CarouselView;
import com.fenrelin.AppController;
import com.fenrelin.R;
import com.fenrelin.home.model.data.BookResponse;
import com.fenrelin.home.model.data.ConfirmCarModel;
import com.fenrelin.home.model.data.Detail;
import com.fenrelin.home.model.data.TimeStateData;
import com.fenrelin.networkerror.NetWorkErrorActivity;
import com.fenrelin.placepicker.PlacePickerActivity;
import com.fenrelin.splash.model.data.GetCoreResponse;
import com.fenrelin.tripinprogress.TripInProgressActivity;
import com.fenrelin.utils.Constants;
import com.fenrelin.utils.LocationManager;
import com.fenrelin.utils.Logger;
import com.fenrelin.utils.MapAnimator;
import com.fenrelin.utils.SimpleDividerItemDecoration;
import com.fenrelin.utils.Utils;
import com.fenrelin.utils.ViewUtils;
import com.fenrelin.widgets.CompactDialog;
import com.fenrelin.widgets.ConfirmDialog;
import com.fenrelin.widgets.ContinuousDialog;
import com.fenrelin.widgets.FontEditText;
import com.fenrelin.widgets.FontTextView;
import com.fenrelin.widgets.MapPlacePicker;
import com.fenrelin.widgets.PickupTimeBottomSheet;
import com.transitionseverywhere.ChangeText;
import com.transitionseverywhere.Slide;
import com.transitionseverywhere.TransitionManager;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * EasyPermissions callbacks cover only the fine-location permission. The fragment is the single
 * click listener for every card and icon registered in onViewCreated, and onClick dispatches on
 * the view id.
 */
public class HomeFragment extends Fragment implements HomeContract.View, EasyPermissions.PermissionCallbacks, View.OnClickListener {
    /**
     * Both are loaded once in onViewCreated. bringToFront plays zoomIn on the card it brings
     * forward and zoomOut on the other card.
     */
    private Animation zoomIn, zoomOut;
    private ConfirmDialog confirmDialog;
    private CarouselView recyclerView;

    /**
     * Injected through setPresenter, or taken from HomeActivity in onViewCreated when still null.
     * Methods here dereference it without a null check, apart from onDestroy.
     */
    private HomeContract.Presenter mPresenter;
    private CardView dropCv;
    private CardView pickUpCv;
    private MapPlacePicker placePickerView;
    private FontTextView pickUpLbl, dropLbl, pickTv, dropTv, timeTv, timeLbl, notes, bookingNumbTv, driverNoteTv;
    private ImageView airportIcon, cancelCarIcon;
    /**
     * Created once by loadCarsAtFirst and never replaced. It stays null when the presenter's model
     * JSON is null or empty; openTimeDialog then refuses to open and getAdapterId returns 0.
     */
    private CarModelAdapter carModelAdapters;
    /**
     * Scheduled-trips adapter, replaced on each showLaterList call and set to null when no trips
     * come back. The map click handler and stopMoving check it before showing the later panel.
     */
    private LaterAdapter adapter;
    private LinearLayout cancelLay;
    private FrameLayout cancelMsgLay;
    /**
     * Created only for multi-car bookings in showTripCheckScreen. onActivityResult dismisses it on
     * the CONTINOURS_CLOSE and CONTINOURS_TRIP_IN_PROGRESS results.
     */
    private ContinuousDialog continuousDialog;

    private RecyclerView locationList;
    /**
     * Created lazily by showDismissProgress on the first show and then reused for every later show
     * and dismiss.
     */
    private Dialog dialogLoader;
    /**
     * Built on the first getLocationAndShow call that has the permission. Later calls reuse it,
     * and onDestroy stops its updates.
     */
    private LocationManager locationManager;

    /**
     * Null until MapPlacePicker reports mapIntialized. createAndGetMarker returns null and the
     * satellite toggle does nothing before then.
     */
    private GoogleMap map;

    /**
     * Each flag is set to true once and never cleared. isLocation is set by any location callback
     * and isGoogleMap by the map-ready callback, and getStart needs both.
     */
    private boolean isLocation, isGoogleMap;
    /**
     * Bearing of the last fix with request id -1.
     */
    private float bearing;
    private CardView requestCv, laterCv, cnclTripCv;
    private LinearLayout wholeLay, timeLay, laterReyCv;
    private ImageView favIcon, favDropIcon;
    private FrameLayout placeLay, laterLay;
    private FontTextView cnclTime, cnclModelTy, cnclPickup, cnclDrop, laterMsg;
    private PickupTimeBottomSheet pickUpTimeSheet;
    /**
     * Cached from presenter string 2 by the first fix that arrives while no pickup is set.
     * openConfirmDialog puts it between the two surcharge fare values, so it is null until such a
     * fix has arrived.
     */
    private String currency;
    /**
     * Read once in onViewCreated. It picks Arabic model names in the carousel and the confirm
     * list, while bringToFront asks AppController again on every call.
     */
    private boolean isArabic;

    /**
     * Starts true, is cleared when onActivityCreated starts the presenter, and is set again by
     * onSaveInstanceState. As a result onResume refetches scheduled trips only after the state has
     * been saved, for example after another activity covered this one, and only once a pickup
     * exists.
     */
    private boolean isResumed = true;


    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public void setPresenter(HomeContract.Presenter presenter) {
        // onViewCreated falls back to the activity's presenter if this has not been called yet.
        mPresenter = presenter;
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_taxi_home, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are looked up and listeners registered only when no saved state is passed. With a
        // saved bundle, none of the fields are bound here.
        if (savedInstanceState == null) {

            isArabic = AppController.getInstance().isArabic();

            placePickerView = view.findViewById(R.id.mp_picker);
            pickUpCv = view.findViewById(R.id.cv_pick_up);
            pickUpCv.setOnClickListener(this);
            view.findViewById(R.id.cv_time).setOnClickListener(this);
            dropCv = view.findViewById(R.id.cv_drop);
            dropCv.setOnClickListener(this);
            pickUpLbl = view.findViewById(R.id.tv_pick_lbl);
            dropLbl = view.findViewById(R.id.tv_drop_lbl);

            pickTv = view.findViewById(R.id.tv_pick_up);
            dropTv = view.findViewById(R.id.tv_drop);
            timeTv = view.findViewById(R.id.tv_time);
            timeLbl = view.findViewById(R.id.tv_time_lbl);

            favIcon = view.findViewById(R.id.iv_heart);
            favDropIcon = view.findViewById(R.id.iv_drop_heart);

            requestCv = view.findViewById(R.id.cv_request);
            timeLay = view.findViewById(R.id.lay_ln_pickup);
            wholeLay = view.findViewById(R.id.lay_ln_whole);

            placeLay = view.findViewById(R.id.lay_fr_plce);


            airportIcon = view.findViewById(R.id.iv_airport);

            laterCv = view.findViewById(R.id.cv_later_main);
            laterReyCv = view.findViewById(R.id.lay_ln_viw);


            cnclTripCv = view.findViewById(R.id.cv_cancel);
            cnclTime = view.findViewById(R.id.tv_cncl_time);
            cnclModelTy = view.findViewById(R.id.tv_cncl_type);
            cnclPickup = view.findViewById(R.id.tv_cl_pick_up);
            cnclDrop = view.findViewById(R.id.tv_cl_drop);
            cancelLay = view.findViewById(R.id.lay_ln_cancel);
            cancelMsgLay = view.findViewById(R.id.lay_fr_later_msg);


            laterMsg = view.findViewById(R.id.tv_later_msg);
            laterLay = view.findViewById(R.id.lay_fr_later);
            cancelCarIcon = view.findViewById(R.id.iv_car_ico);

            locationList = view.findViewById(R.id.rv_later);
            ltDate = view.findViewById(R.id.tv_lt_date);
            ltTime = view.findViewById(R.id.tv_lt_time);

            notes = view.findViewById(R.id.tv_notes);
            bookingNumbTv = view.findViewById(R.id.tv_trip_id);
            driverNoteTv = view.findViewById(R.id.tv_driver_notes);


            recyclerView = view.findViewById(R.id.carousel);
            recyclerView.setInfinite(false);

            laterCv.setOnClickListener(this);
            cnclTripCv.setOnClickListener(this);

            favIcon.setOnClickListener(this);
            favDropIcon.setOnClickListener(this);


            // The time card starts on the ASAP text, the same pair that clearAndChngScrn restores.
            updateTimeStr(getString(R.string.pickup_type), getString(R.string.as_soon_as_possible));

            view.findViewById(R.id.cv_notes).setOnClickListener(this);

            view.findViewById(R.id.iv_later_close).setOnClickListener(this);

            view.findViewById(R.id.iv_satelite).setOnClickListener(this);
            view.findViewById(R.id.cv_hide).setOnClickListener(this);
            view.findViewById(R.id.iv_nav).setOnClickListener(this);

            airportIcon.setOnClickListener(this);

            requestCv.setOnClickListener(this);
            zoomIn = AnimationUtils.loadAnimation(getContext(), R.anim.zoom_in);

            zoomOut = AnimationUtils.loadAnimation(getContext(), R.anim.zoom_out);
            locationList.setLayoutManager(new LinearLayoutManager(getContext(),
                    LinearLayoutManager.VERTICAL, false));
            locationList.setHasFixedSize(true);
            locationList.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
            // setPresenter may not have run before the view exists, so the presenter held by the
            // hosting HomeActivity is used instead. The cast requires the host to be a
            // HomeActivity.
            if (mPresenter == null) {
                mPresenter = ((HomeActivity) getActivity()).getPresenter();
            }
            // Starts with the pickup card in front. Passing isUpdate as false keeps this first
            // call from opening the place search.
            bringToFront(true, false);
        }

    }

    /**
     * Formats epoch milliseconds with the pattern MMM dd,yy hh:mm aaa: abbreviated month, day,
     * two-digit year and a 12-hour time with an AM/PM marker. Locale.US keeps the month names and
     * the marker in English whatever the app language.
     */
    private String getDisplayTime(long millSeconds) {
        SimpleDateFormat displayFormat = new SimpleDateFormat("MMM dd,yy hh:mm aaa", Locale.US);
        return displayFormat.format(new Date(millSeconds));
    }


    /**
     * Sets the small label and the main value of the time card. For scheduled trips
     * onActivityResult passes the type text as the label and the formatted date as the value, and
     * for ASAP it passes them the other way round.
     */
    private void updateTimeStr(String label, String time) {
        timeLbl.setText(label);
        timeTv.setText(time);
    }

    @Override
    public void bringToFront(boolean isPickup, boolean isUpdate) {
        if (!isAdded()) {
            return;
        }
        TimeStateData timeStateData = mPresenter.getTravelData();
        if (isPickup) {
            // On an airport trip with airport type TIME_AIRPORT_PICK the pickup card cannot be
            // activated at all, so both taps and programmatic calls stop here.
            if (timeStateData.getSelectedType() == Constants.TIME_AIRPORT && timeStateData.getAirportType() == Constants.TIME_AIRPORT_PICK) {
                return;
            }

            // A tap while presenter value 2 already equals PICK_UP opens the place search, seeded
            // with presenter string 9 and the pickup coordinates. The internal call from
            // onViewCreated and clearAndChngScrn passes isUpdate as false and never reaches this.
            if (mPresenter.getIntVal(2) == Constants.PICK_UP && isUpdate) {
                PlacePickerActivity.startActivity(Constants.PICK_UP, getActivity(), mPresenter.getStringVal(9),
                        mPresenter.getCoordinates(Constants.PICK_UP));
                return;
            }

            // The active card turns white with black text. The inactive card gets the
            // black_transpenrt_80_op background with white text, and only the active card shows
            // its label and heart icon.
            dropCv.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.black_transpenrt_80_op));
            pickUpCv.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
            pickUpLbl.setVisibility(View.VISIBLE);
            dropLbl.setVisibility(View.INVISIBLE);
            pickTv.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            dropTv.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            favDropIcon.setVisibility(View.GONE);
            favIcon.setVisibility(View.VISIBLE);

            pickTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);


            // For Arabic the tick on the later message and the red dot on the drop text go into
            // the right drawable slot instead of the left one.
            if (AppController.getInstance().isArabic()) {
                laterMsg.setCompoundDrawablesWithIntrinsicBounds(null, null, AppCompatResources.getDrawable(getContext(), R.drawable.ic_single_tick_white), null);
                dropTv.setCompoundDrawablesWithIntrinsicBounds(null, null, AppCompatResources.getDrawable(getContext(), R.drawable.circle_red), null);
            } else {
                laterMsg.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(getContext(), R.drawable.ic_single_tick_white), null, null, null);
                dropTv.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(getContext(), R.drawable.circle_red), null, null, null);
            }


            dropCv.startAnimation(zoomOut);
            pickUpCv.startAnimation(zoomIn);
            pickUpCv.bringToFront();
            // The presenter must learn the active side here, because startedMove, stopMoving and
            // the airport warning branch on presenter value 2.
            mPresenter.updatePickDrop(Constants.PICK_UP);


            // The pickup marker moves only when pickup coordinates exist. On a first launch before
            // any fix, nothing is drawn.
            LatLng pick = mPresenter.getCoordinates(Constants.PICK_UP);
            if (pick != null) {
                placePickerView.pickUpMarker(pick);
            }


        } else {
            // On an airport trip with airport type TIME_AIRPORT_DROP the drop card is fixed, just
            // as the pickup card is fixed in the pickup branch.
            if (timeStateData.getSelectedType() == Constants.TIME_AIRPORT && timeStateData.getAirportType() == Constants.TIME_AIRPORT_DROP) {
                return;
            }
            // Unlike the pickup branch, this check ignores isUpdate. With no drop yet, the search
            // is seeded with presenter string 13 and the coordinates for key -1; otherwise it gets
            // string 10 and the drop coordinates.
            if (mPresenter.getIntVal(2) == Constants.DROP) {
                if (mPresenter.getCoordinates(Constants.DROP) == null) {
                    PlacePickerActivity.startActivity(Constants.DROP, getActivity(), mPresenter.getStringVal(13), mPresenter.getCoordinates(-1));
                } else {
                    PlacePickerActivity.startActivity(Constants.DROP, getActivity(), mPresenter.getStringVal(10), mPresenter.getCoordinates(Constants.DROP));
                }

                return;

            }

            // When the drop side is first activated with no drop coordinates, or with an empty
            // presenter string 10, the search opens at once. The drop card is still restyled
            // underneath, so that side is already active when the search returns.
            if (mPresenter.getCoordinates(Constants.DROP) == null || TextUtils.isEmpty(mPresenter.getStringVal(10))) {
                PlacePickerActivity.startActivity(Constants.DROP, getActivity(), mPresenter.getStringVal(13), mPresenter.getCoordinates(-1));
            }

            dropCv.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
            pickUpCv.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.black_transpenrt_80_op));
            dropLbl.setVisibility(View.VISIBLE);
            pickUpLbl.setVisibility(View.INVISIBLE);
            favDropIcon.setVisibility(View.VISIBLE);

            favIcon.setVisibility(View.GONE);

            dropTv.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            pickTv.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            dropTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);


            // The green pickup dot moves to the right slot for Arabic, matching the red drop dot
            // in the pickup branch.
            if (AppController.getInstance().isArabic()) {
                pickTv.setCompoundDrawablesWithIntrinsicBounds(null, null, AppCompatResources.getDrawable(getContext(), R.drawable.circle_green), null);
            } else {
                pickTv.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(getContext(), R.drawable.circle_green), null, null, null);
            }


            dropCv.startAnimation(zoomIn);
            pickUpCv.startAnimation(zoomOut);
            dropCv.bringToFront();
            mPresenter.updatePickDrop(Constants.DROP);


            // The drop marker is passed the presenter's drop coordinates without the null check
            // the pickup branch makes.
            placePickerView.dropMarker(mPresenter.getCoordinates(Constants.DROP));

        }
    }

    @Override
    public Marker createAndGetMarker(LatLng latlng, float directionAngle, Bitmap bitmap) {

        if (map == null) {
            return null;
        }
        // Negative angles are clamped to 0; for example, -15 becomes 0 while 270 is kept as it is.
        float rotation = directionAngle < 0 ? 0 : directionAngle;
        MarkerOptions option = new MarkerOptions().position(latlng);


        option.icon(BitmapDescriptorFactory.fromBitmap(bitmap));

        Marker marker = map.addMarker(option);
        // A flat marker's rotation is measured against the map rather than the screen, so the icon
        // keeps its heading while the map is rotated.
        marker.setFlat(true);
        marker.setRotation(rotation);
        // The marker is registered with MapAnimator, which animateMarker and
        // removeMarkerWithAnimation then work through.
        MapAnimator.getInstance().addMarkerAnimate(marker);
        return marker;
    }

    @Override
    public void animateMarker(Marker marker, LatLng latLng_new, float directionAngle) {

        // Applies the same clamp as createAndGetMarker before MapAnimator moves and rotates the
        // marker.
        float rotation = directionAngle < 0 ? 0 : directionAngle;
        MapAnimator.getInstance().animateMarker(marker, latLng_new, rotation);
    }

    @Override
    public void removeMarkerWithAnimation(Marker marker) {
        // A null marker is ignored, so callers can pass a marker that createAndGetMarker never
        // created.
        if (marker != null) {
            MapAnimator.getInstance().removeMarkerWithAnimation(marker);
        }
    }

    @Override
    public Bitmap getBitmap(int drawableRes) {
        return BitmapFactory.decodeResource(getResources(), R.drawable.ic_car);
    }

    @Override
    public void updateDistanceMin(String distance) {

        if (isAdded()) {
            placePickerView.updateDurtion(String.format(getString(R.string.minsss), distance));
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs on first creation only. The instance is retained across configuration changes, and
        // the presenter starts only when online; otherwise NetWorkErrorActivity opens and the
        // presenter is never started.
        if (savedInstanceState == null) {
            setRetainInstance(true);

            if (AppController.isOnline(getActivity())) {
                mPresenter.start();
                // Clearing the flag keeps the onResume that follows from calling getLaterList a
                // second time.
                isResumed = false;
            } else {
                NetWorkErrorActivity.startActivity(getActivity());
            }
        }


    }



    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

        isResumed = true;
        outState.putBoolean("key", true);
        super.onSaveInstanceState(outState);
    }



    @Override
    public void onResume() {
        super.onResume();
        // Needs both the saved-state flag and a known pickup. The flag is cleared before the
        // fetch, so a second onResume does not repeat it.
        if (isResumed && mPresenter.getCoordinates(Constants.PICK_UP) != null) {
            isResumed = false;
            mPresenter.getLaterList();
        }
    }

    /**
     * Called only from the location callback. Scheduled trips are therefore fetched on the first
     * fix, or the next fix, that arrives once the map is ready.
     */
    private void getStart() {
        if (isLocation && isGoogleMap) {
            mPresenter.getLaterList();
        }
    }


    @Override
    @AfterPermissionGranted(Constants.LOCATION_PERMISSION)
    public void getLocationAndShow() {

        if (EasyPermissions.hasPermissions(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {

            showDismissProgress(true);

            // The map is initialised only once. Its listener passes map centres to the presenter
            // and hides the booking panels while the map is dragged.
            if (!placePickerView.isMapInitalized()) {

                placePickerView.startMapInit((AppCompatActivity) getActivity(), new MapPlacePicker.CoordinateListener() {
                    @Override
                    public void centerLocation(LatLng centerLocation) {

                        mPresenter.updateLatlng(centerLocation);

                    }

                    @SuppressLint("MissingPermission")
                    @Override
                    public void mapIntialized(GoogleMap map) {
                        HomeFragment.this.map = map;
                        // This only marks the map as ready. Scheduled trips are requested later
                        // from the location callback through getStart.
                        isGoogleMap = true;


                        HomeFragment.this.map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                            @Override
                            public void onMapClick(LatLng latLng) {
                                // A map tap collapses an open scheduled-trips list back to its
                                // summary card, but only when the list has items and is expanded.
                                if (adapter != null && adapter.getItemCount() > 0 && laterReyCv.getVisibility() == View.VISIBLE) {
                                    laterReyCv.setVisibility(View.GONE);
                                    laterCv.setVisibility(View.VISIBLE);
                                }

                            }
                        });

                    }

                    @Override
                    public void startedMove() {
                        // During a drag the request button, carousel, time row and later panel
                        // slide out at the bottom. Only the active card stays visible, showing the
                        // locate_addr placeholder with a green dot and no heart.
                        TransitionManager.beginDelayedTransition(wholeLay,
                                new Slide(Gravity.BOTTOM));
                        requestCv.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        timeLay.setVisibility(View.GONE);
                        laterLay.setVisibility(View.GONE);


                        if (mPresenter.getIntVal(2) == Constants.PICK_UP) {
                            // Alpha 0 hides the inactive card without changing the layout, so
                            // stopMoving can fade it back by resetting the alpha.
                            pickUpCv.setAlpha(1);
                            dropCv.setAlpha(0);

                            pickUpLbl.setVisibility(View.GONE);
                            pickTv.setCompoundDrawablesRelative(AppCompatResources.getDrawable(getContext(), R.drawable.circle_green), null, null, null);
                            pickTv.setText(R.string.locate_addr);

                            updateAddress(getString(R.string.locate_addr), Constants.PICK_UP);

                            favDropIcon.setVisibility(View.GONE);


                            favIcon.setVisibility(View.GONE);


                        } else {
                            favDropIcon.setVisibility(View.GONE);


                            dropLbl.setVisibility(View.GONE);

                            dropTv.setCompoundDrawablesRelative(AppCompatResources.getDrawable(getContext(), R.drawable.circle_green), null, null, null);

                            dropTv.setText(R.string.locate_addr);

                            updateAddress(getString(R.string.locate_addr), Constants.DROP);
                            pickUpCv.setAlpha(0);

                            // The drop card's top margin is zeroed while dragging so it takes the
                            // pickup card's place. stopMoving restores the 40dp offset.
                            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) dropCv.getLayoutParams();
                            layoutParams.topMargin = 0;
                            dropCv.setAlpha(1);
                        }
                    }

                    @Override
                    public void stopMoving() {


                        // Reverses startedMove: the panels slide back in over
                        // Constants.VIEW_ANIM_SPEED, and the active card regains its label, heart
                        // and normal drawable.
                        TransitionManager.beginDelayedTransition(wholeLay,
                                new Slide(Gravity.BOTTOM).setDuration(Constants.VIEW_ANIM_SPEED));
                        requestCv.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.VISIBLE);
                        timeLay.setVisibility(View.VISIBLE);
                        placeLay.setVisibility(View.VISIBLE);


                        // The later panel returns only when the last showLaterList left a
                        // non-empty adapter.
                        if (adapter != null && adapter.getItemCount() > 0) {
                            laterLay.setVisibility(View.VISIBLE);
                        }

                        if (mPresenter.getIntVal(2) == Constants.DROP) {


                            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) dropCv.getLayoutParams();
                            // Puts the drop card back 40dp below the top, undoing the zero margin
                            // set when the drag started.
                            layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.material_40dp);


                            dropLbl.setVisibility(View.VISIBLE);


                            dropTv.setCompoundDrawablesRelative(null, null, null, null);


                            updateAddress(getString(R.string.locate_addr), Constants.DROP);


                            favDropIcon.setVisibility(View.VISIBLE);

                        } else {
                            updateAddress(getString(R.string.locate_addr), Constants.PICK_UP);
                            pickTv.setCompoundDrawablesRelative(null, null, null, null);

                            pickUpLbl.setVisibility(View.VISIBLE);

                            favIcon.setVisibility(View.VISIBLE);


                        }

                        // Both cards become fully visible again, whichever one startedMove hid.
                        pickUpCv.setAlpha(1);
                        dropCv.setAlpha(1);

                    }

                    @Override
                    public void showAirportWarning() {
                        // The warning text depends on the active side: info_airport for pickup and
                        // info_airport_drop for drop.
                        ViewUtils.showToast(getActivity(), getString(mPresenter.getIntVal(2) == Constants.PICK_UP ? R.string.info_airport : R.string.info_airport_drop));
                    }
                });


            }

            if (locationManager == null) {
                locationManager = new LocationManager(getActivity(), true, new LocationManager.LocationObserver() {
                    @Override
                    public void onLocationAvailable(Location location, int requestId) {
                        // Any callback marks location as reported, even an unavailable one or the
                        // GPS prompt, so getStart may run as soon as the map is ready.
                        isLocation = true;
                        switch (requestId) {
                            case LocationManager.LOCATION_UN_AVAILABLE:
                                break;
                            // Request id 8502 shows a dialog with a settings button that opens the
                            // system location source settings and a cancel button that only
                            // dismisses it.
                            case 8502:
                                ViewUtils.showMaterialAlertDialog(getActivity(), getString(R.string.dia_t_gps),
                                        getString(R.string.dia_m_gps),
                                        getString(R.string.settings),
                                        getString(R.string.cancel),
                                        new CompactDialog.DialogListener() {
                                            @Override
                                            public void onClick(android.support.v4.app.DialogFragment dialogFragment) {
                                                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                            }
                                        }, new CompactDialog.DialogListener() {
                                            @Override
                                            public void onClick(android.support.v4.app.DialogFragment dialogFragment) {

                                                dialogFragment.dismiss();
                                            }
                                        }, false);

                                break;
                            case -1:

                                // A fix with id -1 recentres the picker and records it as the
                                // current location. When no pickup exists yet, it also becomes the
                                // pickup and the currency is cached.
                                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                                placePickerView.updateLatLng(latLng);


                                Logger.e("Location", location.toString());

                                bearing = location.getBearing();
                                mPresenter.updateCurrentLocation(latLng);
                                if (mPresenter.getCoordinates(Constants.PICK_UP) == null) {
                                    mPresenter.updateLatlng(latLng);

                                    currency = mPresenter.getStringVal(2);
                                }

                                getStart();
                                break;

                        }
                    }
                });
            } else {


                // The existing manager is reused: it pushes to the observer again when it has a
                // location, and restarts updates when it has none.
                if (locationManager.isLocationAvailable()) {
                    locationManager.updateObserver();
                } else {
                    locationManager.startLocationUpdates();

                }
            }


        } else {
            // The rationale text pm_location is shown by EasyPermissions when it asks again.
            EasyPermissions.requestPermissions(this, getString(R.string.pm_location),
                    Constants.LOCATION_PERMISSION, Manifest.permission.ACCESS_FINE_LOCATION);

        }

    }

    @Override
    public void updateAddress(String address, int pickDropType) {
        // The CHANGE_BEHAVIOR_OUT_IN ChangeText transition fades the old address out and then the
        // new one in within placeLay.
        TransitionManager.beginDelayedTransition(placeLay, new ChangeText().setChangeBehavior(ChangeText.CHANGE_BEHAVIOR_OUT_IN));

        switch (pickDropType) {
            case Constants.PICK_UP:


                pickTv.setText(address);


                break;

            case Constants.DROP:
                // An empty drop address falls back to the drop_to prompt, while a pickup address
                // is shown as given, even when empty. Other type values change nothing apart from
                // starting the transition.
                if (TextUtils.isEmpty(address)) {
                    dropTv.setText(R.string.drop_to);
                } else {
                    dropTv.setText(address);
                }

                break;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to EasyPermissions, which calls the granted or denied callback and
        // re-runs the @AfterPermissionGranted method on success.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

        // A permanent denial can no longer prompt, so the dialog sends the user to this app's
        // details page in system settings instead.
        if (EasyPermissions.somePermissionPermanentlyDenied(getActivity(), perms)) {
            new AlertDialog.Builder(getContext()).setCancelable(true)
                    .setTitle(getString(R.string.dia_per_title)).setMessage(getString(R.string.pm_location)).
                            setPositiveButton(getString(R.string.i_go_it), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

                                    intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));

                                    // The request code LOCATION_PERMISSION_CHECK brings control
                                    // back into onActivityResult, which retries getLocationAndShow
                                    // whatever the result code.
                                    startActivityForResult(intent, Constants.LOCATION_PERMISSION_CHECK);

                                }
                            }).show();
        } else {
            new AlertDialog.Builder(getContext()).setCancelable(true)
                    .setTitle(getString(R.string.dia_per_title)).setMessage(getString(R.string.pm_location)).
                            setPositiveButton(getString(R.string.i_go_it), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    // The permission is not permanently denied, so calling
                                    // getLocationAndShow again can show the system prompt again.
                                    getLocationAndShow();

                                }
                            }).show();

        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {

            case Constants.LOCATION_PERMISSION_CHECK:
                getLocationAndShow();
                break;

            case Constants.REQUEST_PLACE:
                if (resultCode == Activity.RESULT_OK) {

                    // searchtype defaults to PICK_UP. A result without coordinates falls back to
                    // the coordinates for key 3 and shows the drag_map hint.
                    int searchType = intent.getIntExtra("searchtype", Constants.PICK_UP);
                    LatLng latLng = intent.getParcelableExtra("latlng");
                    if (latLng == null) {
                        latLng = mPresenter.getCoordinates(3);
                        showMessage(-1, getString(R.string.drag_map));
                    }
                    mPresenter.updateCoordinates(latLng, intent.getStringExtra("address"), searchType);
                    // The map is recentred on the chosen point so the picker's centre matches what
                    // the presenter now stores.
                    placePickerView.updateLatLng(latLng);

                    mPresenter.getTravelData();

                }
                break;
            case Constants.TIME_PICKER:

                if (resultCode == Activity.RESULT_OK) {
                    // The updated TimeStateData arrives in the Time_info extra. When present, it
                    // updates the picker's mode and replaces the presenter's copy before the time
                    // card is redrawn.
                    TimeStateData timeStateData = intent.getExtras().getParcelable("Time_info");
                    if (timeStateData != null) {
                        placePickerView.updateTimePicker(timeStateData.getSelectedType(), timeStateData.getAirportType());

                        mPresenter.setTravelData(timeStateData);
                        // ASAP shows the pickup_type label with the sheet's display text. Other
                        // types show the display text as the label and a formatted date as the
                        // value: the date comes from getDateMillSec for TIME_PICK_LATER and from
                        // getDataAirportSec otherwise.
                        if (timeStateData.getSelectedType() == Constants.TIME_ASAP) {
                            updateTimeStr(getString(R.string.pickup_type), timeStateData.getDisplayTime());
                        } else {

                            updateTimeStr(timeStateData.getDisplayTime(),
                                    getDisplayTime(timeStateData.getSelectedType() == Constants.TIME_PICK_LATER ? timeStateData.getDateMillSec() :
                                            timeStateData.getDataAirportSec()));

                        }

                        // Airport trips go to the presenter's updateAirportTrip, and any other
                        // type resets the airport icon to ic_airport.
                        if (timeStateData.getSelectedType() == Constants.TIME_AIRPORT) {

                            mPresenter.updateAirportTrip(timeStateData);
                        } else {
                            airportIcon.setImageResource(R.drawable.ic_airport);
                        }
                    }
                }

                // The sheet is hidden even when the result was not OK.
                pickUpTimeSheet.setBehaviorState(BottomSheetBehavior.STATE_HIDDEN);
                break;
            case Constants.TIME_AIRPORT_CHANGE:
                // The model id is read before clearAndChngScrn, which selects the default car
                // through updateCarModel. The loop then scrolls back to the car with the saved id;
                // for example, a saved id found at index 3 scrolls the carousel to position 3.
                int modelType = mPresenter.getIntVal(1);
                clearAndChngScrn();
                if (carModelAdapters != null) {
                    ArrayList<GetCoreResponse.ModelDetails> list = carModelAdapters.getCars();
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).get_id() == modelType) {
                            recyclerView.smoothScrollToPosition(i);
                            break;
                        }
                    }
                }
                pickUpTimeSheet.setBehaviorState(BottomSheetBehavior.STATE_HIDDEN);
                break;
            case Constants.CONTINOURS_CLOSE:
                // Closing the multi-car dialog resets the form for a new booking.
                continuousDialog.dismiss();
                changeScreen(true);
                break;
            case Constants.CONTINOURS_TRIP_IN_PROGRESS:
                // continuousDialog is null unless a multi-car booking created it, so it is checked
                // before dismissing. The form is then cleared and the trip screen opens with
                // presenter string 11.
                if (continuousDialog != null) {
                    continuousDialog.dismiss();
                }
                changeScreen(true);
                TripInProgressActivity.startActivity(getActivity(), mPresenter.getStringVal(11), getString(R.string.confirmation));
                break;

        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cv_pick_up:
                bringToFront(true, true);
                break;
            case R.id.cv_drop:
                bringToFront(false, true);
                break;

            case R.id.cv_later_main:
                // Expands the scheduled-trips list in place of its summary card; iv_later_close
                // and map taps reverse this.
                TransitionManager.beginDelayedTransition(laterLay);
                laterReyCv.setVisibility(View.VISIBLE);
                laterCv.setVisibility(View.GONE);
                break;


            // The drop heart opens favourites with isDelivery true and the pickup heart with
            // false. Each opens only once that point has coordinates.
            case R.id.iv_drop_heart:
                if (mPresenter.getCoordinates(Constants.DROP) != null) {
                    openFav(true);
                }
                break;
            case R.id.iv_heart:
                if (mPresenter.getCoordinates(Constants.PICK_UP) != null) {
                    openFav(false);
                }
                break;

            case R.id.iv_later_close:

                TransitionManager.beginDelayedTransition(laterLay);
                laterReyCv.setVisibility(View.GONE);
                laterCv.setVisibility(View.VISIBLE);
                break;

            case R.id.cv_cancel:
                // The trip id comes from the tag that showTripCheckScreen stores on this card.
                mPresenter.cancelRequest((Integer) view.getTag());
                break;
            case R.id.cv_notes:
                if (mPresenter.getCoordinates(Constants.PICK_UP) != null) {
                    openNotes();
                }
                break;

            case R.id.cv_hide:
                // Refreshes scheduled trips and then resets the form for a new booking.
                mPresenter.getLaterList();

                changeScreen(true);
                break;

            case R.id.iv_nav:
                // Recentres the map on the coordinates for key 3 when the presenter has them.
                LatLng curLatLng = mPresenter.getCoordinates(3);
                if (curLatLng != null) {
                    placePickerView.updateLatLng(curLatLng);
                }
                break;


            case R.id.iv_satelite:
                if (map != null) {
                    int type = map.getMapType();
                    // Any map type other than normal switches to normal, and normal switches to
                    // satellite.
                    map.setMapType(type != GoogleMap.MAP_TYPE_NORMAL ? GoogleMap.MAP_TYPE_NORMAL :
                            GoogleMap.MAP_TYPE_SATELLITE);
                }
                break;


            case R.id.iv_airport:
                openTimeDialog(true);
                break;

            case R.id.cv_time:
                openTimeDialog(false);
                break;


            case R.id.cv_request:
                // Request does nothing at all until a pickup exists.
                LatLng from = mPresenter.getCoordinates(Constants.PICK_UP);
                if (from == null) {
                    return;
                }

                int modelId = mPresenter.getIntVal(1);

                TimeStateData timeStateData = mPresenter.getTravelData();

                // The checks run in order: a model id of at least 1, then travel data present,
                // then the LUX model cannot be booked as ASAP and reopens the time sheet with an
                // info dialog.
                if (modelId < 1) {
                    ViewUtils.showToast(getActivity(), getString(R.string.info_model));
                } else if (timeStateData == null) {
                    ViewUtils.showToast(getActivity(), getString(R.string.info_time_date));
                    openTimeDialog(false);
                } else {

                    if (modelId == Constants.MODEL_LUX && timeStateData.getSelectedType() == Constants.TIME_ASAP) {
                        ViewUtils.showMaterialAlertDialog(getActivity(), getString(R.string.info),
                                getString(R.string.info_lux_asap), getString(R.string.ok),
                                null, null, null, true);
                        openTimeDialog(false);
                        return;
                    }

                    // Airport detection compares latitudes for exact equality with 29.240441,
                    // first for pickup, then for drop. A match switches the trip to type 4, with
                    // airport type 1 (from the airport) for pickup and 2 (to the airport) for drop.
                    // It applies only if the trip is not already type 4.
                    LatLng to = mPresenter.getCoordinates(Constants.DROP);

                    /**
                     * Auto-detect an airport trip from the pickup or drop latitude.
                     */
                    if (from.latitude == Constants.AIRPORT_LATITUDE && timeStateData.getSelectedType() != Constants.TIME_AIRPORT) {

                        timeStateData.setSelectedType(Constants.TIME_AIRPORT);
                        timeStateData.setAirportType(Constants.TIME_AIRPORT_PICK);
                        timeStateData.setDataAirportSec(0);
                        placePickerView.updateTimePicker(timeStateData.getSelectedType(), timeStateData.getAirportType());
                        updateTimeStr(getString(R.string.airport_pickup_drop_off), "-");


                    } else if (to != null && to.latitude == Constants.AIRPORT_LATITUDE && timeStateData.getSelectedType() != Constants.TIME_AIRPORT) {


                        timeStateData.setSelectedType(Constants.TIME_AIRPORT);
                        timeStateData.setAirportType(Constants.TIME_AIRPORT_DROP);
                        timeStateData.setDataAirportSec(0);
                        updateTimeStr(getString(R.string.airport_pickup_drop_off), "-");
                        placePickerView.updateTimePicker(timeStateData.getSelectedType(), timeStateData.getAirportType());


                    } else if (to != null && to.latitude == from.latitude && to.longitude == from.longitude) {
                        showMessage(-1, getString(R.string.info_same_loc));
                        return;
                    }

                    // An ASAP trip is stamped with a pickup time derived from presenter string 14,
                    // and the display text is reset to the ASAP wording.
                    if (timeStateData.getSelectedType() == Constants.TIME_ASAP) {
                        Date date = new Date();
                        try {
                            SimpleDateFormat updateDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

                            // Presenter string 14 is parsed as 24-hour yyyy-MM-dd HH:mm:ss. If
                            // parsing fails, the Date keeps the device's current time.
                            date.setTime(updateDateFormat.parse(mPresenter.getStringVal(14)).getTime());

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // The time is reformatted in 12-hour form with an AM/PM marker, so a
                        // parsed 13:05:00 becomes 01:05:00 PM on the same day; the same instant is
                        // also stored in milliseconds.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss aa", Locale.US);
                        timeStateData.setPickUpLaterTime(simpleDateFormat.format(date));
                        timeStateData.setDateMillSec(date.getTime());
                        timeStateData.setDisplayTime(getString(R.string.as_soon_as_possible));
                    } else {

                        // A scheduled trip with no chosen date, or an airport trip with no airport
                        // time, reopens the matching sheet. An airport trip detected above always
                        // stops here, because detection has just set its airport time to 0.
                        if (timeStateData.getDateMillSec() == 0 && timeStateData.getSelectedType() == Constants.TIME_PICK_LATER) {
                            openTimeDialog(false);
                            return;
                        }
                        if (timeStateData.getSelectedType() == Constants.TIME_AIRPORT && timeStateData.getDataAirportSec() == 0) {
                            openTimeDialog(true);
                            return;
                        }

                    }


                    /**
                     * Calculate Trip
                     */
                    boolean isCalculate = mPresenter.calculateTripDuration();

                    // A false result opens the confirm dialog at once with duration -- and zero
                    // distance, so each non-airport car shows its base fare.
                    if (!isCalculate) {

                        openConfirmDialog("--", 0, 0);
                    }

                }
                break;


        }
    }




    /**
     * Shows a bottom dialog for the driver notes, prefilled from presenter string 12, and saves on
     * OK.
     */
    private void openNotes() {

        final Dialog notesDialog = new Dialog(getActivity());
        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = notesDialog.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        notesDialog.setContentView(R.layout.dia_notes);
        final FontEditText desc = notesDialog.findViewById(R.id.edt_comments);
        // Existing notes are loaded for editing; otherwise only the enter_your_notes hint shows.
        if (TextUtils.isEmpty(mPresenter.getStringVal(12))) {
            desc.setHint(R.string.enter_your_notes);
        } else {
            desc.setText(mPresenter.getStringVal(12));
        }
        FontTextView tvDone = notesDialog.findViewById(R.id.tv_dia_done);

        tvDone.setText(R.string.add_comments);
        notesDialog.findViewById(R.id.cv_ok).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The same text goes to the notes card and to the presenter's
                        // setDriverComments before the dialog closes.
                        notes.setText(desc.getText().toString());
                        mPresenter.setDriverComments(desc.getText().toString());
                        notesDialog.dismiss();
                    }
                });
        notesDialog.show();
        // Window attributes are read after show and then overridden, so the dialog sits at the
        // bottom at full width with the height of its content.
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);


    }


    /**
     * Asks for a name to save the current pickup (isDelivery false) or drop (isDelivery true) as a
     * favourite.
     */
    private void openFav(final boolean isDelivery) {

        final Dialog dialogFav = new Dialog(getActivity());
        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialogFav.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialogFav.setContentView(R.layout.dia_favourite);

        final MaterialProgressBar progressBar = dialogFav.findViewById(R.id.mpb_bar);
        // However the dialog closes, the progress bar is hidden again.
        dialogFav.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                progressBar.setVisibility(View.GONE);
            }
        });
        FontTextView tvTitle = dialogFav.findViewById(R.id.tv_fav);
        // The title shows presenter string 10 for drop or 9 for pickup, the same strings
        // bringToFront passes to the place search.
        tvTitle.setText(mPresenter.getStringVal(isDelivery ? 10 : 9));
        final FontEditText favEntry = dialogFav.findViewById(R.id.edt_fav);

        dialogFav.findViewById(R.id.cv_ok).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        String name = favEntry.getText().toString();
                        // An empty name shows the info_fav toast and keeps the dialog open.
                        if (TextUtils.isEmpty(name)) {
                            ViewUtils.showToast(getActivity(), getString(R.string.info_fav));
                        } else {
                            progressBar.setVisibility(View.VISIBLE);
                            // Freezes the window and hides the keyboard before the presenter's
                            // addFavourite runs. showMessage lifts the freeze again.
                            ViewUtils.freezeWindow(getActivity(), true);
                            ViewUtils.showHideKeyboard(favEntry, false);
                            mPresenter.addFavourite(name, isDelivery, dialogFav, progressBar);
                        }
                    }
                });
        dialogFav.show();
        // Same window sizing as openNotes but without bottom gravity, so the dialog keeps its
        // default position.
        layoutParams.copyFrom(window.getAttributes());

        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);


    }

    /**
     * Opens PickupTimeBottomSheet for the selected model, filled with the current pickup, drop and
     * current-location data. isAirport is true when the call comes from the airport icon.
     */
    private void openTimeDialog(boolean isAirport) {


        // No carousel adapter means no models have loaded, and no selected model id below 1 is
        // accepted, so the sheet never opens in either case.
        if (carModelAdapters == null) {
            ViewUtils.showToast(getActivity(), getString(R.string.info_no_model));
            return;
        }

        int modelId = mPresenter.getIntVal(1);
        if (modelId < 1) {
            ViewUtils.showToast(getActivity(), getString(R.string.info_model));
            return;
        }


        // An earlier sheet is hidden before a new one replaces the field.
        if (pickUpTimeSheet != null) {
            pickUpTimeSheet.setBehaviorState(BottomSheetBehavior.STATE_HIDDEN);
        }
        pickUpTimeSheet = new PickupTimeBottomSheet();
        pickUpTimeSheet.setModelId(modelId);


        TimeStateData timeStateData = mPresenter.getTravelData();

        if (!isAirport) {
            timeStateData.setCurrentLatLng(mPresenter.getCoordinates(-1));
            timeStateData.setAirportPickup(mPresenter.getCoordinates(Constants.PICK_UP));
            timeStateData.setAirportDrop(mPresenter.getCoordinates(Constants.DROP));
            timeStateData.setFrom(mPresenter.getStringVal(9));
            timeStateData.setTo(mPresenter.getStringVal(10));
            timeStateData.setCurrentAddress(mPresenter.getStringVal(13));
        } else {

            // The airport icon starts an airport booking. A trip that is not yet of airport type
            // becomes one with airport type TIME_AIRPORT_DROP, while an existing airport type is
            // kept.
            if (mPresenter.getTravelData().getSelectedType() != Constants.TIME_AIRPORT) {
                timeStateData.setSelectedType(Constants.TIME_AIRPORT);
                timeStateData.setAirportType(Constants.TIME_AIRPORT_DROP);
            }
            timeStateData.setCurrentLatLng(mPresenter.getCoordinates(-1));
            timeStateData.setAirportPickup(mPresenter.getCoordinates(Constants.PICK_UP));
            timeStateData.setAirportDrop(mPresenter.getCoordinates(Constants.DROP));
            timeStateData.setFrom(mPresenter.getStringVal(9));
            timeStateData.setTo(mPresenter.getStringVal(10));
            timeStateData.setCurrentAddress(mPresenter.getStringVal(13));
        }
        // The sheet gets the real display height in pixels from Utils.getRealDisplay.
        pickUpTimeSheet.setScreenHeight(Utils.getRealDisplay(getActivity()).y);

        // Setting the target fragment makes the sheet's result arrive in this fragment's
        // onActivityResult.
        pickUpTimeSheet.setTargetFragment(this, Constants.TIME_PICKER);
        // The sheet also gets presenter string 14, the same value cv_request parses as the ASAP
        // pickup time.
        pickUpTimeSheet.updateInformation(timeStateData, mPresenter.getStringVal(14));
        pickUpTimeSheet.show(getFragmentManager(), pickUpTimeSheet.getTag());


    }


    /**
     * Callers pass a model id from get_id, the value the adapter compares to decide which car is
     * highlighted.
     */
    void updateCarModel(int pos) {
        mPresenter.selectedCarModel(pos);
        carModelAdapters.updateSelectedId(pos);
    }

    /***
     * Open Confirmed Dialog
     */

    @Override
    public void openConfirmDialog(String duration, int distanceM, int surValue) {
        int modelId = mPresenter.getIntVal(1);
        LatLng dropLatLng = mPresenter.getCoordinates(Constants.DROP);


        ArrayList<ConfirmCarModel> confirmCarModels = new ArrayList<>();
        TimeStateData timeStateData = mPresenter.getTravelData();
        ArrayList<GetCoreResponse.ModelDetails> models = carModelAdapters.getCars();

        int size = models.size();

        int pos = 0;
        DecimalFormat df = new DecimalFormat("#.000");
        String approx = getString(R.string.approx);
        for (int i = 0; i < size; i++) {

            GetCoreResponse.ModelDetails modelDetails = models.get(i);

            // pos ends as the index of the last model whose id matches the selection, and stays 0
            // when none matches.
            if (modelDetails.getModel_id() == modelId) {
                pos = i;
            }

            ConfirmCarModel confirmCarModel = new ConfirmCarModel();
            confirmCarModel.modelId = modelDetails.getModel_id();
            confirmCarModel.pickUp = pickTv.getText().toString();
            // Without drop coordinates the drop shows -- whatever text the drop field holds.
            confirmCarModel.drop = dropLatLng == null ? "--" : dropTv.getText().toString();
            confirmCarModel.pickUpTime = timeStateData.getPickUpLaterTime();
            confirmCarModel.carName = isArabic ? modelDetails.getModel_name_ar() : modelDetails.getModel_name();
            confirmCarModel.carTypeName = modelDetails.getCategory_name();
            confirmCarModel.carImageUrl = modelDetails.getModel_image_new();
            // Airport trips take passenger and baggage counts from the time sheet; other trips
            // take the model's size and maximum luggage.
            confirmCarModel.passenger = timeStateData.getSelectedType() == Constants.TIME_AIRPORT ? timeStateData.getPassenger() : modelDetails.getModel_size();
            confirmCarModel.baggage = timeStateData.getSelectedType() == Constants.TIME_AIRPORT ? timeStateData.getBaggage() : String.valueOf(modelDetails.getMax_luggage());
            confirmCarModel.carShapeId = modelDetails.getBgmShapeResource();
            confirmCarModel.reminingTime = duration + " " + approx;

            if (timeStateData.getSelectedType() == Constants.TIME_AIRPORT) {
                // Airport fares are flat: the pickup fare for TIME_AIRPORT_PICK and the drop fare
                // otherwise, ignoring distance and surcharge.
                confirmCarModel.amount = String.valueOf(timeStateData.getAirportType() == Constants.TIME_AIRPORT_PICK ? modelDetails.getAirport_pickup_fare() : modelDetails.getAirport_drop_fare());
                confirmCarModel.approxFare = confirmCarModel.amount;

            } else {


                if (distanceM > 0) {
                    // Metres become kilometres, so 7500 m gives 7.5 km before the fare bands are
                    // applied.
                    float totalFare = distanceFareCalculation((float) distanceM / 1000, modelDetails.getMin_km(), modelDetails.getMin_fare()
                            , modelDetails.getBelow_above_km(), modelDetails.getBelow_km(), modelDetails.getBase_fare(), modelDetails.getAbove_km());

                    if (surValue == 0) {
                        confirmCarModel.amount = df.format(totalFare);
                        confirmCarModel.approxFare = confirmCarModel.amount;
                    } else {
                        // With a surcharge the amount becomes a range. For example, a fare of 50
                        // at 20 percent adds 10, giving 50.000, the currency, then 60.000, while
                        // approxFare keeps the plain 50.0.
                        float surCharge = (surValue * totalFare) / 100;
                        confirmCarModel.approxFare = String.valueOf(totalFare);
                        confirmCarModel.amount = df.format(totalFare) + " " + currency + " - " + df.format(totalFare + surCharge);
                    }

                } else {

                    // No distance, as on the path where calculateTripDuration fails, shows the
                    // base fare.
                    confirmCarModel.amount = String.valueOf(modelDetails.getBase_fare());
                    confirmCarModel.approxFare = confirmCarModel.amount;
                }

            }

            confirmCarModel.timeType = timeStateData.getDisplayTime();

            confirmCarModels.add(confirmCarModel);
        }

        // Hides the loader that getLocationAndShow or another caller left showing.
        showDismissProgress(false);

        confirmDialog = ConfirmDialog.newInstance();
        // The dialog gets the notes string, the car list, the start index, the time type and the
        // presenter itself.
        confirmDialog.setList(mPresenter.getStringVal(12), confirmCarModels, pos, timeStateData.getSelectedType(), mPresenter);
        confirmDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_AppCompat_Translucent);
        confirmDialog.setCancelable(false);

        confirmDialog.show(getActivity().getSupportFragmentManager(), "");


    }


    /**
     * Dismiss or Show Progress
     */

    @Override
    public void showDismissProgress(boolean isShow) {

        try {

            if (isShow) {

                if (dialogLoader == null) {
                    dialogLoader = ViewUtils.getDialog(getContext());
                }
                dialogLoader.show();
            } else {
                if (dialogLoader != null) {

                    if (dialogLoader.isShowing()) {
                        dialogLoader.dismiss();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void showTripCheckScreen(BookResponse.Detail detail, boolean multipleCars, boolean isfromList) {

        // Stops the presenter's driver API before the screen leaves the booking form.
        mPresenter.stopDriverApi();

        if (!multipleCars) {


            cnclTime.setText(detail.showTime);
            // The trip id is stored as a tag so that a tap on the cancel card can pass it to
            // cancelRequest.
            cnclTripCv.setTag(detail.passengerTripId);


            ArrayList<GetCoreResponse.ModelDetails> modelDetails = carModelAdapters.getCars();

            // Finds the booked model by id to show its category name and image; if none matches,
            // the previous values stay.
            for (GetCoreResponse.ModelDetails modelDetail : modelDetails) {

                if (detail.modelId == modelDetail.getModel_id()) {
                    cnclModelTy.setText(modelDetail.getCategory_name());
                    Glide.with(this).load(modelDetail.getModel_image_new()).into(cancelCarIcon);
                    break;
                }
            }
            bookingNumbTv.setText(String.format(getString(R.string.booking_number), String.valueOf(detail.passengerTripId)));
            // Empty notes show as - in the comments line.
            driverNoteTv.setText(String.format(getString(R.string.comments_notes), !TextUtils.isEmpty(detail.notes) ? detail.notes : "-"));

            // A scheduled trip is shown centred on its own pickup, with its own addresses, and the
            // booking form and later panel are hidden.
            if (isfromList) {
                placePickerView.updateTripCancelView(true);
                placePickerView.updateLatLng(detail.pickUpLat);
                cancelLay.setVisibility(View.VISIBLE);
                cancelMsgLay.setVisibility(View.VISIBLE);
                laterMsg.setText(R.string.waiting_fr_apprval);
                wholeLay.setVisibility(View.GONE);
                laterLay.setVisibility(View.GONE);
                cnclPickup.setText(detail.pickUp);
                cnclDrop.setText(TextUtils.isEmpty(detail.drop) ? "--" : detail.drop);


            } else {
                // A fresh booking closes the confirm dialog and switches to the cancel view. Its
                // addresses are copied from the current pickup text and presenter string 10.
                laterMsg.setText(R.string.waiting_fr_apprval);

                confirmDialog.dismiss();
                changeScreen(false);
                cnclPickup.setText(pickTv.getText().toString());
                cnclDrop.setText(TextUtils.isEmpty(mPresenter.getStringVal(10)) ? "--" : mPresenter.getStringVal(10));
            }
            // Both single-car paths end by asking the presenter to poll this trip's status.
            mPresenter.checkTripStatus(detail.passengerTripId);

        } else {


            // The multi-car dialog reports back through CONTINOURS_CLOSE, and every booking panel
            // and the map marker are hidden meanwhile.
            confirmDialog.dismiss();
            continuousDialog = new ContinuousDialog();
            continuousDialog.setTargetFragment(this, Constants.CONTINOURS_CLOSE);
            continuousDialog.setTripInfo(detail);
            continuousDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_AppCompat_Translucent);
            continuousDialog.setCancelable(false);
            continuousDialog.show(getActivity().getSupportFragmentManager(), "");
            cancelLay.setVisibility(View.GONE);
            cancelMsgLay.setVisibility(View.GONE);
            cancelMsgLay.setVisibility(View.GONE);
            wholeLay.setVisibility(View.GONE);
            laterLay.setVisibility(View.GONE);
            placePickerView.hideMarker();

        }
    }

    /**
     * Returns the screen to a new booking: pickup card active, drop prompt and ASAP time restored,
     * default car selected, cancel panels hidden and the carousel scrolled to the default car.
     */
    private void clearAndChngScrn() {
        bringToFront(true, false);
        dropTv.setText(R.string.drop_to);
        updateTimeStr(getString(R.string.pickup_type), getString(R.string.as_soon_as_possible));

        updateCarModel(getAdapterId());
        // Presenter state is cleared only after the default car is selected; the map picker gets the
        // cleared time type, and the pickup marker is then redrawn from whatever coordinates remain.
        mPresenter.clearAllStatus();
        placePickerView.updateTimePicker(mPresenter.getTravelData().getSelectedType(), mPresenter.getTravelData().getAirportType());
        LatLng latLng = mPresenter.getCoordinates(Constants.PICK_UP);
        if (latLng != null) {
            placePickerView.pickUpMarker(latLng);
        }
        cancelLay.setVisibility(View.GONE);
        cancelMsgLay.setVisibility(View.GONE);
        wholeLay.setVisibility(View.VISIBLE);
        moveToPos();

    }

    @Override
    public void changeScreen(boolean isClear) {
        // true resets to a new booking; false shows the cancel card centred on the current pickup
        // and hides the booking form and later panel.
        if (isClear) {
            clearAndChngScrn();
        } else {
            placePickerView.updateTripCancelView(true);
            placePickerView.updateLatLng(mPresenter.getCoordinates(Constants.PICK_UP));
            cancelLay.setVisibility(View.VISIBLE);
            cancelMsgLay.setVisibility(View.VISIBLE);
            wholeLay.setVisibility(View.GONE);
            laterLay.setVisibility(View.GONE);
        }

    }

    /**
     * Opens the trip in progress screen.
     */

    @Override
    public void moveToTripInProgress(String trip_id) {

        // The driver API stops before the trip screen opens; the empty string is passed in place
        // of the confirmation text that onActivityResult supplies.
        mPresenter.stopDriverApi();
        TripInProgressActivity.startActivity(getActivity(), trip_id, "");

    }


    /**
     * Summary date and time of the first scheduled trip, shown on the collapsed later card and
     * bound in onViewCreated.
     */
    private FontTextView ltDate, ltTime;


    @Override
    public void showLaterList(ArrayList<Detail> list) {

        showDismissProgress(false);

        if (list != null && list.size() > 0) {
            // A blank Detail is inserted at index 0 of the passed list itself as the header row.
            // For example, four trips grow the list to five, and only the header and the first two
            // trips reach the adapter.
            list.add(0, new Detail());
            if (list.size() > 3) {

                ArrayList<Detail> details = new ArrayList<>();
                for (int i = 0; i < 3; i++) {
                    details.add(list.get(i));
                }
                adapter = new LaterAdapter(getActivity(), details);

            } else {
                adapter = new LaterAdapter(getActivity(), list);
            }

            locationList.setAdapter(adapter);


            // Index 1 is the first real trip after the header, and it fills the collapsed summary.
            ltDate.setText(list.get(1).pickupDateText);
            ltTime.setText(list.get(1).pickupTimeText);
            laterLay.setVisibility(View.VISIBLE);

        } else {
            adapter = null;
            laterLay.setVisibility(View.GONE);
        }

    }

    @Override
    public void loadCarsAtFirst() {

        if (carModelAdapters != null) {
            return;
        }

        Gson gson = new Gson();


        // Models are parsed from presenter string 1 as a JSON array. null or empty JSON leaves the
        // carousel empty and carModelAdapters null.
        ArrayList<GetCoreResponse.ModelDetails> models = gson.fromJson(mPresenter.getStringVal(1),
                new TypeToken<ArrayList<GetCoreResponse.ModelDetails>>() {
                }.getType());

        if (models != null && models.size() > 0) {
            carModelAdapters = new CarModelAdapter(getContext(), models);
            recyclerView.setTransformer(new CoverFlowViewTransformer());
            recyclerView.setAdapter(carModelAdapters);
            recyclerView.setScrollingAlignToViews(true);
            recyclerView.setScrollingAlignToViews(true);
            recyclerView.setExtraVisibleChilds(3);
            recyclerView.setEnableFling(false);
            recyclerView.setClickToScroll(false);
            // Scrolls to the default car at position 1 when there is more than one model.
            moveToPos();
            recyclerView.setOnItemSelectedListener(new CarouselView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(CarouselView parent, int position, int previousPosition, RecyclerView.Adapter adapter) {
                    int id;
                    // The first selection event, while the tag is still null and there is more
                    // than one car, selects the default car from getAdapterId and stores it in the
                    // tag. Later events use the car at the reported position.
                    if (parent.getTag() == null && carModelAdapters.getItemCount() > 1) {
                        id = getAdapterId();
                        parent.setTag(id);

                    } else {
                        id = carModelAdapters.getCars().get(position).get_id();
                    }
                    updateCarModel(id);


                }

                @Override
                public void onItemDeselected(CarouselView parent, int position, int previousPosition, RecyclerView.Adapter adapter) {

                }
            });
        }

    }

    /**
     * The default car is the second model when there are at least two and the first otherwise,
     * matching the position moveToPos scrolls to. 0 means no adapter; the adapter is only created
     * with at least one model.
     */
    private int getAdapterId() {

        if (carModelAdapters == null) {
            return 0;
        }
        int size = carModelAdapters.getCars().size() > 1 ? 1 : 0;
        return carModelAdapters.getCars().get(size).get_id();
    }

    private void moveToPos() {
        // With one model or none there is nothing to move to, since position 0 is already shown.
        if (carModelAdapters == null || carModelAdapters.getItemCount() <= 1) {
            return;
        }

        recyclerView.smoothScrollToPosition(1);
    }


    @Override
    public void numberOfCarsAvailable(int carsAvilable) {
        // Counts arriving before the cars are loaded are dropped.
        if (carModelAdapters != null) {
            carModelAdapters.carsInModel(carsAvilable);
        }

    }


    /**
     * Holds one scheduled-trip row: the pickup text, the day and time text, the button that opens
     * the trip, the layout holding those views, and the header label.
     */
    class LaterViewHolder extends RecyclerView.ViewHolder {
        FontTextView pickUpTv;
        FontTextView ltDate;


        AppCompatImageButton moveBtn;
        LinearLayout viewLay;
        FontTextView schedLbl;

        LaterViewHolder(View itemView) {
            super(itemView);
            pickUpTv = itemView.findViewById(R.id.tv_pickup);
            ltDate = itemView.findViewById(R.id.iv_time);

            moveBtn = itemView.findViewById(R.id.ib_move);
            schedLbl = itemView.findViewById(R.id.tv_sc_lbl);
            viewLay = itemView.findViewById(R.id.lay_lt_viw);

        }
    }

    /**
     * Scheduled-trips adapter whose position 0 is always the header placeholder that showLaterList
     * inserts.
     */
    class LaterAdapter extends RecyclerView.Adapter<LaterViewHolder> {


        private LayoutInflater inflater;

        private ArrayList<Detail> trips;

        LaterAdapter(Context context, ArrayList<Detail> trips) {
            inflater = LayoutInflater.from(context);
            this.trips = trips;
        }

        @Override
        @NonNull
        public LaterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new LaterViewHolder(inflater.inflate(R.layout.view_later, parent, false));

        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(@NonNull LaterViewHolder holder, int position) {

            // Row 0 shows only the schedule label and hides the trip layout; the placeholder
            // Detail is never read.
            if (position == 0) {
                holder.schedLbl.setVisibility(View.VISIBLE);
                holder.viewLay.setVisibility(View.GONE);

            } else {

                holder.schedLbl.setVisibility(View.GONE);
                holder.viewLay.setVisibility(View.VISIBLE);
                Detail model = trips.get(position);
                holder.pickUpTv.setText(model.pickupLocation);
                holder.ltDate.setText(model.pickupDayText + "\n" + model.pickupTimeText);
                holder.moveBtn.setTag(model);
                holder.moveBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Converts the row's Detail into the BookResponse.Detail that
                        // showTripCheckScreen expects, using the log id as the trip id.
                        Detail detail = (Detail) view.getTag();
                        BookResponse.Detail bDetail = new BookResponse.Detail();
                        bDetail.passengerTripId = detail.passengersLogId;
                        bDetail.showTime = detail.pickupTime;
                        bDetail.modelId = detail.modelId;
                        bDetail.pickUp = detail.pickupLocation;
                        // Coordinates that fail Utils.isValidCoordinates become 0.0 instead of
                        // being parsed.
                        double plat = Utils.isValidCoordinates(detail.pickupLatitude) ? Double.parseDouble(detail.pickupLatitude) : 0.0;
                        double plng = Utils.isValidCoordinates(detail.pickupLongitude) ? Double.parseDouble(detail.pickupLongitude) : 0.0;

                        bDetail.pickUpLat = new LatLng(plat, plng);
                        bDetail.drop = detail.dropLocation;
                        bDetail.message = detail.travelMsg;
                        bDetail.notes = detail.tripNotes;
                        // Opens the trip as a single-car trip from the list, so the cancel card is
                        // centred on this trip's pickup.
                        showTripCheckScreen(bDetail, false, true);


                    }
                });


            }

        }

        @Override
        public int getItemCount() {
            return trips.size();
        }


    }

    /**
     * carModel Adapter
     */
    class CarModelViewHolder extends RecyclerView.ViewHolder {
        FontTextView name;
        AppCompatImageView icon;
        FontTextView currency;
        FontTextView available;
        LinearLayout carLay;

        CarModelViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_name);
            icon = itemView.findViewById(R.id.iv_car_ico);
            currency = itemView.findViewById(R.id.tv_currency);
            carLay = itemView.findViewById(R.id.lay_ln_car);
            available = itemView.findViewById(R.id.tv_car);
        }
    }


    /**
     * Carousel adapter over the parsed models. It highlights the car whose id equals selectedId
     * and shows the available-car count for each model.
     */
    class CarModelAdapter extends RecyclerView.Adapter<CarModelViewHolder> {

        private ArrayList<GetCoreResponse.ModelDetails> modelDetails;
        private Context context;
        private String currency;
        private String availableCars;
        /**
         * -1 leaves every car unhighlighted until updateCarModel sets an id.
         */
        private int selectedId = -1;

        CarModelAdapter(Context context, ArrayList<GetCoreResponse.ModelDetails> modelDetails) {
            this.context = context;
            this.modelDetails = modelDetails;
            currency = context.getString(R.string.currency);
            availableCars = context.getString(R.string.cars_available);
        }

        ArrayList<GetCoreResponse.ModelDetails> getCars() {
            return modelDetails;
        }


        void updateSelectedId(int id) {
            this.selectedId = id;
            notifyDataSetChanged();
        }

        /**
         * Only the selected model gets the count, and every other model is reset to 0; for
         * example, five cars with id 2 selected show 5 on model 2 and 0 elsewhere.
         */
        void carsInModel(int carsAvailable) {
            for (GetCoreResponse.ModelDetails detail : modelDetails) {
                if (detail.get_id() == selectedId) {
                    detail.setCarsAvailable(carsAvailable);
                } else {
                    detail.setCarsAvailable(0);
                }
            }
            notifyDataSetChanged();
        }


        @Override
        public CarModelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CarModelViewHolder(LayoutInflater.from(context).inflate(R.layout.view_car_models, parent, false));
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(CarModelViewHolder holder, int position) {

            GetCoreResponse.ModelDetails modelDetail = modelDetails.get(position);
            holder.name.setText(isArabic ? modelDetail.getModel_name_ar() : modelDetail.getModel_name());

            Glide.with(HomeFragment.this).load(modelDetail.getModel_image()).into(holder.icon);

            holder.available.setText(String.format(availableCars, modelDetail.getCarsAvailable()));
            holder.carLay.setBackgroundResource(selectedId == modelDetail.get_id() ? R.drawable.sp_car_circle :
                    R.drawable.sp_car_circle_un_focus);
        }

        @Override
        public int getItemCount() {
            return modelDetails.size();
        }
    }


    @Override
    public void onDestroy() {


        super.onDestroy();
        // Location updates stop when the fragment is destroyed, since their callback writes to its
        // views and presenter.
        if (locationManager != null) {
            locationManager.stopLocationUpdates(true);
        }
        // So do the presenter's polls, whose answers would reach this detached fragment. A fragment
        // restored after the process was killed has no presenter.
        if (mPresenter != null) mPresenter.stopPolling();

    }


    /**
     * Picks a per-kilometre band and never returns less than baseFare. For example, with min_km 2,
     * a band limit of 10, a below rate of 1.5 and a base of 10, a 5 km trip gives 7.5, which is
     * raised to 10, and 1 km gives the base directly. Above the band limit, the whole distance is
     * charged at the above rate.
     */
    private float distanceFareCalculation(float km, float min_km, float min_fare, float belowAbove, float beLow, float baseFare, float aboveFare) {
        float totalFare;


        if (km < min_km) {
            totalFare = baseFare;
        } else if (km > belowAbove) {
            totalFare = km * aboveFare; // above
        } else {
            totalFare = km * beLow;
        }

        if (totalFare < baseFare) {
            totalFare = baseFare;
        }
        return totalFare;
    }


    /**
     * showErrorMessage
     */

    @Override
    public void showMessage(int errorCode, String message) {

        if (!isAdded()) {
            return;
        }

        boolean isToast = false;
        CompactDialog.DialogListener dialogListener = null;

        String yes = getString(R.string.ok);
        String no = null;
        String title = getString(R.string.info);

        switch (errorCode) {

            // DIALOG_MESSAGE shows the given message in an info dialog.
            case Constants.DIALOG_MESSAGE:
                break;

            // Network and server errors replace the given message with fixed texts. Only the
            // network case adds a listener, which dismisses the dialog.
            case Constants.ERROR_NETWORK:
                yes = getString(R.string.ok);
                message = getString(R.string.err_network);
                dialogListener = new CompactDialog.DialogListener() {
                    @Override
                    public void onClick(android.support.v4.app.DialogFragment dialogFragment) {
                        dialogFragment.dismiss();
                    }
                };
                no = null;
                break;

            case Constants.ERROR_RESPONSE:
                message = getString(R.string.err_server);
                break;


            // Any other code, such as the -1 used elsewhere in this class, becomes a toast.
            default:
                isToast = true;


        }


        // The window is unfrozen before any message, undoing the freeze openFav applies while a
        // favourite is being saved.
        ViewUtils.freezeWindow(getActivity(), false);
        if (isToast) {
            ViewUtils.showToast(getActivity(), message);
        } else {

            ViewUtils.showMaterialAlertDialog(getActivity(), title,
                    message, yes, no, dialogListener, null, true);
        }

    }


}
