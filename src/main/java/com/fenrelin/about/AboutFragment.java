/*
 * Renders the about screen and turns taps into actions. The presenter is injected through
 * setPresenter, and on each resume it pushes the header text and the two share links into
 * showValues. Taps on the rate, Facebook and Instagram rows open external view intents. The terms
 * and privacy rows ask the presenter to fetch a page, and the result comes back through
 * showDismissProgress, then webviewResponse or showMesage.
 */
package com.fenrelin.about;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenrelin.R;
import com.fenrelin.utils.Constants;
import com.fenrelin.utils.ViewUtils;
import com.fenrelin.webview.webviewActivity;
import com.fenrelin.widgets.FontTextView;

/*
fragment of about screen
 */
public class AboutFragment extends Fragment implements AboutContract.View, View.OnClickListener {

    private AboutContract.Presenter presenter;
    private Dialog progressDialog;
    private ImageView iv_back;
    private FontTextView headerTxt, rateAppStoreTxt, followFacebbokTxt,
            followInstaTxt, termsTxt, privacyTxt;
    /**
     * Set by showValues and parsed into a view intent on tap, so it holds a value only after the
     * presenter has started.
     */
    private String strFbShare;
    private String instaShare;


    public static AboutFragment newInstance(

    ) {
        return new AboutFragment();
    }

    @Override
    public void setPresenter(AboutContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_about, container, false);
    }

    @Override
    public void onViewCreated(View root, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        // showValues writes into headerTxt, so these lookups must come first; that holds because
        // start runs from onResume, after this method.
        iv_back = root.findViewById(R.id.iv_back);
        headerTxt = root.findViewById(R.id.headingTxt);
        rateAppStoreTxt = root.findViewById(R.id.tv_rateAppStore);
        followFacebbokTxt = root.findViewById(R.id.tv_likefacebook);
        followInstaTxt = root.findViewById(R.id.tv_followInsta);
        termsTxt = root.findViewById(R.id.tv_termsCondition);
        privacyTxt = root.findViewById(R.id.tv_privacyPolicy);

        setOnClickListener();
    }

    private void setOnClickListener() {
        iv_back.setOnClickListener(this);
        rateAppStoreTxt.setOnClickListener(this);
        followFacebbokTxt.setOnClickListener(this);
        followInstaTxt.setOnClickListener(this);
        termsTxt.setOnClickListener(this);
        privacyTxt.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps this fragment object, and so its presenter reference, across configuration changes
        // of the host activity.
        setRetainInstance(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check skips start when no presenter was ever set. Calling start here refreshes
        // the header on every resume.
        if (presenter != null)
            presenter.start();
    }

    @Override
    public void webviewResponse(String response, int loadUsing) {
        // Hands the fetched page body and the unchanged load type to the webview screen;
        // getActivity must be non-null when the callback arrives.
        webviewActivity.startActivity(getActivity(), response, loadUsing);
    }

    @Override
    public void showDismissProgress(boolean flag) {
        if (flag){
            // The dialog is created once and reused. A dismiss before any show does nothing.
            if(progressDialog==null){
                progressDialog=ViewUtils.getDialog(getContext());
            }
            progressDialog.show();
        }else {
            if(progressDialog!=null){
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void showMesage(int errorCode, String errorMsg) {
        // Only the message text reaches the toast; errorCode is not used here.
        ViewUtils.showToast(getActivity(), errorMsg);
    }

    @Override
    public void showValues(String aboutheader, String fbshare, String instaShare) {
        headerTxt.setText(aboutheader);
        this.strFbShare=fbshare;
        this.instaShare=instaShare;
    }

    @Override
    public void onClick(View v) {
        // Each listener set in setOnClickListener maps to one case below, keyed by the clicked
        // view's id.
        switch (v.getId()) {
            case R.id.iv_back:
                getActivity().onBackPressed();
                break;

            case R.id.tv_rateAppStore:
                // Both store links are built from this app's own package name, and the market
                // scheme is tried first.
                String appPackageName = getActivity().getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    // no store app installed, open the store page in a browser
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                break;

            case R.id.tv_likefacebook:
                // Opens whatever link the launching intent supplied, in any app that handles a
                // view intent for it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(strFbShare)));
                break;

            case R.id.tv_followInsta:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(instaShare)));
                break;

            case R.id.tv_termsCondition:
                // The slug selects the page; TERMS_WEBVIEW is passed back unchanged as loadUsing.
                presenter.loadWebview("terms-and-conditions", Constants.TERMS_WEBVIEW);
                break;

            case R.id.tv_privacyPolicy:
                // PRIVACY_WEBVIEW comes back as loadUsing, so the webview screen can tell the two
                // pages apart.
                presenter.loadWebview("privacy-policy", Constants.PRIVACY_WEBVIEW);
                break;
        }
    }
}
