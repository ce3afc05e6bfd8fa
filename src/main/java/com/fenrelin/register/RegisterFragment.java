/*
 * Collects a name and email for sign-up, checks them locally, and passes valid input to the
 * presenter. The presenter reports back through showMessage, showDismissProgress and moveToNext.
 * Field icons are placed on the right for Arabic and on the left otherwise. showMessage turns a
 * response code into either a dialog or a toast, and moveToNext opens the home screen.
 */
package com.fenrelin.register;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.content.res.AppCompatResources;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fenrelin.AppController;
import com.fenrelin.R;
import com.fenrelin.home.HomeActivity;
import com.fenrelin.networkerror.NetWorkErrorActivity;
import com.fenrelin.utils.Constants;
import com.fenrelin.utils.ViewUtils;
import com.fenrelin.widgets.CompactDialog;
import com.fenrelin.widgets.FontEditText;

public class RegisterFragment extends Fragment implements RegisterContract.View {
    private RegisterContract.Presenter presenter;
    private FontEditText name;
    private EditText email;
    private Dialog progressDialog;

    public static RegisterFragment newInstance() {
        return new RegisterFragment();
    }

    public RegisterFragment() {

    }

    @Override
    public void setPresenter(RegisterContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_signup, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        name = view.findViewById(R.id.edt_name);
        // For Arabic the icon goes in the right slot of setCompoundDrawablesWithIntrinsicBounds,
        // otherwise in the left; the email field below follows the same rule.
        if (!AppController.getInstance().isArabic()) {
            name.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(getContext(), R.drawable.ic_name), null, null, null);
        } else {
            name.setCompoundDrawablesWithIntrinsicBounds(null, null, AppCompatResources.getDrawable(getContext(), R.drawable.ic_name), null);
        }
        name.requestFocus();
        email = view.findViewById(R.id.edt_email);
        if (!AppController.getInstance().isArabic()) {
            email.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(getContext(), R.drawable.ic_email), null, null, null);
        } else {
            email.setCompoundDrawablesWithIntrinsicBounds(null, null, AppCompatResources.getDrawable(getContext(), R.drawable.ic_email), null);
        }
        view.findViewById(R.id.btn_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a connection nothing is validated and the network error screen opens
                // instead.
                if (AppController.isOnline(getActivity())) {
                    String mail = email.getText().toString();
                    String naming = name.getText().toString();
                    if (TextUtils.isEmpty(naming)) {
                        name.requestFocus();
                        showMessage(Constants.DIALOG_MESSAGE, getString(R.string.info_name));
                    } else if (TextUtils.isEmpty(mail)) {
                        email.requestFocus();
                        showMessage(Constants.DIALOG_MESSAGE, getString(R.string.info_email));
                    } else if (naming.length() < 3) {
                        name.requestFocus();
                        showMessage(Constants.DIALOG_MESSAGE, String.format(getString(R.string.info_name_req), "3"));
                    } else if (!Patterns.EMAIL_ADDRESS.matcher(mail).matches()) {
                        email.requestFocus();
                        showMessage(Constants.DIALOG_MESSAGE, getString(R.string.info_valid_email));
                    } else {
                        presenter.register(naming, mail);
                    }
                } else {
                    NetWorkErrorActivity.startActivity(getActivity());
                }
            }
        });
    }

    /**
     * Returns early when the fragment is not attached, because getString needs an attached
     * fragment and this is called from network callbacks that may finish after the user has left.
     */
    @Override
    public void showMessage(int responseCode, String message) {
        if (!isAdded())
            return;
        String title = getString(R.string.info);
        String positive = getString(R.string.ok);
        boolean toast = false;
        CompactDialog.DialogListener dialogListener = null;
        // Code 503 shows the network error text in a dialog whose retry button only dismisses it,
        // and 400 shows the server error text. DIALOG_MESSAGE shows the given message. Any other
        // code, such as -1 from the presenter, shows the message as a toast. As distinct case
        // labels, DIALOG_MESSAGE must differ from 503 and 400.
        switch (responseCode) {
            case 503:
                positive = getString(R.string.retry);
                dialogListener = new CompactDialog.DialogListener() {
                    @Override
                    public void onClick(DialogFragment fragment) {
                        fragment.dismiss();
                    }
                };
                message = getString(R.string.err_network);
                break;
            case 400:
                message = getString(R.string.err_server);
                break;
            case Constants.DIALOG_MESSAGE:
                break;
            default:
                toast = true;
                break;
        }
        if (toast) {
            ViewUtils.showToast(getActivity(), message);
        } else {
            ViewUtils.showMaterialAlertDialog(getActivity(), title, message, positive, null, dialogListener, null, true);
        }
    }

    /**
     * Opens the home screen; this fragment does not finish its activity here.
     */
    @Override
    public void moveToNext() {
        HomeActivity.startActivity(getActivity());
    }

    /**
     * Creates the progress dialog once and reuses it; hiding before it was ever shown does
     * nothing.
     */
    @Override
    public void showDismissProgress(boolean show) {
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
}
