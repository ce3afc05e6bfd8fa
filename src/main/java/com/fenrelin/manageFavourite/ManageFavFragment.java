/*
 * Shows a draggable map picker with an address line and a name field, used to create or update a
 * favourite place. On resume the fragment asks the presenter to start, and the presenter calls
 * back initView. In add mode the map stays locked until the first location fix arrives; in edit
 * mode it is filled from the stored favourite. Map moves and location fixes go to the presenter
 * for geocoding, and button taps trigger add, edit or delete, whose outcomes come back through
 * showMessage.
 */
package com.fenrelin.manageFavourite;

import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.fenrelin.R;
import com.fenrelin.utils.Constants;
import com.fenrelin.utils.LocationManager;
import com.fenrelin.utils.ViewUtils;
import com.fenrelin.widgets.CompactDialog;
import com.fenrelin.widgets.DragPlacePicker;
import com.fenrelin.widgets.FontEditText;
import com.fenrelin.widgets.FontTextView;
import com.transitionseverywhere.ChangeText;
import com.transitionseverywhere.TransitionManager;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class ManageFavFragment extends Fragment implements ManageFavContract.View, View.OnClickListener {

    private AppCompatImageView deleteIv;
    private FontTextView placeTv;
    private FontEditText nameEdt;
    private DragPlacePicker mapPicker;
    private MaterialProgressBar progressBar;
    /**
     * Set by initView; it chooses between add and edit when OK is tapped.
     */
    private boolean isAdd;
    private LocationManager locationManager;
    private GoogleMap map;
    private ManageFavContract.Presenter presenter;
    private LinearLayout pickLay;
    private FontTextView okLbl;
    /**
     * In add mode this stays false until a location fix arrives, so centre moves before then are
     * ignored; edit mode sets it at once.
     */
    private boolean isLocAvailable;

    public ManageFavFragment() {
    }

    public static ManageFavFragment newInstance() {
        return new ManageFavFragment();
    }

    @Override
    public void setPresenter(ManageFavContract.Presenter presenter) {
        this.presenter = presenter;

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_manage_fav, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //view binding
        deleteIv = view.findViewById(R.id.iv_delete);
        placeTv = view.findViewById(R.id.tv_location);
        nameEdt = view.findViewById(R.id.edt_favourite);
        mapPicker = view.findViewById(R.id.mp_picker);
        progressBar = view.findViewById(R.id.mpb_bar);
        okLbl = view.findViewById(R.id.tv_ok);
        pickLay = view.findViewById(R.id.lay_ln_pickup);
        //listener
        view.findViewById(R.id.cv_ok).setOnClickListener(this);
        view.findViewById(R.id.iv_back).setOnClickListener(this);
        deleteIv.setOnClickListener(this);


    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        // start calls initView, so the map picker is initialised again on every resume, not only
        // once.
        presenter.start();
    }

    @Override
    public void showMessage(int errorCode, String errorMessage) {
        // Results can arrive after the fragment is detached, when getString would throw, so
        // nothing is shown then.
        if (!isAdded()) {
            return;
        }
        // errors are shown in a dialog, everything else as a toast
        boolean showToast = true;
        CompactDialog.DialogListener positiveButtonListener;

        String cancelButton = getString(R.string.ok);
        // DIALOG_MESSAGE shows the given text in a dialog. Network and response errors replace the
        // text with fixed strings, also in a dialog. Any other code, such as -1 or 2345, shows the
        // text as a toast.
        if (errorCode == Constants.DIALOG_MESSAGE) {
            showToast = false;
            positiveButtonListener = null;
        } else if (errorCode == Constants.ERROR_NETWORK) {
            cancelButton = getString(R.string.ok);
            errorMessage = getString(R.string.err_network);
            positiveButtonListener = new CompactDialog.DialogListener() {
                @Override
                public void onClick(DialogFragment dialog) {
                    dialog.dismiss();
                }
            };
            showToast = false;
        } else if (errorCode == Constants.ERROR_RESPONSE) {
            errorMessage = getString(R.string.err_server);
            showToast = false;
            positiveButtonListener = null;
        } else {
            positiveButtonListener = null;
        }
        // Every outcome ends the busy state started in onClick: the spinner is hidden and the
        // window is unfrozen.
        showProgress(false);
        ViewUtils.freezeWindow(getActivity(),false);
        if (showToast) {
            ViewUtils.showToast(getActivity(), errorMessage);
            // The presenter sends 2345 only on a RES_OK result, so after the toast the screen
            // closes.
            if (errorCode == 2345) {
                getActivity().onBackPressed();
            }
        } else {
            ViewUtils.showMaterialAlertDialog(getActivity(), getString(R.string.info), errorMessage, cancelButton, null, positiveButtonListener, null, true);
        }

    }

    @Override
    public void initView(String place,String namePlace, LatLng latLng, boolean isAdd) {
        this.isAdd = isAdd;
        // mapInitialized fires only once the map is ready, so the add or edit setup below runs
        // then and not when initView returns.
        mapPicker.startMapInit((AppCompatActivity) getActivity(), new DragPlacePicker.CoordinateListener() {
            @Override
            public void startedMove() {

            }

            @Override
            public void stopMoving() {

            }

            @Override
            public void centerLocation(LatLng latLng) {
                // Each settled centre shows progress and a placeholder address, then asks the
                // presenter to geocode the point. The presenter clears its place until the lookup
                // returns, so OK is refused in the meantime.
                if (isLocAvailable) {
                    mapPicker.updateLatLng(latLng);
                    showProgress(true);
                    updateAddress(getString(R.string.locate_addr));
                    presenter.updateLatlng(latLng);
                }

            }

            @Override
            public void mapInitialized(GoogleMap googleMap) {
                map = googleMap;
                if (isAdd) {
                    // Scrolling is off until the location observer reports, so the pin cannot be
                    // moved before a starting point is set.
                    map.getUiSettings().setScrollGesturesEnabled(false);
                    okLbl.setText(R.string.add_fav);
                    deleteIv.setVisibility(View.GONE);
                    showProgress(true);
                    // Because initView runs again on each resume, this check keeps a second
                    // location manager from being created.
                    if (locationManager == null) {
                        locationManager = new LocationManager(getActivity(), true, new LocationManager.LocationObserver() {
                            @Override
                            public void onLocationAvailable(Location location, int errorCode) {
                                if (location != null) {
                                    isLocAvailable = true;
                                    LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                                    mapPicker.updateMarker(R.drawable.ic_pick_man);
                                    mapPicker.updateLatLng(latLng);
                                    presenter.updateLatlng(latLng);
                                    updateAddress(getString(R.string.locate_addr));
                                }
                                // Scrolling is re-enabled even when no location came back, but
                                // isLocAvailable then stays false, so drags are not geocoded.
                                map.getUiSettings().setScrollGesturesEnabled(true);
                            }
                        });
                    }
                } else {
                    // Edit mode uses the passed address and coordinates as they are, so later
                    // moves are geocoded straight away.
                    isLocAvailable = true;
                    okLbl.setText(R.string.update);
                    mapPicker.updateMarker(R.drawable.ic_pick_man);
                    mapPicker.updateLatLng(latLng);
                    nameEdt.setText(namePlace);
                    placeTv.setText(place);
                    deleteIv.setVisibility(View.VISIBLE);
                }

            }
        });
    }


    @Override
    public void updateAddress(String address) {
        // Fades the old text out and the new text in within the pickup layout.
        TransitionManager.beginDelayedTransition(pickLay, new ChangeText().setChangeBehavior(ChangeText.CHANGE_BEHAVIOR_OUT_IN));
        placeTv.setText(address);
    }

    @Override
    public void showProgress(boolean status) {
        progressBar.setVisibility(status ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cv_ok:
                // The presenter's place is empty until a geocode succeeds and again right after
                // any move, so a tap during a lookup shows the picker hint.
                if (TextUtils.isEmpty(presenter.getPlace())) {
                    showMessage(-1, getString(R.string.info_map_picker));
                } else if (TextUtils.isEmpty(nameEdt.getText().toString())) {
                    showMessage(-1, getString(R.string.info_fav));
                } else {
                    // The window stays frozen until showMessage handles the result.
                    ViewUtils.freezeWindow(getActivity(),true);
                    showProgress(true);
                    // The typed name is passed as fav_icon, and the presenter puts it into both
                    // the icon and location-type fields.
                    if (isAdd) {
                        presenter.addFavourite(nameEdt.getText().toString());
                    } else {
                        presenter.editFavourite(nameEdt.getText().toString());
                    }

                }
                break;
            case R.id.iv_back:
                getActivity().onBackPressed();
                break;
            case R.id.iv_delete:
                // Delete starts at once, with no confirmation, under the same frozen and busy
                // state.
                ViewUtils.freezeWindow(getActivity(),true);
                showProgress(true);
                presenter.deleteFavourite();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only add mode creates a location manager, so in edit mode there is nothing to stop.
        if (locationManager != null) {
            locationManager.stopLocationUpdates(true);
        }
    }
}
