/*
 * Renders the wallet screen and runs its top-up flow. Once setPresenter has run, every resume asks
 * the presenter to load data when online; showDisplay then fills in the balance, the preset amount
 * chips and an optional history bottom sheet. Tapping OK validates the typed amount and calls
 * addMoney, whose result opens a payment page in an embedded WebView. MyBrowser watches the
 * finished URLs to close that page, report the outcome and reload on success. The instance is
 * retained across configuration changes, and its progress dialog is rebuilt for each activity.
 */
package com.fenrelin.wallet;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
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
import android.widget.LinearLayout;

import com.fenrelin.AppController;
import com.fenrelin.R;
import com.fenrelin.networkerror.NetWorkErrorActivity;
import com.fenrelin.utils.Constants;
import com.fenrelin.utils.Logger;
import com.fenrelin.utils.ViewUtils;
import com.fenrelin.wallet.model.data.WalletResponse;
import com.fenrelin.widgets.CompactDialog;
import com.fenrelin.widgets.FontEditText;
import com.fenrelin.widgets.FontTextView;
import com.transitionseverywhere.Rotate;
import com.transitionseverywhere.TransitionManager;

import java.math.BigInteger;
import java.util.ArrayList;

public class WalletFragment extends Fragment implements WalletContract.View, View.OnClickListener {
    /**
     * Assigned by the WalletPresenter constructor through setPresenter; onResume and the OK button
     * call it without a null check, so it must be set before the fragment resumes.
     */
    private WalletContract.Presenter presenter;
    private FontEditText amountEdt;
    private RecyclerView amountRv, historyRv;
    private FontTextView rateTv, lastRechargeDateTv;

    //Bottom Sheet Layout
    private LinearLayout bottomSheetLay, paymentWebLay;
    private AppCompatImageView arrowIv;
    /**
     * Created only when showDisplay finds history entries; the sheet's click handler toggles it
     * between expanded and collapsed.
     */
    private BottomSheetBehavior sheetBehavior;

    //WebView
    private WebView webview;

    //Progress dialog
    private Dialog progressDialog;

    public static WalletFragment newInstance() {
        return new WalletFragment();
    }

