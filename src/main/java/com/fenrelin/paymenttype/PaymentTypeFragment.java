/*
 * Shows the fare breakdown of a finished trip, lets the passenger pick a payment gateway and
 * submits the fare through the presenter. If the answer carries a payment URL, the gateway page
 * opens in an in-screen WebView. onResume calls presenter.start, which renders
 * CompleteTripResponse and begins status polling. The Done button leads through callTripUpdate to
 * tripFareUpdateResponse, and a status poll that reaches 5 ends in moveRating. The gateway choice
 * lives in strPaymentMode and isKnet, and callTripUpdate reads every fare field from fareDetails,
 * so both must be set before Done can submit.
 */
package com.fenrelin.paymenttype;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.fenrelin.AppController;
import com.fenrelin.R;
import com.fenrelin.networkerror.NetWorkErrorActivity;
import com.fenrelin.paymenttype.model.data.FareUpdateResponse;
import com.fenrelin.rating.RatingActivity;
import com.fenrelin.tripinprogress.model.data.TripStatusResponse;
import com.fenrelin.utils.Constants;
import com.fenrelin.utils.ViewUtils;
import com.fenrelin.utils.sessionManager.SessionManager;
import com.fenrelin.widgets.CompactDialog;
import com.fenrelin.widgets.FontTextView;

import java.util.ArrayList;

/**
 * Acts as the passive view of PaymentTypeContract: it draws whatever the presenter hands it and
 * sends user actions back through presenter calls.
 */
public class PaymentTypeFragment extends Fragment implements PaymentTypeContract.View, View.OnClickListener {


    public static PaymentTypeFragment newInstance() {
        return new PaymentTypeFragment();
    }

    /**
     * Set through setPresenter, which PaymentTypePresenter's constructor calls on this view.
     * onResume only skips start while it is null, but onDestroy and callTripUpdate use it without
     * a check.
     */
    private PaymentTypeContract.Presenter presenter;
    private FontTextView totalAmt,walletAmt,txtRemaingFare,txtTotFare, totalFare,currencyTxt,tripDuration,tripFare, waitingTime,
            waitingCost, paymentMode, donePayment, previousPendingAmount, promoDiscount;


    private LinearLayout ll_tripfare, ll_walletfare, ll_payment, ll_knet;
    private ImageView iv_back;

    private RecyclerView paymentRecycler;
    private PaymentAdapter adapter;
    private Dialog progressDialog;

    /**
     * Holds the trip_pay_details of the last rendered response. callTripUpdate dereferences it
     * directly, so Done and the 503 retry rely on CompleteTripResponse having run at least once.
     */
    private TripStatusResponse.Detail fareDetails;

