/*
 * Shows the details of one finished trip: times, places, driver, vehicle, fare breakdown, payment
 * split and driver rating. Once the views are bound, the fragment asks its presenter to load the
 * trip id the presenter holds. The presenter calls back into tripDetailResponse, showMesage and
 * showDismissProgress. The fragment only fills views from the response and routes error codes to a
 * toast or dialog; it never fetches data itself. It is retained across configuration changes, so
 * the progress dialog is released in onDetach and rebuilt on the next show.
 */
package com.fenrelin.tripdetails;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.fenrelin.AppController;
import com.fenrelin.R;
import com.fenrelin.tripdetails.model.data.TripDetailResponse;
import com.fenrelin.utils.Constants;
import com.fenrelin.utils.GlideCropCircleTransformation;
import com.fenrelin.utils.ViewUtils;
import com.fenrelin.utils.sessionManager.SessionManager;
import com.fenrelin.widgets.CompactDialog;
import com.fenrelin.widgets.FontTextView;

public class TripDetailsFrag extends Fragment implements TripDetailsContract.View ,View.OnClickListener {
    /**
     * Bound in onViewCreated; every method that touches them relies on that having run first.
     */
    private FontTextView tripDateTime,taxiNo,driverName,tripDuration,pickupTime,dropTime,pickupLocation,dropLocation,rideFare,
            waitingTime,waitingFare,tripBill,cashTxt,knetTxt,cardTxt,walletTxt,tripFare,taxiModel;
    /**
     * Injected by the presenter's constructor through setPresenter, and needed before
     * onActivityCreated calls loadTripDetails.
     */
    private TripDetailsContract.Presenter presenter;
    private ImageView backImg,mapImage,imgDriverImage,driverRating;

    private LinearLayout cashLayout,knetLayout,cardLayout,walletLayout;
    /**
     * Created lazily by showDismissProgress and cleared in onDetach, so it is null before the
     * first show and after each detach.
     */
    private Dialog progressDialog;
    /**
     * Taken from the app controller in onViewCreated; read only for the stored "Currency" string
     * that prefixes every amount.
     */
    SessionManager sessionManager;
    public static TripDetailsFrag newInstance() {
        return new TripDetailsFrag();
    }

