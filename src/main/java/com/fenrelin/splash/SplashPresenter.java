package com.fenrelin.splash;

import com.fenrelin.splash.model.SplashModel;
import com.fenrelin.splash.model.data.GetCoreResponse;
import com.fenrelin.utils.CallBack;

/**
 * Loads the core config into the session, then lets the view route on, or ask for an update when
 * the server knows a newer version than the installed one.
 */
public class SplashPresenter implements SplashContract.Presenter {

    private SplashModel model;
    private SplashContract.View view;

    SplashPresenter(SplashModel model, SplashContract.View view) {
        this.model = model;
        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public void start() {
        model.getCoreConfig(new CallBack<GetCoreResponse>() {
            @Override
            public void success(GetCoreResponse result) {
                int latestVersion = result.getDetail().getAndroid_passenger_version();
                int versionCode = model.getVersionCode();
                // -1 means the installed version is unknown, so no update is asked for.
                if (versionCode != -1 && latestVersion > versionCode)
                    view.showVersionUpgradeDialog(String.valueOf(latestVersion), result.getDetail().getAndroid_force_update());
                else
                    view.apiCalled();
            }

            @Override
            public void responseFailure(GetCoreResponse result) {
                // An error reply or an empty body has no result: 400 shows the server-error text.
                if (result == null)
                    view.showMessage(400, "");
                else
                    view.showMessage(-1, result.getMessage());
            }

            @Override
            public void connectionFailure(Throwable throwable) {
                view.showMessage(503, "");
            }
        });
    }

    @Override
    public boolean isUserLoggedIn() {
        return model.isUserLoggedIn();
    }

    @Override
    public String getLang() {
        return model.getLang();
    }

    @Override
    public void updateLang(String lang) {
        model.updateLang(lang);
    }
}