    @Override
    public void setPresenter(WalletContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_wallet, container, false);
    }

    /**
     * Binds the views and click targets once for each created view; the data arrives later through
     * showDisplay.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        amountEdt = view.findViewById(R.id.edt_amt);
        amountRv = view.findViewById(R.id.rv_amount);
        rateTv = view.findViewById(R.id.tv_rate);
        lastRechargeDateTv = view.findViewById(R.id.tv_last_date);
        historyRv = view.findViewById(R.id.rv_his);
        bottomSheetLay = view.findViewById(R.id.lay_ln_bottom_sheet);
        arrowIv = view.findViewById(R.id.iv_arrow);
        webview = view.findViewById(R.id.webview);
        paymentWebLay = view.findViewById(R.id.ll_knet);

        bottomSheetLay.setOnClickListener(this);
        view.findViewById(R.id.iv_back).setOnClickListener(this);
        view.findViewById(R.id.cv_ok).setOnClickListener(this);

        amountRv.setHasFixedSize(true);
        // The third argument reverses the layout in Arabic, so the preset amounts run from right
        // to left.
        amountRv.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, AppController.getInstance().isArabic()));

        historyRv.setHasFixedSize(true);
        historyRv.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setRetainInstance keeps this object, with its presenter and dialog fields, through
        // configuration changes instead of recreating it.
        setRetainInstance(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads, including a return from another screen; when offline, the
        // network-error screen opens instead and no request is made.
        if (AppController.isOnline(getActivity())) {
            presenter.start();
        } else {
            NetWorkErrorActivity.startActivity(getActivity());
        }
    }

    @Override
    @SuppressLint({"StringFormatInvalid", "StringFormatMatches"})
    public void showDisplay(WalletResponse response) {
        // Callbacks can arrive after the fragment is detached, when getString would throw, so they
        // are dropped.
        if (!isAdded()) return;
        // R.string.currency is a format string; the balance is turned into text first and then
        // substituted into it.
        rateTv.setText(String.format(getString(R.string.currency), String.valueOf(response.getWalletAmount())));
        lastRechargeDateTv.setText(String.format(getString(R.string.last_recharged), response.getLastWalletUpdate()));

        // Each call builds new adapters, so a reload replaces the chips and the history rather
        // than appending to them.
        amountRv.setAdapter(new AmountAdapter(getActivity(), response.getWalletAmountList()));
        // Only a non-empty history shows the sheet; a null or empty list hides it.
        if (response.getDetail() != null && response.getDetail().size() > 0) {
            bottomSheetLay.setVisibility(View.VISIBLE);
            historyRv.setAdapter(new WalletHisAdapter(getActivity(), response.getDetail()));
            sheetBehavior = BottomSheetBehavior.from(bottomSheetLay);
            sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    // Only the collapsed and expanded states move the arrow, each with a rotate
                    // transition: collapsed sets it to 0 degrees, or to 180 in Arabic, and
                    // expanded turns it to 270.
                    switch (newState) {
                        case BottomSheetBehavior.STATE_DRAGGING:
                            break;
                        case BottomSheetBehavior.STATE_COLLAPSED:
                            TransitionManager.beginDelayedTransition(bottomSheetLay, new Rotate());
                            if (!AppController.getInstance().isArabic())
                                arrowIv.setRotation(0);
                            else arrowIv.setRotation(180);
                            break;
                        case BottomSheetBehavior.STATE_EXPANDED:
                            TransitionManager.beginDelayedTransition(bottomSheetLay, new Rotate());
                            arrowIv.setRotation(270);
                            break;
                        case BottomSheetBehavior.STATE_SETTLING:
                            break;
                        case BottomSheetBehavior.STATE_HIDDEN:
                            break;
                    }
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                }
            });
        } else bottomSheetLay.setVisibility(View.GONE);
    }

    @Override
    public void showPaymentWebview(String url) {
        // MyBrowser is installed before loadUrl, so the first page and its redirects already pass
        // through it; JavaScript is enabled for the payment page.
        paymentWebLay.setVisibility(View.VISIBLE);
        webview.setWebViewClient(new MyBrowser());
        webview.getSettings().setJavaScriptEnabled(true);
        webview.loadUrl(url);
    }

    @Override
    public void showProgress(boolean active) {
        // The first show creates the dialog; a hide before any show does nothing because the field
        // is still null.
        if (active) {
            if (progressDialog == null)
                progressDialog = ViewUtils.getDialog(getContext());
            progressDialog.show();
        } else {
            if (progressDialog != null)
                progressDialog.dismiss();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The retained fragment outlives its activity; the dialog made on that activity goes with
        // it, and the next show makes one on the new activity.
        if (progressDialog != null) progressDialog.dismiss();
        progressDialog = null;
    }

    @Override
    public void showMessage(int responseType, String message) {
        if (!isAdded()) return;
        String buttonLeft = getString(R.string.ok), textTitle = getString(R.string.info), body = message;
        CompactDialog.DialogListener listener = null;
        boolean noDialog = false;
        // Picks the title, body and button for each code; the defaults above already hold the info
        // title and OK, so case 400 only swaps the body.
        switch (responseType) {
            case Constants.DIALOG_MESSAGE:
                textTitle = getString(R.string.info);
                body = message;
                buttonLeft = getString(R.string.ok);
                break;
            // Code 503 ignores the message it is passed and shows the network-error text, with a
            // listener that only dismisses the dialog.
            case 503:
                buttonLeft = getString(R.string.ok);
                body = getString(R.string.err_network);
                listener = new CompactDialog.DialogListener() {
                    @Override
                    public void onClick(DialogFragment dialogFragment) {
                        dialogFragment.dismiss();
                    }
                };
                break;
            case 400:
                body = getString(R.string.err_server);
                break;
            // Any other code skips the dialog and shows the raw message as a toast.
            default:
                noDialog = true;
                break;
        }
        if (noDialog) {
            ViewUtils.showToast(getActivity(), body);
        } else {
            ViewUtils.showMaterialAlertDialog(getActivity(), textTitle, body, buttonLeft, null,
                    listener, null, true);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lay_ln_bottom_sheet:
                // Any state other than expanded, such as collapsed or settling, expands the sheet;
                // only the expanded state collapses it.
                if (sheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED)
                    sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                else
                    sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

                break;
            case R.id.iv_back:
                // The back arrow hands over to the activity's own back handling.
                getActivity().onBackPressed();
                break;
            case R.id.cv_ok:
                String amount = amountEdt.getText().toString();
                // isDigitsOnly is true for an empty string, hence the separate isEmpty test;
                // signs, decimals and spaces fail it, so "-5" and "1.5" are rejected. The next
                // check parses the text with BigInteger, which cannot overflow on long input, and
                // rejects zero, so "000" fails while "007" passes and is sent to addMoney as
                // "007".
                if (TextUtils.isEmpty(amount) || !TextUtils.isDigitsOnly(amount)) showMessage(Constants.DIALOG_MESSAGE, getString(R.string.info_wallet));
                else if (new BigInteger(amount).signum() <= 0) showMessage(Constants.DIALOG_MESSAGE, getString(R.string.info_wallet));
                else presenter.addMoney(amount);
                break;
        }
    }

    //WebView to fetch the Payment success response
    private class MyBrowser extends WebViewClient {
        /**
         * Loads every link in this same WebView and returns true, so redirects stay here and
         * onPageFinished sees the result pages.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        /**
         * The superclass call cancels the load, so the page stops; the dialog only informs the
         * user, and its OK button just dismisses it.
         */
        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
            if (!isAdded()) return;
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.notification_error_ssl_string);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.show();
        }

        /**
         * This hook and the next one only log the URL before the default handling.
         */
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

        /**
         * Matches the finished URL by substring. The success page hides the payment layer, reports
         * success and reloads the wallet through presenter.start. The error and cancel pages hide
         * the layer and show the same failure text. Any other URL leaves the page showing.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            Logger.e("Url Finish  ", "" + url);
            if (url.contains("wallet_success.html")) {
                paymentWebLay.setVisibility(View.GONE);
                showMessage(Constants.DIALOG_MESSAGE, getString(R.string.info_payment_sucess));
                presenter.start();
            } else if (url.contains("wallet_error.html")) {
                paymentWebLay.setVisibility(View.GONE);
                showMessage(Constants.DIALOG_MESSAGE, getString(R.string.info_payment_failed));
            } else if (url.contains("wallet_cancel.html")) {
                paymentWebLay.setVisibility(View.GONE);
                showMessage(Constants.DIALOG_MESSAGE, getString(R.string.info_payment_failed));
            }
            super.onPageFinished(view, url);
        }
    }


    /**
     * Shows the preset top-up amounts as tappable chips; a tap copies the amount into the input
     * field.
     */
    class AmountAdapter extends RecyclerView.Adapter<AmountViewHolder> {
        private LayoutInflater inflater;
        private ArrayList<Integer> amount;
        /**
         * A fixed suffix for the chip labels, so 10 is shown as "10 KWD".
         */
        private static final String CURRENCY = "KWD";

        AmountAdapter(Context context, ArrayList<Integer> amount) {
            inflater = LayoutInflater.from(context);
            this.amount = amount;
        }

        @NonNull
        @Override
        public AmountViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = inflater.inflate(R.layout.view_amount, parent, false);
            return new AmountViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull AmountViewHolder holder, int position) {
            holder.amountTv.setText(String.valueOf(amount.get(position)) + " " + CURRENCY);
            // The tag keeps the bare Integer, so the listener gets 10 rather than having to parse
            // the label text.
            holder.amountTv.setTag(amount.get(position));
            holder.amountTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String amount = String.valueOf((Integer) view.getTag());
                    amountEdt.setText(amount);
                    // Puts the cursor after the copied digits, for example at position 2 for "10".
                    amountEdt.setSelection(amount.length());
                }
            });
        }

        @Override
        public int getItemCount() {
            return amount.size();
        }
    }

    class AmountViewHolder extends RecyclerView.ViewHolder {
        FontTextView amountTv;

        AmountViewHolder(View itemView) {
            super(itemView);
            amountTv = itemView.findViewById(R.id.tv_amount);
        }
    }


    /**
     * Lists the wallet history rows; the paid-status text is tinted by whether the entry is paid.
     */
    class WalletHisAdapter extends RecyclerView.Adapter<HistoryViewHolder> {
        private LayoutInflater inflater;
        private ArrayList<WalletResponse.WalletHistory> detail;
        private static final String CURRENCY = "KWD";
        /**
         * Index 0 holds the colour for paid entries and index 1 the colour for all others; both
         * are resolved once from the context.
         */
        int[] color = new int[2];

        WalletHisAdapter(Context context, ArrayList<WalletResponse.WalletHistory> detail) {
            inflater = LayoutInflater.from(context);
            this.detail = detail;
            color[0] = ContextCompat.getColor(context, R.color.text_f);
            color[1] = ContextCompat.getColor(context, R.color.text_g);
        }

        @NonNull
        @Override
        public HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = inflater.inflate(R.layout.view_wallet_his, parent, false);
            return new HistoryViewHolder(v);
        }

        @SuppressLint("StringFormatInvalid")
        @Override
        public void onBindViewHolder(@NonNull HistoryViewHolder holder, int position) {
            WalletResponse.WalletHistory history = detail.get(position);
            // The change amount is substituted into the same currency format string as the
            // balance.
            holder.amountTv.setText(String.format(getString(R.string.currency), history.getChange_amount()));
            holder.datTimTv.setText(history.getCreated_date());
            holder.nameTv.setText(history.getRecharge_type());
            holder.statusTv.setText(history.getPaid_status());
            // A getPaid() of exactly 1 picks color[0]; 0 or any other value picks color[1].
            holder.statusTv.setTextColor(history.getPaid() == 1 ? color[0] : color[1]);
        }

        @Override
        public int getItemCount() {
            return detail.size();
        }
    }

    class HistoryViewHolder extends RecyclerView.ViewHolder {
        FontTextView amountTv, statusTv, nameTv, datTimTv;

        HistoryViewHolder(View view) {
            super(view);
            datTimTv = view.findViewById(R.id.tv_datTime);
            nameTv = view.findViewById(R.id.tv_name);
            amountTv = view.findViewById(R.id.tv_amount);
            statusTv = view.findViewById(R.id.tv_status);
        }
    }
}
