/*
 * Runs a pickup-or-drop location picker with three collapsible sections for recent, favourite and
 * nearby places, plus a search box, an airport shortcut and a choose-from-map option. It is the
 * view half of PlacePickerContract. The presenter is injected through setPresenter and queried in
 * onActivityCreated, onResume and the section clicks. It answers through recentPlaceResponse,
 * favouritePlaceResponse, nearestPlaceResponse, noData, showMesage and showDismissProgress.
 * Opening a section toggles list and divider visibility and also rewires RelativeLayout rules, so
 * the open header sits over its list and the closed headers stack around it. The airport shortcut,
 * the autocomplete result and the map-picker result all end in sendLocationDetails, which hands
 * the choice back to the host activity.
 */
package com.fenrelin.placepicker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.content.res.AppCompatResources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.fenrelin.AppController;
import com.fenrelin.R;
import com.fenrelin.adapter.PlacePickerFavAdapter;
import com.fenrelin.adapter.PlacePickerNearbyAdapter;
import com.fenrelin.adapter.PlacePickerRecentAdapter;
import com.fenrelin.mapPicker.MapPickerAct;
import com.fenrelin.placepicker.model.data.FavouritePlaceResponse;
import com.fenrelin.placepicker.model.data.NearbyPlaceResponse;
import com.fenrelin.placepicker.model.data.RecentPlaceResponse;
import com.fenrelin.utils.Constants;
import com.fenrelin.utils.ViewUtils;
import com.fenrelin.widgets.CompactDialog;
import com.fenrelin.widgets.FontTextView;

import java.util.ArrayList;

/**
 * Keeps which section is open only in view visibility and layout rules, not in a field, so each
 * section method must set every header, list and divider it depends on.
 */
public class PlacePickerFragment extends Fragment implements PlacePickerContract.View, View.OnClickListener {

    /**
     * Dereferenced without a null check in onActivityCreated and in the click and response
     * handlers, so setPresenter must run before the view reaches onActivityCreated; only onResume
     * tolerates a missing presenter.
     */
    private PlacePickerContract.Presenter presenter;
    private FontTextView choseFmMap, addressPicker,airportAddress,recentPlaces, favPlaces, nearestPlaces, headerTxt,noData;
    private ImageView backImage ;

    private ListView recentListview, favListview, nearbyListview;
    /**
     * Size of the last non-empty recent response; it stays 0 until one arrives, and an empty
     * response leaves the previous value, which performRecentList reads to choose between the list
     * and the no-data text.
     */
    private int recentArraySize=0;
    /**
     * Thin divider views whose visibility and anchoring change with the open section; recentview
     * and recentview1 also serve as layout anchors for the headers.
     */
    private View  nearby_botom_view, view_bottom_fav, view_below_nearby, view_fav_botom,airportVw,recentview,recentview1;
    /**
     * Created lazily by showDismissProgress and cleared in onDestroyView, so it never outlives the
     * view it was shown over.
     */
    private Dialog progressDialog;
    private PlacePickerRecentAdapter recentAdapter;
    private PlacePickerNearbyAdapter nearestAdapter;
    private PlacePickerFavAdapter favAdapter;
    private LinearLayout airportLay;
    /**
     * Local cache of nearby results; once non-empty, the nearby header reopens the section from it
     * without asking the presenter again. Responses are appended with addAll.
     */
    private ArrayList<NearbyPlaceResponse.Results> nearestDataArray = new ArrayList<>();
    /**
     * Local cache of favourites, filled by favouritePlaceResponse; while it has entries the
     * favourites header rebuilds its adapter from here instead of requesting again.
     */
    private ArrayList<FavouritePlaceResponse.Detail> favouriteDataArray = new ArrayList<>();

