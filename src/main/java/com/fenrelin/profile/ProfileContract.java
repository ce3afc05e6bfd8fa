/*
 * Pairs the profile screen's view and presenter. The presenter keeps the profile values from the
 * launching intent and saves edits. The view shows those values, a progress dialog and result
 * messages.
 */
package com.fenrelin.profile;

import com.fenrelin.BasePresenter;
import com.fenrelin.BaseView;
import com.fenrelin.profile.model.data.ProfileResponse;

import java.io.File;

public interface ProfileContract {
    interface View extends BaseView<Presenter> {

        void showDismissProgress(boolean show);

        /**
         * The code chooses between a toast and a dialog, and may replace message with a fixed
         * text.
         */
        void showMesage(int code, String message);

        void updateProfileImage(String profileImg, String name, String phone, String email, String lastname, String salution);

        void profileChanges(ProfileResponse responseModel);

    }

    interface Presenter extends BasePresenter {

        String profileImg();

        String name();

        String phone();

        String email();

        String lastname();

        String salution();

        void saveProfile(String name, String phone, String email);

        void setCropImageFile(File file);

    }
}