    private WebView webview;
    /**
     * Together with strPaymentMode this records the selection. The empty string means nothing is
     * picked, and tv_done checks only strPaymentMode.
     */
    private Boolean isKnet = false;
    private String strPaymentMode = "";
    /**
     * Bound to the main looper, so work posted here runs on the UI thread whatever thread posts
     * it.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    SessionManager sessionManager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_farecalculation, container, false);
    }

    @Override
    public void setPresenter(PaymentTypeContract.Presenter p) {
        presenter = p;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Keeps this instance, with its selection and fareDetails, when the activity is recreated
        // instead of building a fresh fragment.
        setRetainInstance(true);
        totalAmt = view.findViewById(R.id.tv_totalFare);
        walletAmt = view.findViewById(R.id.tv_walletFare);
        txtRemaingFare = view.findViewById(R.id.txtRemaingFare);
        txtTotFare = view.findViewById(R.id.txtTotFare);
        totalFare = view.findViewById(R.id.tv_Amount);
        currencyTxt = view.findViewById(R.id.tv_currency);
        tripDuration = view.findViewById(R.id.tv_tripDuration);
        tripFare = view.findViewById(R.id.tv_tripFare);
        waitingTime = view.findViewById(R.id.tv_waitingTime);
        waitingCost = view.findViewById(R.id.tv_waitingTimeCost);
        paymentMode = view.findViewById(R.id.tv_payMode);

        paymentRecycler = view.findViewById(R.id.rv_payment);
        ll_tripfare = view.findViewById(R.id.ll_tripfare);
        ll_walletfare = view.findViewById(R.id.ll_walletfare);
        ll_knet = view.findViewById(R.id.ll_knet);
        ll_payment = view.findViewById(R.id.ll_payment);
        donePayment = view.findViewById(R.id.tv_done);
        webview = view.findViewById(R.id.webview);
        iv_back = view.findViewById(R.id.iv_back);
        previousPendingAmount = view.findViewById(R.id.tv_pendingAmt);
        promoDiscount = view.findViewById(R.id.tv_discountAmt);

        paymentRecycler.setHasFixedSize(true);
        paymentRecycler.stopScroll();
        // Lays the gateways out in one horizontal row, matching the per-gateway cells built by
        // PaymentAdapter.
        paymentRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        setOnclickListerner();
    }

    public void setOnclickListerner() {
        donePayment.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // moveRating writes through sessionManager, so it relies on this having run first.
        sessionManager = new SessionManager(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // When offline, the network error screen opens and start is not called. Neither rendering
        // nor polling happens until a later resume finds the device online.
        if (AppController.isOnline(getActivity())) {
            if (presenter != null) {
                presenter.start();
            }
        } else {
            NetWorkErrorActivity.startActivity(getActivity());
        }

    }


    /**
     * Only the exact string "0" counts as no wallet use. A value such as "0.00" takes the second
     * branch and shows the wallet and remaining-fare rows.
     */
    @SuppressLint("StringFormatInvalid")
    @Override
    public void CompleteTripResponse(String tripId, TripStatusResponse response, String currency) {
        //trip Fare
        if (response.trip_pay_details.getWallet_amount_used().equals("0")) {
            // No wallet share: the trip-fare and wallet rows are hidden and the plain total label
            // is shown with the payment_two text.
            ll_tripfare.setVisibility(View.GONE);
            ll_walletfare.setVisibility(View.GONE);
            txtRemaingFare.setVisibility(View.GONE);
            txtTotFare.setVisibility(View.VISIBLE);
            paymentMode.setText(getString(R.string.payment_two));
        } else {
            // Wallet was used: the split between trip fare and wallet is shown, labelled as the
            // remaining fare, with the payment_one text.
            ll_tripfare.setVisibility(View.VISIBLE);
            ll_walletfare.setVisibility(View.VISIBLE);
            txtRemaingFare.setVisibility(View.VISIBLE);
            txtTotFare.setVisibility(View.GONE);
            paymentMode.setText(getString(R.string.payment_one));
        }
        // The total and the trip-fare rows both show trip_fare. total_fare goes into tv_Amount as
        // the raw string, beside the session currency in tv_currency.
        totalAmt.setText(String.format(getString(R.string.currency),response.trip_pay_details.getTrip_fare()));
        //wallet
        walletAmt.setText(String.format(getString(R.string.currency),response.trip_pay_details.getWallet_amount_used()));
        //totalFare
        currencyTxt.setText(currency);
        totalFare.setText(response.trip_pay_details.getTotal_fare());
        //min travelled
        tripDuration.setText(String.format(getString(R.string.minsss),response.trip_pay_details.getMinutes_traveled()));
        //trip fare
        tripFare.setText(String.format(getString(R.string.currency),response.trip_pay_details.getTrip_fare()));

        // Only the order changes with the language. A waiting time of 5 gives the label followed
        // by "(5)", or "(5)" followed by the label in Arabic.
        if (!AppController.getInstance().isArabic()) {
            waitingTime.setText(getString(R.string.waiting_time_cose) + "(" + response.trip_pay_details.getWaiting_time() + ")");
        } else {
            waitingTime.setText("(" + response.trip_pay_details.getWaiting_time() + ")" + getString(R.string.waiting_time_cose));
        }


        // An empty or "0" pending amount is shown as the currency format of "0", so the row never
        // shows a blank value. The waiting cost and discount rows below follow the same rule.
        if(!TextUtils.isEmpty(response.trip_pay_details.getPassenger_pending_amt()) && !response.trip_pay_details.getPassenger_pending_amt().equals("0") ){
            previousPendingAmount.setText(String.format(getString(R.string.currency),response.trip_pay_details.getPassenger_pending_amt()));
        }else{
            previousPendingAmount.setText(String.format(getString(R.string.currency),"0"));
        }


        if(!TextUtils.isEmpty(response.trip_pay_details.getWaiting_cost()) && !response.trip_pay_details.getWaiting_cost().equals("0") ){
            waitingCost.setText(String.format(getString(R.string.currency),response.trip_pay_details.getWaiting_cost()));
        }else{
            waitingCost.setText(String.format(getString(R.string.currency),"0"));
        }

        if(!TextUtils.isEmpty(response.trip_pay_details.getPassenger_discount()) && !response.trip_pay_details.getPassenger_discount().equals("0") ){
            promoDiscount.setText(String.format(getString(R.string.currency),response.trip_pay_details.getPassenger_discount()));
        }else{
            promoDiscount.setText(String.format(getString(R.string.currency),"0"));
        }



        // The adapter is rebuilt on every response, which redraws every row, the selected one with
        // its active icon. The selection lives in strPaymentMode and isKnet on the fragment, so
        // rebuilding the adapter does not clear it.
        adapter = new PaymentAdapter(getActivity(), response.trip_pay_details.gateway_details);
        paymentRecycler.setAdapter(adapter);

        // Stored last, so any later Done tap or retry submits the figures of this exact response.
        fareDetails = response.trip_pay_details;
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void tripFareUpdateResponse(FareUpdateResponse response) {
        // A non-empty payment URL switches to the gateway panel. The WebView is shown and the
        // gateway list and Done are hidden until back, cancel or the SSL dialog brings them back.
        if (response.getPayment_url() != null & !TextUtils.isEmpty(response.getPayment_url())) {
            ll_knet.setVisibility(View.VISIBLE);
            ll_payment.setVisibility(View.GONE);
            donePayment.setVisibility(View.GONE);
            // MyBrowser keeps every link inside this WebView and watches the finished URLs for the
            // gateway's result pages.
            webview.setWebViewClient(new MyBrowser());
            webview.getSettings().setJavaScriptEnabled(true);
            webview.loadUrl(response.getPayment_url() + "");
        } else {
            // Without a URL the list stays in view and the server's message is shown as a toast.
            ll_knet.setVisibility(View.GONE);
            ll_payment.setVisibility(View.VISIBLE);
            donePayment.setVisibility(View.VISIBLE);

            showMesage(Constants.TOAST_MESSAGE, response.getMessage());
        }
    }

    @Override
    public void showMesage(int MessageCode, String message) {
        // An answer that arrives after a rotation has replaced this instance has nowhere to show.
        if (!isAdded()) return;
        // Any code the switch does not name falls through to a toast carrying the given message.
        // The other named codes show a dialog with an OK button instead.
        boolean showToast = true;
        String neutralBtnTxt = getString(R.string.ok), title = getString(R.string.info);
        CompactDialog.DialogListener dialogListener = null;
        switch (MessageCode) {
            case Constants.DIALOG_MESSAGE:
                showToast = false;
                break;
            // Code 400 is what the presenter sends on connectionFailure. Its empty message is
            // replaced with the server error text.
            case 400:
                showToast = false;
                message = getString(R.string.err_server);
                break;
            // Code 503 is what the presenter sends on responseFailure. Its Retry button dismisses
            // the dialog and resubmits with the current selection and fareDetails.
            case 503:
                neutralBtnTxt= getString(R.string.retry);
                showToast = false;
                message = getString(R.string.err_network);
                dialogListener = new CompactDialog.DialogListener() {
                    @Override
                    public void onClick(DialogFragment fragment) {
                        fragment.dismiss();
                        callTripUpdate();
                    }
                };
                break;
        }

        if (showToast) ViewUtils.showToast(getActivity(), message);
        else {
            ViewUtils.showMaterialAlertDialog(getActivity(), title, message, neutralBtnTxt,
                    null, dialogListener, null, true);

        }

    }

    @Override
    public void onDestroy() {
        // A rotation replaces this retained instance with a new one that polls on its own, so this
        // one's polling ends here.
        presenter.removeHandler();
        super.onDestroy();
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
        if (show) {
            // The dialog is created once per activity and reused for every later show and dismiss.
            if (progressDialog == null) {
                // Built against getContext, the activity attached at that time. onDetach clears
                // it, so the next show after a rotation builds a new one.
                progressDialog = ViewUtils.getDialog(getContext());
            }
            progressDialog.show();
        } else {
            if (progressDialog != null) progressDialog.dismiss();
        }
    }

    @Override
    public void moveRating(String strRatingRes, String strtripId) {
        // The receipt JSON and trip id are written to the session before leaving, next to the
        // copies passed to RatingActivity.
        sessionManager.setSessionValue("receipt_details", strRatingRes);
        sessionManager.setSessionValue("trip_id", strtripId);

        // RingtoneManager.getRingtone can return null. The catch keeps a missing ringtone from
        // stopping the move to the rating screen.
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        try {
            RingtoneManager.getRingtone(getActivity(), notification).play();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Runs on the main looper. It opens RatingActivity, finishes this activity and stops the
        // presenter's polling so no further status request is queued.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                RatingActivity.startActivity(getActivity(), strRatingRes, strtripId);
                getActivity().finish();
                presenter.removeHandler();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_done:
                // Tapping Done with no gateway chosen only shows the validation message. Nothing
                // is sent to the server.
                if (strPaymentMode.equals("")) {
                    showMesage(Constants.Fare_Validation, getString(R.string.payment_validation));
                } else {
                    callTripUpdate();
                }
                break;
            // The back icon only closes the gateway panel and returns to the list. The activity
            // stays open and the selection is kept.
            case R.id.iv_back:
                ll_knet.setVisibility(View.GONE);
                ll_payment.setVisibility(View.VISIBLE);
                donePayment.setVisibility(View.VISIBLE);
                break;
        }

    }


    /*-------------------------  Trip Update Calling--------------------------*/

    public void callTripUpdate() {
        // An empty distance is sent as "0". The empty strings fill card, expiry, remarks, tips and
        // actual-distance parameters that this screen never collects. The order must match the
        // presenter's parameter list.
        String distance = !TextUtils.isEmpty(fareDetails.getDistance())?fareDetails.getDistance():"0";
        presenter.tripFareUpdate(fareDetails.getTrip_fare(), fareDetails.getEveningfare(), fareDetails.getCorporate_discount(), "", fareDetails.getEveningfare_applicable(),
                fareDetails.getWaiting_cost(), strPaymentMode, fareDetails.getTotal_fare(),
                fareDetails.getMinutes_traveled(), "", fareDetails.getPassenger_discount(),
                fareDetails.getSubtotal_fare(), "", distance, fareDetails.getTax_amount(), "",fareDetails.getMinutes_fare(),
                fareDetails.getNightfare(),"",fareDetails.getWaiting_time(),fareDetails.getNightfare_applicable(),
                "","");
    }


    /**
     * One row per gateway from trip_pay_details.gateway_details. A row shows its active icon while
     * it is the selected gateway and its normal icon otherwise.
     */
    class PaymentAdapter extends RecyclerView.Adapter<PaymentViewHolder> {

        private Context context;
        private ArrayList<TripStatusResponse.Detail.GatewayArray> paymentArray;

        PaymentAdapter(Context context, ArrayList<TripStatusResponse.Detail.GatewayArray> paymentArray) {
            this.context = context;
            this.paymentArray = paymentArray;
        }

        @Override
        public int getItemCount() {
            // Each gateway in gateway_details gets one cell, so an empty list shows no cells.
            return paymentArray.size();
        }

        @Override
        public PaymentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.payment_adapter, parent, false);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            view.setLayoutParams(layoutParams);

            return new PaymentViewHolder(view);
        }

