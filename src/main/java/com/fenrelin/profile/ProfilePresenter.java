/*
 * Keeps the profile values passed in at launch and shows them on start. On save it encodes any
 * cropped picture as Base64, sends it through the model together with the edited fields and the
 * stored last name and salutation, and turns the reply into view calls. The cropped file stays set
 * after a save, so every later save sends it again until another crop replaces it.
 */
package com.fenrelin.profile;

import android.util.Base64;

import com.fenrelin.AppController;
import com.fenrelin.profile.model.ProfileImp;
import com.fenrelin.profile.model.ProfileModel;
import com.fenrelin.profile.model.data.ProfileResponse;
import com.fenrelin.utils.CallBack;
import com.fenrelin.utils.Constants;
import com.fenrelin.utils.sessionManager.SessionManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ProfilePresenter implements ProfileContract.Presenter {

    private ProfileContract.View view;
    private SessionManager sessionManager;
    private ProfileModel model;
    private File cropImageFile;
    private String profileImg, name, phone, email, lastname, salution;

    public ProfilePresenter(ProfileImp model, ProfileContract.View view,String profileImage, String name, String phoneNumber, String email, String lastname, String salutation) {
        this.model = model;
        this.view = view;
        // The presenter registers itself on the view here, so building the presenter is the only
        // wiring the activity needs.
        this.view.setPresenter(this);
        this.sessionManager = AppController.getInstance().getSessionManager();
        this.profileImg = profileImage;
        this.name = name;
        this.phone = phoneNumber;
        this.email = email;
        this.lastname = lastname;
        this.salution = salutation;
    }

    @Override
    public void start() {
        view.updateProfileImage(profileImg(), name(), phone(), email(),lastname(),salution());

    }

    @Override
    public String profileImg() {
        return profileImg;
    }

    @Override
    public String name() {
        return name;
    }

    @Override
    public String phone() {
        return phone;
    }

    @Override
    public String email() {
        return email;
    }

    @Override
    public String lastname() {
        return lastname;
    }

    @Override
    public String salution() {
        return salution;
    }

    @Override
    public void saveProfile(String name, String phone, String email) {
        // Every path below closes the progress dialog before any message is shown.
        view.showDismissProgress(true);
        // With no picture chosen, the image string is empty. Name, phone and email are the
        // caller's arguments; last name and salutation are the launch values, which nothing here
        // edits.
        model.callProfile(getBase64(cropImageFile), name, phone, email, lastname, salution, "", new CallBack<ProfileResponse>() {
            @Override
            public void success(ProfileResponse data) {
                view.showDismissProgress(false);
                // Only status 1 counts as saved; any other status reaches the view as tag -1,
                // which shows the server message as a toast.
                if (data.getStatus() == 1) {
                    view.profileChanges(data);
                    view.showMesage(Constants.DIALOG_MESSAGE, data.getMessage());
                } else {
                    view.showMesage(-1, data.getMessage());
                }
            }

            @Override
            public void responseFailure(ProfileResponse data) {
                view.showDismissProgress(false);
                // The message is empty because tag 503 makes the view show its own network error
                // text; to the user, a bad HTTP reply and no reply look the same.
                view.showMesage(503, "");
            }

            @Override
            public void connectionFailure(Throwable t) {
                view.showDismissProgress(false);
                view.showMesage(503, "");
            }
        });
    }

    @Override
    public void setCropImageFile(File cropImageFile) {
        this.cropImageFile = cropImageFile;
    }

    /**
     * Reads the whole file into memory in 8192-byte chunks and returns it encoded with
     * Base64.DEFAULT, which wraps long output into lines; every three input bytes become four
     * characters. A null or missing file gives an empty string. A read error partway through keeps
     * the bytes read so far and encodes those.
     */
    private String getBase64(File imageFile) {
        if (imageFile == null) {
            return "";
        }

        try {
            InputStream inputStream = new FileInputStream(imageFile);
            byte[] buffer = new byte[8192];
            int bytesRead;
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            try {
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    output.write(buffer, 0, bytesRead);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return Base64.encodeToString(output.toByteArray(), Base64.DEFAULT);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
