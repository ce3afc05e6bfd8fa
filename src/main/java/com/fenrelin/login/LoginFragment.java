/*
 * Login screen view: it takes a country dial code and mobile number, checks them, and asks the
 * presenter to log in. A loading flag shows the progress bar, raises a touch-blocking overlay and
 * locks the input while a request is pending. The presenter reports back through showMesage, which
 * turns a status code into a dialog or toast, or through moveToNext, which opens the OTP screen
 * with the same dial code and number. On resume the presenter prefills the number and country.
 */
package com.fenrelin.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.hbb20.CountryCodePicker;
import com.fenrelin.AppController;
import com.fenrelin.R;
import com.fenrelin.networkerror.NetWorkErrorActivity;
import com.fenrelin.otp.OtpActivity;
import com.fenrelin.utils.Constants;
import com.fenrelin.utils.ViewUtils;
import com.fenrelin.widgets.CompactDialog;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class LoginFragment extends Fragment implements LoginContract.View, View.OnClickListener {

    private LoginContract.Presenter presenter;
    private EditText mobileNumber;
    private CountryCodePicker ccp;
    private MaterialProgressBar progressBar;
    private ImageView arrowIv;

    /**
     * Holds "+" plus the picker's code; the listener below updates it, and it is sent both to the
     * login call and to the OTP screen.
     */
    private String dialCode = "+965";
    /**
     * Set by loading; callApi checks it so a second tap cannot start another request while one is
     * pending.
     */
    private boolean isLoading = false;
    private FrameLayout touchPreventLay;

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_login, container, false);
    }

    @Override
    public void setPresenter(LoginContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Keeps this fragment instance, with its presenter and fields, across configuration
        // changes.
        setRetainInstance(true);
        ccp = view.findViewById(R.id.ccp);
        mobileNumber = view.findViewById(R.id.edt_mobile);
        progressBar = view.findViewById(R.id.mpb_bar);
        arrowIv = view.findViewById(R.id.iv_arrow);
        touchPreventLay = view.findViewById(R.id.lay_fr_hide);

        mobileNumber.requestFocus();
        view.findViewById(R.id.lay_fr_login).setOnClickListener(this);
        // The overlay gets a listener so taps on it while loading are consumed; onClick ignores
        // its id, so they do nothing.
        touchPreventLay.setOnClickListener(this);

        ccp.setContentColor(ContextCompat.getColor(getContext(), R.color.text_e));
        ccp.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {
                // For example, picking a country whose code is 44 sets dialCode to "+44".
                dialCode = "+" + ccp.getSelectedCountryCode();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null)
            presenter.start();
    }

    @Override
    public void showMesage(int code, String message) {
        // A reply may arrive after the fragment is detached; getString would then throw, so the
        // reply is dropped.
        if (!isAdded())
            return;
        loading(false);
        boolean isTost = false;
        String positiveButton = getString(R.string.ok);
        String title = getString(R.string.info);
        CompactDialog.DialogListener dialogListener = null;
        boolean cancel = true;
        // Code 503 gives a retry dialog whose button runs callApi again, and 400 gives a generic
        // server-error dialog. DIALOG_MESSAGE shows the given text and puts focus back on the
        // number. Any other code, such as -1 from the presenter, shows the message as a toast.
        switch (code) {
            case 503:
                positiveButton = getString(R.string.retry);
                message = getString(R.string.err_network);
                dialogListener = new CompactDialog.DialogListener() {
                    @Override
                    public void onClick(DialogFragment dialogFragment) {
                        dialogFragment.dismiss();
                        callApi();
                    }
                };
                break;
            case 400:
                message = getString(R.string.err_server);
                break;
            case Constants.DIALOG_MESSAGE:
                mobileNumber.requestFocus();
                break;
            default:
                isTost = true;
        }

        if (isTost)
            ViewUtils.showToast(getActivity(), message);
        else
            ViewUtils.showMaterialAlertDialog(getActivity(), title, message, positiveButton, null, dialogListener, null, cancel);
    }

    /**
     * Progress bar and arrow swap places, the overlay blocks touches, and the field loses or
     * regains focus, cursor and keyboard as a unit.
     */
    private void loading(boolean isLoding) {
        isLoading = isLoding;
        if (isLoading) {
            progressBar.setVisibility(View.VISIBLE);
            arrowIv.setVisibility(View.GONE);
            touchPreventLay.setVisibility(View.VISIBLE);
            mobileNumber.setEnabled(false);
            mobileNumber.setFocusable(false);
            mobileNumber.setCursorVisible(false);
            mobileNumber.setFocusableInTouchMode(false);
            ViewUtils.showHideKeyboard(mobileNumber, false);
        } else {
            progressBar.setVisibility(View.GONE);
            touchPreventLay.setVisibility(View.GONE);
            arrowIv.setVisibility(View.VISIBLE);

            mobileNumber.setEnabled(true);
            mobileNumber.setFocusable(true);
            mobileNumber.setFocusableInTouchMode(true);
            mobileNumber.setCursorVisible(true);
            ViewUtils.showHideKeyboard(mobileNumber, true);
        }
    }

    private void callApi() {

        // When offline it opens the network-error screen and sends nothing.
        if (!AppController.isOnline(getActivity())) {
            NetWorkErrorActivity.startActivity(getActivity());
            return;
        }

        String mobile_number = mobileNumber.getText().toString();

        // Empty input or a number starting with 0 (for example "0501234") gets an info dialog
        // instead of a request; that dialog also calls loading(false).
        if (TextUtils.isEmpty(mobile_number))
            showMesage(Constants.DIALOG_MESSAGE, getString(R.string.info_mobile_req));
        else if (mobile_number.startsWith("0"))
            showMesage(Constants.DIALOG_MESSAGE, getString(R.string.info_mobile_start));
        else if (!isLoading) {
            loading(true);
            presenter.loginApi(dialCode, mobile_number);
        }
    }

    @Override
    public void showNumber(String numebr, int dialCode) {
        mobileNumber.setText(numebr);
        // Puts the cursor after the prefilled text; numebr must not be null here, or length()
        // throws.
        mobileNumber.setSelection(numebr.length());
        ccp.setCountryForPhoneCode(dialCode);
        ViewUtils.showHideKeyboard(mobileNumber, true);
    }

    @Override
    public void moveToNext() {
        // As in showMesage, an answer that arrives after the screen is gone is dropped.
        if (!isAdded())
            return;
        loading(false);
        // Passes the current dialCode and the field text, which stayed locked while loading.
        OtpActivity.startActivity(getActivity(), dialCode, mobileNumber.getText().toString());
    }

    @Override
    public void onClick(View v) {
        // Only the login button is handled; the overlay's clicks fall through with no action.
        switch (v.getId()) {
            case R.id.lay_fr_login:
                callApi();
                break;
        }
    }
}
