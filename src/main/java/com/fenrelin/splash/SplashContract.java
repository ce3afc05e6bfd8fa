/*
 * Defines the splash screen's MVP roles: the view receives API, message and version-upgrade
 * signals, and the presenter exposes login state and language.
 */
package com.fenrelin.splash;

import com.fenrelin.BasePresenter;
import com.fenrelin.BaseView;

public interface SplashContract {
    interface View extends BaseView<Presenter> {
        void apiCalled();

        void showMessage(int messageCode, String message);

        void showVersionUpgradeDialog(String latestVersion, int force_update);

    }

    interface Presenter extends BasePresenter {

        boolean isUserLoggedIn();

        String getLang();

        void updateLang(String lang);

    }
}