    /**
     * Returns a bare instance with no arguments; the presenter still has to be attached through
     * setPresenter before use.
     */
    public static PlacePickerFragment newInstance() {
        return new PlacePickerFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.frag_placepicker, container, false);

    }

    @Override
    public void setPresenter(PlacePickerContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Keeps this instance, with its presenter and cached arrays, across configuration changes;
        // the views are still recreated, which is why every view reference is looked up again
        // below.
        setRetainInstance(true);

        backImage = view.findViewById(R.id.iv_back);
        headerTxt = view.findViewById(R.id.headerTxt);
        choseFmMap = view.findViewById(R.id.tv_chs_map);
        addressPicker = view.findViewById(R.id.autoCompleteTextView);
        airportAddress = view.findViewById(R.id.tv_airport);
        recentPlaces = view.findViewById(R.id.tv_recentplace);
        favPlaces = view.findViewById(R.id.tv_favplaces);
        nearestPlaces = view.findViewById(R.id.tv_nearbyplaces);
        recentListview = view.findViewById(R.id.lv_recentplaces);
        favListview = view.findViewById(R.id.lv_favplaces);
        nearbyListview = view.findViewById(R.id.lv_nearbyplaces);
        noData=view.findViewById(R.id.nodataTxt);
        recentview = view.findViewById(R.id.recentview);
        recentview1 = view.findViewById(R.id.recentview1);
        nearby_botom_view = view.findViewById(R.id.nearby_botom_view);
        view_bottom_fav = view.findViewById(R.id.view_bottom_fav);
        view_below_nearby = view.findViewById(R.id.view_below_nearby);
        view_fav_botom = view.findViewById(R.id.view_fav_botom);
        airportLay=view.findViewById(R.id.ll_airport);
        airportVw=view.findViewById(R.id.vw_airport);

        // Sets the default layout with recent open: the favourites header loses its BELOW anchor
        // and is pinned above recentview1, and the recent list is placed above that header.
        // removeRule exists only from API 17, so older devices keep the BELOW rule alongside the
        // new ABOVE rule.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) favPlaces.getLayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            params.removeRule(RelativeLayout.BELOW);
        }
        favPlaces.setLayoutParams(params);
        // getLayoutParams returns the same object that was just set, so params1 is the params
        // instance again and the rules accumulate on it.
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) favPlaces.getLayoutParams();
        params1.addRule(RelativeLayout.ABOVE, recentview1.getId());
        favPlaces.setLayoutParams(params1);

        RelativeLayout.LayoutParams params_below_fav = (RelativeLayout.LayoutParams) recentListview.getLayoutParams();
        params_below_fav.addRule(RelativeLayout.ABOVE, favPlaces.getId());
        recentListview.setLayoutParams(params_below_fav);

        // Registered only after every view has been looked up, since onClick and the section
        // methods touch all of them.
        clickListeners();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hides the keyboard in case the address field took focus when the view appeared.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(addressPicker.getWindowToken(), 0);

        // Passes 1 for a drop search and 0 for pickup; the answer comes back through
        // recentPlaceResponse, or noData when there is nothing.
        presenter.recentPlace(presenter.isDrop() ? 1 : 0);

        // Type 1 is treated as pickup, with a green marker. Any other value gets the drop header
        // and a red marker.
        if(presenter.getSearchType()==Constants.PICK_UP) {
            headerTxt.setText(getString(R.string.pickup_location));
            if (!AppController.getInstance().isArabic()){
                // When isArabic() is false the marker goes in the left compound-drawable slot;
                // otherwise it goes in the right slot, mirroring the layout.
                choseFmMap.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(getContext(),R.drawable.circle_green), null, null, null);
            }else {
                choseFmMap.setCompoundDrawablesWithIntrinsicBounds(null, null,AppCompatResources.getDrawable(getContext(),R.drawable.circle_green), null);
            }

        }else {
            if (!AppController.getInstance().isArabic()){
                choseFmMap.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(getContext(),R.drawable.circle_red), null, null, null);
            }else {
                choseFmMap.setCompoundDrawablesWithIntrinsicBounds(null, null,AppCompatResources.getDrawable(getContext(),R.drawable.circle_red), null);
            }

            headerTxt.setText(getString(R.string.drop_location));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog belongs to this activity's window; the retained fragment builds a new one
        // for the next activity.
        if (progressDialog != null) progressDialog.dismiss();
        // Nulling forces showDismissProgress to build a fresh dialog on the next view instead of
        // reusing one tied to the old window.
        progressDialog = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the autocomplete or map-picker screens,
        // so start() can fire more than once per fragment.
        if (presenter != null) {
            presenter.start();
        }
    }

    /**
     * Routes every tappable header, the back icon, the search field, the airport row and the map
     * option to onClick below.
     */
    public void clickListeners() {
        recentPlaces.setOnClickListener(this);
        favPlaces.setOnClickListener(this);
        nearestPlaces.setOnClickListener(this);
        backImage.setOnClickListener(this);
        addressPicker.setOnClickListener(this);
        airportAddress.setOnClickListener(this);
        choseFmMap.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_favplaces:

                // With cached favourites the section opens locally and the adapter is rebuilt over
                // the whole cache. With an empty cache the presenter is asked, and
                // favouritePlaceResponse opens the section when data arrives.
                if (favouriteDataArray.size() > 0) {
                    favAdapter=null;
                    updateFavouriteList();
                    favAdapter = new PlacePickerFavAdapter(this, favouriteDataArray, presenter.isDrop());
                    favListview.setAdapter(favAdapter);
                } else {
                    performFavouriteList();
                }
                break;

            case R.id.tv_nearbyplaces:

                // Mirrors the favourites branch: cached nearby results reopen the section at once,
                // otherwise performNearbyList starts a request answered in nearestPlaceResponse.
                if (nearestDataArray.size() > 0) {
                    nearestAdapter=null;
                    updateNearestList();
                    nearestAdapter = new PlacePickerNearbyAdapter(this, nearestDataArray,presenter.isDrop());
                    nearbyListview.setAdapter(nearestAdapter);
                } else {
                    performNearbyList();
                }

                break;

            case R.id.tv_recentplace:

                // Unlike the other headers this never asks the presenter again; it restyles the
                // headers and relies on the adapter set by the last recentPlaceResponse and on
                // recentArraySize.
                recentPlaces.setTextColor(getResources().getColor(R.color.button_color));
                favPlaces.setTextColor(getResources().getColor(R.color.white));
                nearestPlaces.setTextColor(getResources().getColor(R.color.white));
                if (!AppController.getInstance().isArabic()){
                    recentPlaces.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down_arrow, 0);
                    favPlaces.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_arrow, 0);
                    nearestPlaces.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_arrow, 0);
                }
                else {
                    recentPlaces.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_down_arrow,0, 0, 0);
                    favPlaces.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_left_arrow, 0, 0, 0);
                    nearestPlaces.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_left_arrow, 0, 0, 0);
                }

                performRecentList();

                break;

            case R.id.iv_back:

                // Sets no result here, so the activity closes with whatever result was last set,
                // RESULT_CANCELED by default.
                getActivity().onBackPressed();

                break;

            case R.id.autoCompleteTextView:

                // Stays null when either Play services exception is caught, so the check below
                // skips launching the widget in that case.
                Intent intent = null;

                try {
                    AutocompleteFilter.Builder filterBuilder = new AutocompleteFilter.Builder();
                    filterBuilder.build();
                    LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                    PlaceAutocomplete.IntentBuilder intentBuilder = new PlaceAutocomplete.IntentBuilder(2).setFilter(filterBuilder.build());
                    // Bias the results towards the service area.
                    boundsBuilder.include(new LatLng(29.368050, 47.557925));
                    boundsBuilder.include(new LatLng(29.348773, 48.098679));
                    boundsBuilder.include(new LatLng(29.260538, 47.790703));
                    boundsBuilder.include(new LatLng(29.202637, 48.106972));
                    // The bias is the smallest box holding the four points, spanning latitudes
                    // 29.202637 to 29.368050 and longitudes 47.557925 to 48.106972; it ranks
                    // results and does not restrict them.
                    intentBuilder.setBoundsBias(boundsBuilder.build());
                    intent = intentBuilder.build(getActivity());
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                    // Google's own dialog offers to install, update or enable Play services.
                    GoogleApiAvailability.getInstance().showErrorDialogFragment(getActivity(), e.getConnectionStatusCode(), 0);
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                    // Unlike the repairable case, the status comes from the public errorCode field
                    // of this exception.
                    GoogleApiAvailability.getInstance().showErrorDialogFragment(getActivity(), e.errorCode, 0);
                }
                if (intent != null) {
                    // onActivityResult matches this request code for the autocomplete widget.
                    startActivityForResult(intent, Constants.REQUEST_GOOGLE_AUTOCOMPLETE);
                }

                break;

            case R.id.tv_airport:
                // The only path that passes isAirport as true: a fixed string resource and
                // constant coordinates are sent without any lookup.
                sendLocationDetails(getResources().getString(R.string.airportaddress), new LatLng(Constants.AIRPORT_LATITUDE, Constants.AIRPORT_LONGTUDE),true);
                break;

            case R.id.tv_chs_map:
                // Hands the current address, coordinates and search type to the map screen; a
                // REQUEST_MAP_PICKER result arriving below carries the chosen address and latlng
                // extras.
                MapPickerAct.startActivity(presenter.getAddress(), presenter.getLatLng(), getActivity(),presenter.getSearchType());
                break;

            default:

                break;
        }
    }

    /**
     * Dispatches on request code first; results with any other code are ignored, and within each
     * branch unlisted result codes do nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Check that the result was from the autocomplete widget.
        if (requestCode == Constants.REQUEST_GOOGLE_AUTOCOMPLETE) {
            if (resultCode == Activity.RESULT_OK) {
                // Get the user's selected place from the Intent.
                Place place = PlaceAutocomplete.getPlace(getActivity(), intent);
                Log.d("Place: ", String.valueOf(place.getName()));

                // The field shows the chosen name for the moment before sendLocationDetails closes
                // the screen.
                addressPicker.setText(place.getName());
                addressPicker.setSelected(true);

                // Sends the place's display name, not a full formatted address, together with its
                // coordinates and isAirport false.
                sendLocationDetails(String.valueOf(place.getName()), place.getLatLng(),false);

            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                // An error status is only logged; the picker screen stays open so the user can try
                // again.
                Status status = PlaceAutocomplete.getStatus(getActivity(), intent);
                Log.d("error", String.valueOf(status.getStatusMessage()));

            } else if (resultCode == Activity.RESULT_CANCELED) {
                // Indicates that the activity closed before a selection was made. For example if
                // the user pressed the back button.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(addressPicker.getWindowToken(), 0);
            }

        } else if (requestCode == Constants.REQUEST_MAP_PICKER) {

            if (resultCode == Activity.RESULT_OK) {

                // Reads the same "address" and "latlng" keys that sendLocationDetails writes, so
                // the map result flows straight on to the caller unchanged.
                sendLocationDetails(intent.getStringExtra("address"), intent.getParcelableExtra("latlng"),false);
            }
        }
    }

    @Override
    public void recentPlaceResponse(RecentPlaceResponse response) {
        // For a response with 3 entries, recentArraySize becomes 3 and the recent list opens
        // highlighted. For 0 entries only the no-data text and a hidden list result, and
        // recentArraySize keeps its old value.
        if (response.detail.size() != 0) {
            recentArraySize = response.detail.size();
            // Rebuilt on every response, so the list always shows the latest server data rather
            // than a merged cache.
            recentAdapter = new PlacePickerRecentAdapter(this, response.detail,presenter.isDrop());
            recentListview.setAdapter(recentAdapter);
            noData.setVisibility(View.GONE);
            recentListview.setVisibility(View.VISIBLE);
            favListview.setVisibility(View.GONE);
            nearbyListview.setVisibility(View.GONE);

            recentPlaces.setTextColor(getResources().getColor(R.color.button_color));
            favPlaces.setTextColor(getResources().getColor(R.color.white));
            nearestPlaces.setTextColor(getResources().getColor(R.color.white));
            if (!AppController.getInstance().isArabic()){
                recentPlaces.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down_arrow, 0);
                favPlaces.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_arrow, 0);
                nearestPlaces.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_arrow, 0);
            }
            else {
                recentPlaces.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_down_arrow,0, 0, 0);
                favPlaces.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_left_arrow, 0, 0, 0);
                nearestPlaces.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_left_arrow, 0, 0, 0);
            }

        } else {

            noData.setVisibility(View.VISIBLE);
            recentListview.setVisibility(View.GONE);
        }
    }

    @Override
    public void favouritePlaceResponse(FavouritePlaceResponse response) {

        // Adds the entries to the favourites cache, then opens the section. This first adapter
        // wraps response.detail, while later header clicks wrap the accumulated cache.
        if (response.detail.size() != 0) {
            favouriteDataArray.addAll(response.detail);
            updateFavouriteList();
            favAdapter = new PlacePickerFavAdapter(this, response.detail, presenter.isDrop());
            favListview.setAdapter(favAdapter);
        } else {

            // Hides all three lists, not only the favourites list, so the no-data text is the only
            // content shown.
            noData.setVisibility(View.VISIBLE);
            favListview.setVisibility(View.GONE);
            nearbyListview.setVisibility(View.GONE);
            // An empty favourite response shows the no-data text and hides the other lists.
            recentListview.setVisibility(View.GONE);
        }

    }

    @Override
    public void nearestPlaceResponse(NearbyPlaceResponse response) {
        // Prints the response's toString to standard output, which on Android ends up in logcat.
        System.out.println("Nearest Response-- "+response);
        // An empty response changes nothing: no no-data text appears, the section stays as it was,
        // and the empty cache makes the next header tap request again.
        if (response.results.size() != 0) {
            nearestDataArray.addAll(response.results);
            updateNearestList();
            nearestAdapter = new PlacePickerNearbyAdapter(this, response.results,presenter.isDrop());
            nearbyListview.setAdapter(nearestAdapter);
        }
    }

    @Override
    public void searchFrom(int searchFrom) {
        // A search_from of 12 hides the airport shortcut and its divider. Any other value leaves them
        // as laid out.
        if (searchFrom==12){
            airportLay.setVisibility(View.GONE);
            airportVw.setVisibility(View.GONE);
        }
    }

    /**
     * Only hides the recent list, so it suits the initial recent request; favourites and nearby
     * handle their own empty cases.
     */
    @Override
    public void noData() {
        noData.setVisibility(View.VISIBLE);
        recentListview.setVisibility(View.GONE);
    }

    /**
     * Error code Constants.DIALOG_MESSAGE shows the given message in a dialog. Codes -1, 400 and
     * 503 replace it with a fixed string resource in a dialog. Any other code shows the caller's
     * message as a toast; 401, for example, falls to default and becomes a toast.
     */
    @Override
    public void showMesage(int errorCode, String message) {


        CompactDialog.DialogListener listener = null;
        String title = getString(R.string.info);
        boolean showToast = false;
        String yesLabel = getString(R.string.ok);
        String noLabel = null;
        switch (errorCode) {
            case Constants.DIALOG_MESSAGE:
                break;
            case -1:
                message = getString(R.string.location_error);
                break;
            case 400:
                message = getString(R.string.err_server);
                break;
            case 503:
                yesLabel = getString(R.string.ok);
                message = getString(R.string.err_network);
                // Only the 503 case gets a listener, which simply dismisses the dialog when its
                // button is tapped.
                listener = new CompactDialog.DialogListener() {
                    @Override
                    public void onClick(DialogFragment dialog) {
                        dialog.dismiss();
                    }
                };
                break;
            default:
                showToast = true;
                break;
        }
        if (showToast) {
            ViewUtils.showToast(getActivity(), message);
        } else {
            // Every dialog path uses the same info title and a null second label; only the
            // message, and for 503 the listener, differ.
            ViewUtils.showMaterialAlertDialog(getActivity(), title, message, yesLabel, noLabel, listener, null, true);
        }

    }

    @Override
    public void showDismissProgress(boolean show) {
        // Showing repeatedly reuses one dialog instead of stacking new ones.
        if (show) {
            // A single progress dialog is created on first use and reused for every later show and
            // dismiss while this view lasts.
            if (progressDialog == null) {
                progressDialog = ViewUtils.getDialog(getContext());
            }
            progressDialog.show();
        } else if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Opens the recent section: recent list visible, the other lists and their dividers hidden,
     * recentview1 shown above the nearby header, the favourites header above recentview1, and the
     * nearby header pinned to the bottom. Headers are anchored bottom-up so the recent list fills
     * the space between them.
     */
    public void performRecentList() {

        noData.setVisibility(View.GONE);

        nearby_botom_view.setVisibility(View.GONE);
        view_below_nearby.setVisibility(View.GONE);
        recentview.setVisibility(View.GONE);
        view_bottom_fav.setVisibility(View.GONE);

        recentListview.setVisibility(View.VISIBLE);
        recentview1.setVisibility(View.VISIBLE);
        view_fav_botom.setVisibility(View.GONE);
        nearbyListview.setVisibility(View.GONE);
        favListview.setVisibility(View.GONE);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recentview1.getLayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Clears both vertical anchors first, because updateFavouriteList and
            // updateNearestList may have left either one on these params.
            params.removeRule(RelativeLayout.BELOW);
            params.removeRule(RelativeLayout.ABOVE);
        }
        recentview1.setLayoutParams(params);
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) recentview1.getLayoutParams();
        params1.addRule(RelativeLayout.ABOVE, nearestPlaces.getId());
        recentview1.setLayoutParams(params1);

        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) favPlaces.getLayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            params2.removeRule(RelativeLayout.ABOVE);
            params2.removeRule(RelativeLayout.BELOW);
        }
        favPlaces.setLayoutParams(params2);
        RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) favPlaces.getLayoutParams();
        params3.addRule(RelativeLayout.ABOVE, recentview1.getId());
        favPlaces.setLayoutParams(params3);

        //Nearest Places
        RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) nearestPlaces.getLayoutParams();
        params4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // An anchor id of 0 clears the BELOW rule on every API level, undoing the anchor that
        // updateNearestList gives the nearby header.
        params4.addRule(RelativeLayout.BELOW, 0);
        nearestPlaces.setLayoutParams(params4);

        // Uses the remembered size rather than the adapter, so before any non-empty response the
        // section shows the no-data text.
        if (recentArraySize==0)
        {
            noData.setVisibility(View.VISIBLE);
            recentListview.setVisibility(View.GONE);
        }

    }

    /**
     * Only starts the request; the section is opened later by favouritePlaceResponse when data
     * arrives.
     */
    public void performFavouriteList() {

        presenter.favouritePlace();

    }

    /**
     * Searches around the presenter's coordinates when it has them, otherwise around a fixed
     * fallback latitude and longitude; results arrive in nearestPlaceResponse.
     */
    public void performNearbyList() {

        LatLng latLng = presenter.getLatLng();
        if (latLng != null) {
            presenter.nearestPlace(latLng.latitude, latLng.longitude);
        } else {
            presenter.nearestPlace(29.2692828, 47.9620485);
        }

    }

    /**
     * Opens the favourites section: the favourites header is moved below the recentview divider
     * under the recent header, recentview1 sits above the bottom-pinned nearby header, and the
     * favourites list fills the gap between them.
     */
    public void updateFavouriteList() {

        noData.setVisibility(View.GONE);
        favListview.setVisibility(View.VISIBLE);
        recentPlaces.setTextColor(getResources().getColor(R.color.white));
        favPlaces.setTextColor(getResources().getColor(R.color.button_color));
        nearestPlaces.setTextColor(getResources().getColor(R.color.white));
        if (!AppController.getInstance().isArabic()){
            recentPlaces.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_arrow, 0);
            favPlaces.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down_arrow, 0);
            nearestPlaces.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_arrow, 0);
        }
        else {
            recentPlaces.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_left_arrow,0, 0, 0);
            favPlaces.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_down_arrow, 0, 0, 0);
            nearestPlaces.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_left_arrow, 0, 0, 0);
        }

        //  Fav places
        RelativeLayout.LayoutParams paramsf = (RelativeLayout.LayoutParams) favPlaces.getLayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            paramsf.removeRule(RelativeLayout.ABOVE);
            paramsf.removeRule(RelativeLayout.BELOW);
        }
        favPlaces.setLayoutParams(paramsf);
        RelativeLayout.LayoutParams paramsf1 = (RelativeLayout.LayoutParams) favPlaces.getLayoutParams();
        // Anchored to the recentview divider, so recentview is made visible further down to keep
        // that anchor in place.
        paramsf1.addRule(RelativeLayout.BELOW, recentview.getId());
        favPlaces.setLayoutParams(paramsf1);

        // Recent places
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) recentview1.getLayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            params2.removeRule(RelativeLayout.ABOVE);
            params2.removeRule(RelativeLayout.BELOW);
        }
        recentview1.setLayoutParams(params2);
        RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) recentview1.getLayoutParams();
        params3.addRule(RelativeLayout.ABOVE, nearestPlaces.getId());
        recentview1.setLayoutParams(params3);

        //Nearest Places
        RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) nearestPlaces.getLayoutParams();
        // Clears any BELOW anchor from updateNearestList before pinning the header to the parent's
        // bottom; the two rules would conflict otherwise.
        params4.addRule(RelativeLayout.BELOW, 0);
        params4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        nearestPlaces.setLayoutParams(params4);

        recentListview.setVisibility(View.GONE);
        favListview.setVisibility(View.VISIBLE);
        nearbyListview.setVisibility(View.GONE);
        recentview1.setVisibility(View.VISIBLE);
        recentview.setVisibility(View.VISIBLE);

        view_bottom_fav.setVisibility(View.VISIBLE);
        nearby_botom_view.setVisibility(View.VISIBLE);
        view_below_nearby.setVisibility(View.GONE);
        view_fav_botom.setVisibility(View.GONE);

    }

    /**
     * Opens the nearby section by stacking every header from the top: favourites below recentview,
     * recentview1 below favourites, nearby below recentview1. The nearby list then fills the space
     * under the last header.
     */
    public void updateNearestList() {

        view_fav_botom.setVisibility(View.GONE);
        recentview.setVisibility(View.VISIBLE);
        recentview1.setVisibility(View.GONE);
        view_bottom_fav.setVisibility(View.GONE);
        nearby_botom_view.setVisibility(View.VISIBLE);
        view_below_nearby.setVisibility(View.GONE);

        noData.setVisibility(View.GONE);
        recentListview.setVisibility(View.VISIBLE);

        recentPlaces.setTextColor(getResources().getColor(R.color.white));
        favPlaces.setTextColor(getResources().getColor(R.color.white));
        nearestPlaces.setTextColor(getResources().getColor(R.color.button_color));
        if (!AppController.getInstance().isArabic()){
            recentPlaces.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_arrow, 0);
            favPlaces.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_arrow, 0);
            nearestPlaces.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down_arrow, 0);
        }
        else {
            recentPlaces.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_left_arrow,0, 0, 0);
            favPlaces.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_left_arrow, 0, 0, 0);
            nearestPlaces.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_down_arrow, 0, 0, 0);
        }

        //  Fav places
        RelativeLayout.LayoutParams paramsf = (RelativeLayout.LayoutParams) favPlaces.getLayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            paramsf.removeRule(RelativeLayout.BELOW);
            paramsf.removeRule(RelativeLayout.ABOVE);
        }
        favPlaces.setLayoutParams(paramsf);
        RelativeLayout.LayoutParams paramsf1 = (RelativeLayout.LayoutParams) favPlaces.getLayoutParams();
        // R.id.recentview is the same id recentview.getId() returns, so this matches the anchor
        // used in updateFavouriteList.
        paramsf1.addRule(RelativeLayout.BELOW, R.id.recentview);
        favPlaces.setLayoutParams(paramsf1);

        // Recent places
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) recentview1.getLayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            params2.removeRule(RelativeLayout.ABOVE);
        }
        recentview1.setLayoutParams(params2);
        RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) recentview1.getLayoutParams();
        // Chained below the favourites header so the nearby header, anchored to recentview1 next,
        // follows the top-down stack.
        params3.addRule(RelativeLayout.BELOW, favPlaces.getId());
        recentview1.setLayoutParams(params3);

        //Nearest Places
        RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) nearestPlaces.getLayoutParams();
        params4.addRule(RelativeLayout.BELOW, recentview1.getId());
        // Passing 0 clears ALIGN_PARENT_BOTTOM, which the other two sections set; otherwise the
        // header would stretch between its anchor and the bottom.
        params4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,0);
        nearestPlaces.setLayoutParams(params4);

        recentListview.setVisibility(View.GONE);
        favListview.setVisibility(View.GONE);
        nearbyListview.setVisibility(View.VISIBLE);

    }

    /**
     * Writes the address, coordinates, airport flag and current search type onto the activity's
     * own launching intent, so any extras it arrived with travel back too. It then marks the
     * result RESULT_OK and calls onBackPressed to close the screen with that result.
     */
    public void sendLocationDetails(String address, LatLng loaction,boolean isAirport) {

        Log.i("PlacePick Location-- ", address);
        Log.i("PlacePick Latitude-- ", String.valueOf(loaction));
        Log.i("PlacePick Place type-- ", String.valueOf(presenter.getSearchType()));
        Intent intent = getActivity().getIntent();
        intent.putExtra("address", address);
        intent.putExtra("latlng", loaction);
        intent.putExtra("isAirport",isAirport);
        intent.putExtra("searchtype",presenter.getSearchType());
        // The result has to be set before onBackPressed, because a finishing activity delivers
        // whatever result is set at that moment.
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().onBackPressed();
    }

}
