/*
 * Shows the OTP entry form, submits a code either automatically when four characters are typed or
 * from the confirm button, and runs a one-minute countdown that turns the resend label into a link
 * when it ends. Every submission passes through updateSMSCode, which sends the code to the
 * presenter only when online and otherwise opens the network error screen. The presenter drives
 * the rest through the view methods: dial code text, progress dialog, messages and onward
 * navigation. The presenter must be set before the view is used, because most paths call it
 * without a null check.
 */
package com.fenrelin.otp;

import android.app.Dialog;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrelin.AppController;
import com.fenrelin.R;
import com.fenrelin.home.HomeActivity;
import com.fenrelin.networkerror.NetWorkErrorActivity;
import com.fenrelin.register.RegisterActivity;
import com.fenrelin.utils.Constants;
import com.fenrelin.utils.ViewUtils;
import com.fenrelin.widgets.CompactDialog;
import com.fenrelin.widgets.FontTextView;
import com.fenrelin.widgets.PinEntryEditText;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class OtpFragment extends Fragment implements OtpContract.View {

    private TextView timerTv;
    private FontTextView resendLbl;
    private FontTextView descTv;
    private FontTextView editNumberTv;
    private CountDownTimer countDownTimer;
    private Dialog progressDialog;
    /**
     * Assigned by setPresenter; onResume tolerates null, but the other paths dereference it
     * directly.
     */
    private OtpContract.Presenter presenter;

    public OtpFragment() {
    }

    public static OtpFragment newInstance() {
        return new OtpFragment();
    }

    @Override
    public void setPresenter(OtpContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_otp, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        timerTv = view.findViewById(R.id.tv_resend_timer);
        descTv = view.findViewById(R.id.tv_desc);
        final PinEntryEditText codeEdt = view.findViewById(R.id.edt_pin);
        editNumberTv = view.findViewById(R.id.tv_edit_numb);
        resendLbl = view.findViewById(R.id.tv_resend_code);

        editNumberTv.setPaintFlags(editNumberTv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        editNumberTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Delegates to the activity's back handling, leaving this screen.
                getActivity().onBackPressed();
            }
        });

        view.findViewById(R.id.iv_postive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The expected length comes from the otp_len resource; for example, a 6 there
                // rejects a 4-character entry with a message naming 6.
                int length = getResources().getInteger(R.integer.otp_len);
                String code = codeEdt.getText().toString();
                if (code.length() == length) {
                    updateSMSCode(code);
                } else {
                    showMesage(Constants.DIALOG_MESSAGE, String.format(getString(R.string.info_otp_number), length));
                }
            }
        });

        codeEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Auto-submit fires at exactly 4 characters regardless of otp_len, so typing past
                // 4 does not resubmit and deleting back to 4 submits again.
                if (s.length() == 4) {
                    updateSMSCode(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs one minute in 1 s ticks, and the resend link restarts this same timer object.
        countDownTimer = new CountDownTimer(TimeUnit.MINUTES.toMillis(1), 1000) {
            @Override
            public void onTick(long millis) {
                // For example, 45000 ms left gives toMinutes 0 and 45 − 0 seconds, shown as "00:45
                // ".
                timerTv.setText(String.format(Locale.US, "%02d:%02d ",
                        TimeUnit.MILLISECONDS.toMinutes(millis),
                        TimeUnit.MILLISECONDS.toSeconds(millis) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
                ));
            }

            @Override
            public void onFinish() {
                timerTv.setVisibility(View.GONE);
                // Borrows editNumberTv's flags, which already include underline from
                // onViewCreated.
                resendLbl.setPaintFlags(editNumberTv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                resendLbl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Resend restarts the countdown and strips the link until the timer ends
                        // again, so only one resend is possible per minute.
                        presenter.resend();
                        countDownTimer.start();
                        timerTv.setVisibility(View.VISIBLE);
                        resendLbl.setPaintFlags(resendLbl.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
                        resendLbl.setOnClickListener(null);
                    }
                });

            }
        };
        countDownTimer.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Started on every resume, not only the first.
        if (presenter != null) {
            presenter.start();
        }
    }

    @Override
    public void showDialCode(String code) {
        descTv.setText(String.format(getString(R.string.enter_your_pin_you_have_received_via_sms_on), code));
    }

    @Override
    public void updateSMSCode(String code) {
        // Checked before each send; when offline the code is not sent and the network error screen
        // opens instead.
        if (AppController.isOnline(getActivity())) {
            presenter.updateSMSCode(code);
        } else {
            NetWorkErrorActivity.startActivity(getActivity());
        }
    }

    @Override
    public void showDismissProgress(boolean isShow) {
        if (isShow) {
            // Created lazily once and reused for later show calls.
            if (progressDialog == null) {
                progressDialog = ViewUtils.getDialog(getContext());
            }
            progressDialog.show();
        } else if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showMesage(int errorCode, String message) {
        // Skips callbacks that arrive after the fragment is detached, since getString needs it
        // attached.
        if (!isAdded()) {
            return;
        }
        String positiveBtn = getString(R.string.ok);
        String title = getString(R.string.info);
        String negetiveBtn = null;
        boolean isToast = false;
        CompactDialog.DialogListener onClickPostive = null;

        // 503 and 400 replace the message with fixed error strings, DIALOG_MESSAGE keeps the
        // caller's text, and any other code shows the message as a toast instead of a dialog.
        switch (errorCode) {
            case 503:
                positiveBtn = getString(R.string.ok);
                message = getString(R.string.err_network);
                onClickPostive = new CompactDialog.DialogListener() {
                    @Override
                    public void onClick(DialogFragment fragment) {
                        fragment.dismiss();
                    }
                };
                break;
            case 400:
                message = getString(R.string.err_server);
                break;
            case Constants.DIALOG_MESSAGE:
                break;
            default:
                isToast = true;
                break;
        }

        if (isToast) {
            ViewUtils.showToast(getActivity(), message);
        } else {
            // Dialog path for 503, 400 and DIALOG_MESSAGE; only 503 passes a positive listener,
            // and the others pass null.
            ViewUtils.showMaterialAlertDialog(getActivity(), title, message, positiveBtn, negetiveBtn, onClickPostive, null, true);
        }
    }

    @Override
    public void moveToNext(boolean isRegister, String code) {
        // An answer that arrives after the screen is gone has no activity to move on from.
        if (!isAdded()) {
            return;
        }
        // Stops the countdown so it does not keep ticking on a screen being left.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Only the registration path finishes the host activity here.
        if (isRegister) {
            RegisterActivity.startActivity(getActivity());
            getActivity().finish();
        } else {
            HomeActivity.startActivity(getActivity());
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks that would write to views no longer shown.
        countDownTimer.cancel();
        countDownTimer=null;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

}
