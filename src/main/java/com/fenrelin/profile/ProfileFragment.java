/*
 * Shows and edits the user's profile. Once the views are found, onActivityCreated asks the
 * presenter to start, which fills the name, phone, email, version and picture. Tapping the picture
 * starts an image cropper whose result comes back through the host activity; the cropped image is
 * shown and its file handed to the presenter. Save passes the current field text to the presenter
 * when the device is online, and the presenter answers through the progress, message and
 * profileChanges callbacks. The instance is retained across configuration changes, so fields such
 * as presenter and progressDialog outlive a single activity.
 */
package com.fenrelin.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.fenrelin.AppController;
import com.fenrelin.R;
import com.fenrelin.home.HomeActivity;
import com.fenrelin.mybookings.MyBookingActivity;
import com.fenrelin.networkerror.NetWorkErrorActivity;
import com.fenrelin.profile.model.data.ProfileResponse;
import com.fenrelin.utils.Constants;
import com.fenrelin.utils.GlideCropCircleTransformation;
import com.fenrelin.utils.ViewUtils;
import com.fenrelin.utils.sessionManager.SessionManager;
import com.fenrelin.wallet.WalletActivity;
import com.fenrelin.widgets.CompactDialog;
import com.fenrelin.widgets.FontEditText;
import com.fenrelin.widgets.FontTextView;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class ProfileFragment extends Fragment implements ProfileContract.View, View.OnClickListener {

    private ProfileContract.Presenter presenter;
    private ImageView iv_back;
    private ImageView unfocusProfile;
    private FontEditText nameEdt, phoneEdt, emailEdt;
    private FontTextView saveTxt;
    private FontTextView myBookingTxt;
    private FontTextView homeTxt;
    private FontTextView walletTxt;
    private ImageView focusProfile;

    /**
     * Made lazily on the first show and reused after that; cleared in onDetach.
     */
    private Dialog progressDialog;
    /**
     * Created in onActivityCreated, so profileChanges relies on that having run first.
     */
    private SessionManager sessionManager;
    private FontTextView versionTxt;
    private ImageView editImg;

    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    @Override
    public void setPresenter(ProfileContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        iv_back = view.findViewById(R.id.iv_back);
        unfocusProfile = view.findViewById(R.id.iv_unfocus);
        focusProfile = view.findViewById(R.id.iv_profile);
        nameEdt = view.findViewById(R.id.edt_name);
        saveTxt = view.findViewById(R.id.tv_save);
        editImg = view.findViewById(R.id.iv_edit);
        myBookingTxt = view.findViewById(R.id.tv_myBookings);
        homeTxt = view.findViewById(R.id.tv_bookRide);
        walletTxt = view.findViewById(R.id.tv_wallet);
        phoneEdt = view.findViewById(R.id.edt_phone);
        emailEdt = view.findViewById(R.id.edt_email);
        versionTxt = view.findViewById(R.id.tv_version);
        setOnClickListener();
    }

    /**
     * Every listener routes to onClick, which tells the views apart by their id.
     */
    private void setOnClickListener() {
        iv_back.setOnClickListener(this);
        saveTxt.setOnClickListener(this);
        focusProfile.setOnClickListener(this);
        myBookingTxt.setOnClickListener(this);
        homeTxt.setOnClickListener(this);
        walletTxt.setOnClickListener(this);
        nameEdt.setOnClickListener(this);
        editImg.setOnClickListener(this);
    }



    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        sessionManager = new SessionManager(getActivity());
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE
        );
        // Keeps the soft keyboard closed when the screen opens.
        imm.hideSoftInputFromWindow(nameEdt.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(phoneEdt.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(emailEdt.getWindowToken(), 0);
        // Retained across rotation, so the same instance and its fields are reused and only its
        // views are rebuilt; the new activity then attaches a new presenter.
        setRetainInstance(true);
        // start() writes into the views found in onViewCreated, which has already run by this
        // point.
        if (presenter != null) {
            presenter.start();
        }
    }

    @Override
    public void showDismissProgress(boolean show) {
        // A second show while the dialog is visible calls show on the same dialog rather than
        // stacking another one.
        if (show) {
            if (progressDialog == null) {
                progressDialog = ViewUtils.getDialog(getContext());
            }
            progressDialog.show();
        } else {
            // Dismissing before any show does nothing.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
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
    public void showMesage(int tag, final String msg) {
        // An answer that arrives after the screen is gone is dropped, as getString would fail.
        if (!isAdded()) return;
        boolean isToast = false;
        String title = getString(R.string.info);
        String firsttxt = getString(R.string.ok);
        String message = msg;
        CompactDialog.DialogListener firstListener = null;

        // Each case chooses between a toast and a dialog, and some swap the caller's text for a
        // fixed string. For example, tag 503 with an empty message becomes a dialog titled info
        // that shows the network error text and a retry button. Tag -1 with a server message falls
        // to default and shows that message as a toast.
        switch (tag) {
            case Constants.DIALOG_MESSAGE:
                break;
            case Constants.ENABLED_MESSAGE:
                isToast = true;
                break;

            // The server's text is ignored here; a generic server error is shown in a dialog.
            case 400:
                message = getString(R.string.err_server);
                break;

            case 503:
                firsttxt = getString(R.string.retry);
                message = getString(R.string.err_network);
                // Pressing the button closes the dialog.
                firstListener = new CompactDialog.DialogListener() {
                    @Override
                    public void onClick(DialogFragment dialog) {
                        dialog.dismiss();
                    }
                };
                break;

            // onActivityResult sends this tag when a crop fails; it is shown as a toast, like
            // default.
            case -88:
                isToast = true;
                break;

            default:
                isToast = true;
                break;
        }

        // Dialogs use the title, firsttxt and firstListener set above; DIALOG_MESSAGE keeps the
        // defaults, which are info and ok with no listener.
        if (isToast)
            ViewUtils.showToast(getActivity(), message);
        else
            ViewUtils.showMaterialAlertDialog(getActivity(), title, message, firsttxt, null, firstListener, null, true);

    }

    /**
     * lastname and salution are received but not shown.
     */
    @Override
    public void updateProfileImage(String profileImg, String name, String phone, String email, String lastname, String salution) {
        updateImage(profileImg);
        nameEdt.setText(name);
        phoneEdt.setText(phone);
        emailEdt.setText(email);
        try {
            // The version name comes from this app's own package info; if the lookup fails, the
            // error is only logged and the text stays as the layout set it.
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            versionTxt.setText(" version " + pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void profileChanges(ProfileResponse responseModel) {
        // Once the screen is gone there is no activity to load the image for.
        if (!isAdded()) return;
        // Stores the field text as it stands now, not what the server returned, under the same
        // keys used as intent extras; only the image path comes from the response.
        sessionManager.setSessionValue("Email", emailEdt.getText().toString());
        sessionManager.setSessionValue("phoneNumber", phoneEdt.getText().toString());
        sessionManager.setSessionValue("name", nameEdt.getText().toString());
        sessionManager.setSessionValue("profile_image", responseModel.getProfile_image());
        updateImage(responseModel.getProfile_image());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                getActivity().onBackPressed();
                break;
            case R.id.tv_bookRide:
                HomeActivity.startActivity(getActivity());
                break;
            case R.id.tv_wallet:
                WalletActivity.startActivity(getActivity());
                break;
            case R.id.tv_myBookings:
                MyBookingActivity.startActivity(getActivity());
                break;
            case R.id.iv_profile:
                pickImageAndCrop();
                break;
            case R.id.iv_edit:
                // Only name and email become editable; phone stays locked, and a toast says that
                // editing is on.
                nameEdt.setEnabled(true);
                emailEdt.setEnabled(true);
                phoneEdt.setEnabled(false);
                showMesage(Constants.ENABLED_MESSAGE, getString(R.string.edit_enable));
                break;

            case R.id.tv_save:
                // When offline, the save is not attempted and the network error screen opens
                // instead; nothing is kept to be sent later.
                if (AppController.isOnline(getActivity())) {
                    // Sends the text as currently typed; the presenter adds any cropped picture
                    // chosen earlier.
                    presenter.saveProfile(nameEdt.getText().toString(), phoneEdt.getText().toString(), emailEdt.getText().toString());
                } else {
                    NetWorkErrorActivity.startActivity(getActivity());
                }
                break;

        }
    }

    private void pickImageAndCrop() {
        Uri imageUri = CropImage.getCaptureImageOutputUri(getContext());
        // A null URI means the tap has no effect.
        if (imageUri != null) {
            File file = new File(imageUri.getPath());
            // Removes a file left at the output path by an earlier pick before the cropper writes
            // to it.
            if (file.exists()) {
                file.delete();
            }
            // The cropper is started from the activity, so ProfileActivity must forward its result
            // to onActivityResult here.
            CropImage.activity()
                    .setCropShape(CropImageView.CropShape.RECTANGLE)
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .setOutputUri(imageUri)
                    .start(getActivity());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("onActivityResult", requestCode + "*********" + resultCode);
        // Results with other request codes, and a cancelled crop, are ignored.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                // The Uri form loads the local cropped file; the File form is what the presenter
                // encodes later, on save.
                updateImage(result.getUri());
                presenter.setCropImageFile(new File(result.getUri().getPath()));
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                showMesage(-88, getString(R.string.err_image));
            }
        }
    }

    /**
     * Takes Object so it can load both the String image address from the intent or server and the
     * Uri of a freshly cropped file.
     */
    private void updateImage(Object url) {
        // Circular foreground image, with the default profile icon as placeholder and on error.
        // Both caches are skipped, so a new picture stored under an unchanged address or path is
        // fetched again rather than shown from cache.
        RequestOptions circleOptions = new RequestOptions()
                .transform(new GlideCropCircleTransformation(getActivity()))
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .error(R.drawable.ic_profile)
                .placeholder(R.drawable.ic_profile);
        Glide.with(getActivity())
                .load(url)
                .apply(circleOptions)
                .into(focusProfile);

        // A blurred copy of the same picture, with radius 25, fills the background view; no
        // placeholder or error image is set for it.
        RequestOptions options = RequestOptions
                .bitmapTransform(new BlurTransformation(25))
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
        Glide.with(this)
                .load(url)
                .apply(options)
                .into(unfocusProfile);
    }
}
