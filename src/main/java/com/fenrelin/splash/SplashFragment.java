package com.fenrelin.splash;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenrelin.AppController;
import com.fenrelin.R;
import com.fenrelin.home.HomeActivity;
import com.fenrelin.login.LoginActivity;
import com.fenrelin.networkerror.NetWorkErrorActivity;
import com.fenrelin.utils.Constants;
import com.fenrelin.utils.ViewUtils;
import com.fenrelin.widgets.CompactDialog;

import java.util.Locale;

/**
 * Splash screen: loads the core config on every resume, then opens Home when a user is stored,
 * or Login otherwise.
 */
public class SplashFragment extends Fragment implements SplashContract.View {

    private SplashContract.Presenter presenter;

    public static SplashFragment newInstance() {
        return new SplashFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_splash, container, false);
    }

    @Override
    public void setPresenter(SplashContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On first run the language follows the device: Arabic devices get "ar", all others "en".
        if (TextUtils.isEmpty(presenter.getLang()))
            presenter.updateLang(Constants.ARABIC.equals(Locale.getDefault().getLanguage()) ? Constants.ARABIC : Constants.ENG);
        // The network-error screen finishes itself once online, which resumes this screen again.
        if (!AppController.isOnline(getActivity()))
            NetWorkErrorActivity.startActivity(getActivity());
        else
            presenter.start();
    }

    @Override
    public void apiCalled() {
        if (!isAdded())
            return;
        if (presenter.isUserLoggedIn())
            HomeActivity.startActivity(getActivity());
        else
            LoginActivity.startActivity(getActivity());
        getActivity().finish();
    }

    /**
     * 503 is a network error and 400 a server error; any other code shows the server's message.
     * Either way the only way on is to retry.
     */
    @Override
    public void showMessage(int messageCode, String message) {
        if (!isAdded())
            return;
        if (messageCode == 503)
            message = getString(R.string.err_network);
        else if (messageCode == 400)
            message = getString(R.string.err_server);
        ViewUtils.showMaterialAlertDialog(getActivity(), getString(R.string.info), message, getString(R.string.retry), null,
                new CompactDialog.DialogListener() {
                    @Override
                    public void onClick(DialogFragment dialog) {
                        dialog.dismiss();
                        presenter.start();
                    }
                }, null, false);
    }

    /**
     * Update opens the store page and closes the app. Unless the update is forced (force_update
     * 1), "no thanks" carries on as if the config had just loaded.
     */
    @Override
    public void showVersionUpgradeDialog(String latestVersion, int force_update) {
        if (!isAdded())
            return;
        CompactDialog.DialogListener updateListener = new CompactDialog.DialogListener() {
            @Override
            public void onClick(DialogFragment dialog) {
                dialog.dismiss();
                String appPackageName = getActivity().getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                getActivity().finish();
            }
        };
        CompactDialog.DialogListener laterListener = new CompactDialog.DialogListener() {
            @Override
            public void onClick(DialogFragment dialog) {
                dialog.dismiss();
                apiCalled();
            }
        };
        ViewUtils.showMaterialAlertDialog(getActivity(), getString(R.string.app_nam), getString(R.string.info_update, latestVersion),
                getString(R.string.update), force_update == 1 ? null : getString(R.string.no_thanks),
                updateListener, laterListener, false);
    }
}
