/*
 * Hosts the OTP entry fragment, wires it to an OtpPresenter with the dial code and phone number
 * from the launch intent, and listens for the verification SMS through the SMS Retriever API. Each
 * onResume registers a fresh receiver and starts the retriever, and onPause unregisters it, so
 * codes are only captured while the screen is in front. Once the retriever starts, the receiver
 * gets a callback that pulls the last four-digit number from the message and hands it to the
 * presenter.
 */
package com.fenrelin.otp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.fenrelin.BaseActivity;
import com.fenrelin.R;
import com.fenrelin.otp.model.OtpModelImp;
import com.fenrelin.utils.TransitionHelper;
import com.fenrelin.utils.ViewUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pub.devrel.easypermissions.EasyPermissions;

public class OtpActivity extends BaseActivity {
    /**
     * Non-null only between startSmsReceiver and the next onPause or onDestroy; both null it after
     * unregistering, so it is never unregistered twice.
     */
    private SmsReceiver smsReceiver;
    private SmsRetrieverClient client;
    private OtpContract.Presenter presenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.setupWindowAnimations(getWindow(), this);
        setContentView(R.layout.act_container);
        // A fragment restored after a rotation is kept and gets the new presenter before its typed
        // code is restored; replacing it with itself below adds nothing.
        OtpFragment otpFragment = (OtpFragment) getSupportFragmentManager().findFragmentById(R.id.lay_fr_container);
        // A new fragment is made only when the container is empty.
        if (otpFragment == null) otpFragment = OtpFragment.newInstance();
        Intent intent = getIntent();
        // The presenter is rebuilt on every create, including after rotation, from the extras read
        // here.
        presenter = new OtpPresenter(new OtpModelImp(), otpFragment, intent.getStringExtra("dial_code"), intent.getStringExtra("phoneNumber"));
        ViewUtils.addFragmentToActivity(getSupportFragmentManager(), otpFragment, R.id.lay_fr_container);
    }

    public static void startActivity(Activity activity, String dialPhone, String phoneNumber) {
        Intent intent = new Intent(activity, OtpActivity.class);
        intent.putExtra("phoneNumber", phoneNumber);
        intent.putExtra("dial_code", dialPhone);
        // onCreate reads these keys back, and a missing one reaches the presenter as null.
        ViewUtils.startActivityWithAnimation(intent, activity);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TransitionHelper.removeActivityFromTransitionManager(this);
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
    }

    public void startSmsReceiver() {
        // Called from onResume and paired with the unregister in onPause, so each resume registers
        // exactly one receiver.
        smsReceiver = new SmsReceiver(presenter);
        client = SmsRetriever.getClient(this);
        registerReceiver(smsReceiver, new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION));
        buildSmsRetrieverApiClient();
    }

    // Returns the last standalone 4-digit number in the text, or "" if none
    private static String parseCode(String data) {
        // Example: "Code 4821, ref 0093" yields "0093" because each later match overwrites the
        // earlier one; "12345" gives no match because \b needs a word boundary on both sides.
        Pattern pattern = Pattern.compile("\\b\\d{4}\\b");
        Matcher matcher = pattern.matcher(data);
        String code = "";
        while (matcher.find())
            code = matcher.group(0);
        return code;
    }

    private void buildSmsRetrieverApiClient() {
        // Asks Play services to watch for the verification SMS; the result arrives later as an
        // SMS_RETRIEVED broadcast.
        Task<Void> task = client.startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // The receiver may already be gone if onPause ran before the task finished, and a
                // message broadcast before this callback is set is dropped.
                if (smsReceiver != null) {
                    smsReceiver.setCallback(new OtpContract.OnSmsCatchListener<String>() {
                        @Override
                        public void onSmsCatch(String message) {
                            String code = parseCode(message);
                            // parseCode returns "" when nothing matches, so this length check
                            // skips messages without a code.
                            if (code.length() == 4 && presenter!=null) {
                                presenter.updateSMSCode(code.trim());
                            }
                        }
                    });
                }
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                e.printStackTrace();
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the results on to EasyPermissions with this activity as the receiver.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        startSmsReceiver();
    }

    @Override
    public void onPause() {
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
        super.onPause();
    }

    private static class SmsReceiver extends BroadcastReceiver {
        private OtpContract.OnSmsCatchListener<String> callback;
        OtpContract.Presenter presenter;

        public SmsReceiver(OtpContract.Presenter presenter) {
            this.presenter = presenter;
        }

        /**
         * Set only after startSmsRetriever succeeds, so messages received before then are ignored.
         */
        public void setCallback(OtpContract.OnSmsCatchListener<String> callback) {
            this.callback = callback;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    Status smsRetrieverStatus = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
                    // Used when the extras carry no Status; it is not CommonStatusCodes.SUCCESS
                    // (0), so such a broadcast is ignored.
                    int statusCode = 15;
                    if (smsRetrieverStatus != null) {
                        statusCode = smsRetrieverStatus.getStatusCode();
                    }
                    // Only SUCCESS is acted on; other codes fall through with no action.
                    switch (statusCode) {
                        case CommonStatusCodes.SUCCESS:
                            // Get SMS message contents
                            String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                            // Hand the message to the callback, which extracts the code
                            if (callback != null) {
                                callback.onSmsCatch(message);
                            }
                            break;
                    }
                }
            }
        }

    }

}