    /**
     * Holds the last response's rating; only 0 to 5 map to an image.
     */
    private int intDriverRating;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_tripdetails, container, false);
    }

    @Override
    public void setPresenter(TripDetailsContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Keeps this instance (and its presenter and fields) across rotation; the views are still
        // re-bound because onViewCreated runs again for the new layout.
        setRetainInstance(true);
        backImg = view.findViewById(R.id.iv_back);
        tripDateTime = view.findViewById(R.id.tv_datetime);
        taxiNo = view.findViewById(R.id.tv_taxino);
        mapImage = view.findViewById(R.id.iv_tripImg);
        imgDriverImage = view.findViewById(R.id.iv_Driverimg);
        driverName = view.findViewById(R.id.tv_Drivername);
        tripFare = view.findViewById(R.id.tv_Amt);
        tripDuration = view.findViewById(R.id.tv_Duration);
        pickupTime = view.findViewById(R.id.tv_pickupTime);
        dropTime = view.findViewById(R.id.tv_DropTime);
        pickupLocation = view.findViewById(R.id.tv_pickup);
        dropLocation = view.findViewById(R.id.tv_drop);
        rideFare = view.findViewById(R.id.tv_ridefare);
        waitingTime = view.findViewById(R.id.tv_waitingTime);
        waitingFare = view.findViewById(R.id.tv_waitingCharge);
        tripBill = view.findViewById(R.id.tv_totalbill);
        cashTxt = view.findViewById(R.id.tv_cash);
        knetTxt = view.findViewById(R.id.tv_knet);
        cardTxt = view.findViewById(R.id.tv_card);
        walletTxt = view.findViewById(R.id.tv_wallet);
        cashLayout = view.findViewById(R.id.ll_cash);
        knetLayout = view.findViewById(R.id.ll_knet);
        walletLayout = view.findViewById(R.id.ll_wallet);
        cardLayout = view.findViewById(R.id.ll_card);
        driverRating = view.findViewById(R.id.ratingBar);
        taxiModel = view.findViewById(R.id.tv_taximodel);
        sessionManager = AppController.getInstance().getSessionManager();
        clickListeners();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so the views and session manager exist before the presenter
        // can call back with data.
        loadTripDetails();
    }

    @Override
    public void tripDetailResponse(TripDetailResponse response) {
        // Any exception, such as calling equals on a null field, stops the remaining updates and
        // is only printed, so views set before it keep their new values and later ones keep their
        // old ones.
        try{
            tripDateTime.setText(response.detail.getPickup_time());
            taxiModel.setText(response.detail.getTaxi_manufacturer());
            taxiNo.setText(response.detail.getTaxi_number());
            // The same no-map drawable is used while loading and on load failure.
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.placeholder(R.drawable.ic_no_map);
            requestOptions.error(R.drawable.ic_no_map);
            Glide.with(getActivity()).load(response.detail.getStatic_map()).apply(requestOptions).into(mapImage);
            // The driver photo is cropped to a circle and cross-faded in once loaded.
            RequestOptions options=new RequestOptions().transform(new GlideCropCircleTransformation(getActivity()));
            Glide.with(getActivity()).load(response.detail.getDriver_image()).transition(DrawableTransitionOptions.withCrossFade()).apply(options).into(imgDriverImage);
            driverName.setText(response.detail.getDriver_name());
            // Every amount is the stored currency string, a space, then the raw value; for example
            // "KWD" and "3.500" give "KWD 3.500".
            tripFare.setText(sessionManager.getStringKey("Currency")+" "+response.detail.getAmt());
            // The duration resource is used as a format pattern with the minutes value, then the
            // mins string is appended.
            tripDuration.setText(String.format(getString(R.string.duration),response.detail.getTrip_duration_mins())+getString(R.string.mins));
            pickupTime.setText(response.detail.getPickuptime());
            dropTime.setText(response.detail.getDroptime());
            pickupLocation.setText(response.detail.getCurrent_location());
            dropLocation.setText(response.detail.getDrop_location());
            rideFare.setText(sessionManager.getStringKey("Currency")+" "+response.detail.getMinutes_fare());
            waitingTime.setText(getResources().getString(R.string.waiting_chagre)+"("+response.detail.getWaiting_time()+")");
            waitingFare.setText(sessionManager.getStringKey("Currency")+" "+response.detail.getWaiting_cost());
            tripBill.setText(sessionManager.getStringKey("Currency")+" "+response.detail.getTrip_fare());
            // This is an exact string match, so "0" hides the wallet row but "0.00" shows it. Both
            // branches below set the wallet row again, so this result is always overridden.
            if (response.detail.getUsed_wallet_amount().equals("0")){
                walletLayout.setVisibility(View.GONE);
            }else {
                walletLayout.setVisibility(View.VISIBLE);
            }
            // For pay mode "6", all three other payment rows are hidden and only the wallet row
            // can appear.
            if(response.detail.getPay_mod_id().equals("6")){
                cashLayout.setVisibility(View.GONE);
                knetLayout.setVisibility(View.GONE);
                cardLayout.setVisibility(View.GONE);
                walletLayout.setVisibility(View.VISIBLE);
                if (response.detail.getUsed_wallet_amount().equals("0")){
                    walletLayout.setVisibility(View.GONE);
                }else {
                    walletLayout.setVisibility(View.VISIBLE);
                    walletTxt.setText(sessionManager.getStringKey("Currency")+" "+response.detail.getUsed_wallet_amount());
                }
            }else {
                // Only ids "1", "2" and "3" are handled; any other id leaves the cash, card and
                // knet rows as they were. Each handled id shows one row with the paid amount.
                if(response.detail.getPay_mod_id().equals("1")){
                    cashLayout.setVisibility(View.VISIBLE);
                    knetLayout.setVisibility(View.GONE);
                    cardLayout.setVisibility(View.GONE);
                    cashTxt.setText(sessionManager.getStringKey("Currency")+" "+response.detail.getPaid_amt());
                }else if(response.detail.getPay_mod_id().equals("2")){
                    cashLayout.setVisibility(View.GONE);
                    knetLayout.setVisibility(View.GONE);
                    cardLayout.setVisibility(View.VISIBLE);
                    cardTxt.setText(sessionManager.getStringKey("Currency")+" "+response.detail.getPaid_amt());
                }else if(response.detail.getPay_mod_id().equals("3")){
                    cashLayout.setVisibility(View.GONE);
                    knetLayout.setVisibility(View.VISIBLE);
                    cardLayout.setVisibility(View.GONE);
                    knetTxt.setText(sessionManager.getStringKey("Currency")+" "+response.detail.getPaid_amt());
                }
                // The wallet row is shown alongside the chosen payment row whenever a wallet
                // amount other than "0" was used.
                if (response.detail.getUsed_wallet_amount().equals("0")){
                    walletLayout.setVisibility(View.GONE);
                }else {
                    walletLayout.setVisibility(View.VISIBLE);
                    walletTxt.setText(sessionManager.getStringKey("Currency")+" "+response.detail.getUsed_wallet_amount());
                }
            }
            intDriverRating = response.detail.getRating();

            // Picks one image per whole-star count; a rating outside 0 to 5 leaves the previous
            // image in place.
            if(intDriverRating==0){
                driverRating.setImageResource(R.drawable.ic_rate);
            }
            else if(intDriverRating==1){
                driverRating.setImageResource(R.drawable.ic_rate_one);
            }else if(intDriverRating==2){
                driverRating.setImageResource(R.drawable.ic_rate_two);
            }
            else if(intDriverRating==3){
                driverRating.setImageResource(R.drawable.ic_rate_three);
            }else if(intDriverRating==4){
                driverRating.setImageResource(R.drawable.ic_rate_four);
            }
            else if(intDriverRating==5){
                driverRating.setImageResource(R.drawable.ic_rate_five);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Always asks for the trip id the presenter was built with, so a retry reloads the same trip.
     */
    private void loadTripDetails() {
        presenter.tripDetails(presenter.tripId());
    }

    private void clickListeners(){
        backImg.setOnClickListener(this);
    }

    @Override
    public void showMesage(int code, String message) {
        // An answer that arrives after the user has left the screen has nowhere to show.
        if (!isAdded()) return;
        boolean isShowToast = false;
        String strMessage = message;
        String btnRetry = getString(R.string.ok);
        String title = getString(R.string.info);
        CompactDialog.DialogListener listener = null;
        switch (code) {
            // Keeps the caller's message and shows it in a dialog.
            case Constants.DIALOG_MESSAGE:
                // Shown as a dialog with the given message
                break;
            // Replaces the message with a network error and turns the button into Retry, which
            // dismisses the dialog and reloads the same trip.
            case 503:
                btnRetry = getString(R.string.retry);
                strMessage = getString(R.string.err_network);
                listener = new CompactDialog.DialogListener() {
                    @Override
                    public void onClick(DialogFragment dialogFragment) {
                        dialogFragment.dismiss();
                        // Initiate api call again
                        loadTripDetails();
                    }
                };
                break;
            // The caller's message is replaced with a generic server error.
            case 400:
                strMessage = getString(R.string.err_server);
                break;

            // Any code not listed above shows the message as a toast instead of a dialog.
            default:
                isShowToast = true;
                break;
        }
        if (isShowToast)
            ViewUtils.showToast(getActivity(), strMessage);
        else {
            // The title is always the info string; a null listener means the button only closes
            // the dialog.
            ViewUtils.showMaterialAlertDialog(getActivity(), title, strMessage, btnRetry, null,
                    listener, null, true);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The retained instance outlives its activity on a rotation. Its dialog belongs to the
        // activity it leaves, so it is closed here and the next show makes one for the new one.
        if (progressDialog != null) progressDialog.dismiss();
        progressDialog = null;
    }

    @Override
    public void showDismissProgress(boolean show) {
        if(show) {
            // The progress dialog is created once per activity and reused. Dismissing it before it
            // was ever shown is a no-op.
            if (progressDialog == null)
                progressDialog = ViewUtils.getDialog(getContext());
            // Calling show on an already showing dialog leaves it showing, so repeated true calls
            // do not stack dialogs.
            progressDialog.show();
        }else {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The back icon is the only view given this listener; it behaves like the system back
        // button.
        switch (v.getId()) {
            case R.id.iv_back:
                getActivity().onBackPressed();
                break;
        }
    }
}