        @Override
        public void onBindViewHolder(PaymentViewHolder holder, final int position) {

            final TripStatusResponse.Detail.GatewayArray detail = paymentArray.get(position);

            holder.tv_payment.setText(detail.getPay_mod_name());
            // The icon follows strPaymentMode rather than the row's position. A rebuilt adapter or
            // a recycled cell therefore still draws the selected gateway as active.
            Glide.with(getActivity()).load(detail.get_id().equals(strPaymentMode) ? detail.getImage_active() : detail.getImage_normal()).into(holder.iv_payment);

            // Tapping the selected gateway clears the selection; tapping another one selects it
            // instead, and the rows are redrawn so only it shows its active icon.
            holder.ll_payment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Deselecting reloads only this cell's icon. Selecting redraws every row
                    // through notifyDataSetChanged, so a previously chosen gateway goes back to
                    // its normal icon.
                    if (isKnet && strPaymentMode.equals(detail.get_id())) {
                        isKnet = false;
                        strPaymentMode = "";
                        Glide.with(getActivity()).load(detail.getImage_normal()).into(holder.iv_payment);
                    } else {
                        strPaymentMode = detail.get_id();
                        isKnet = true;
                        Glide.with(getActivity()).load(detail.getImage_active()).into(holder.iv_payment);
                        notifyDataSetChanged();
                    }
                }
            });

        }
    }

    /**
     * Caches the name, tap area and icon of one gateway cell so binding does not search the view
     * tree again.
     */
    class PaymentViewHolder extends RecyclerView.ViewHolder {

        FontTextView tv_payment;
        LinearLayout ll_payment;
        ImageView iv_payment;

        PaymentViewHolder(View itemView) {
            super(itemView);

            tv_payment = itemView.findViewById(R.id.tv_payment);
            ll_payment = itemView.findViewById(R.id.ll_payment);
            iv_payment = itemView.findViewById(R.id.iv_payment);

        }
    }


    /**
     * Drives the embedded gateway page and maps its result pages back onto the fragment's panels.
     */
    private class MyBrowser extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Every navigation is loaded in the same WebView, so the gateway flow never leaves the
            // app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError e) {
            // The load is cancelled at once. The dialog's cancel button only restores the gateway
            // list and Done.
            handler.cancel();
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            dialog.setMessage(R.string.notification_error_ssl_string);
            dialog.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ll_knet.setVisibility(View.GONE);
                    ll_payment.setVisibility(View.VISIBLE);
                    donePayment.setVisibility(View.VISIBLE);
                }
            });
            dialog.create().show();
        }

        @Override
        public void onLoadResource(WebView view, String url) {

            Log.e("Url OnLoad  ", "" + url);
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.e("Url Start  ", "" + url);
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.e("Url Finish  ", "" + url);
            // Results are recognised by URL substrings. A success page changes nothing here,
            // because the screen moves on only when the presenter's status poll reports 5 and
            // calls moveRating.
            if (!url.contains("tap_success.html")) {
                if (url.contains("tap_error.html")) {
                    // On an error page a failure toast is shown and the gateway page stays open.
                    showMesage(Constants.TOAST_MESSAGE, getString(R.string.info_payment_failed));
                } else if (url.contains("tap_cancel.html")) {
                    // A cancel page closes the gateway panel and brings back the list and Done, as
                    // the back icon does.
                    ll_knet.setVisibility(View.GONE);
                    ll_payment.setVisibility(View.VISIBLE);
                    donePayment.setVisibility(View.VISIBLE);
                }
            }
            super.onPageFinished(view, url);
        }
    }

}
