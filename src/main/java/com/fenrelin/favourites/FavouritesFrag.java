/*
 * Displays the user's favourite places and reacts to the presenter's results. Each onResume asks
 * the presenter to load the list, and the presenter calls showDismissProgress around the request.
 * It then hands the outcome to favDetailResponse or showMesage. favDetailResponse either fills the
 * list through FavAdapter or shows the server's message with the logo, while the back and add
 * icons lead to the previous screen or the manage-favourite screen.
 */
package com.fenrelin.favourites;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.fenrelin.R;
import com.fenrelin.adapter.FavAdapter;
import com.fenrelin.favourites.model.data.FavouriteResponse;
import com.fenrelin.manageFavourite.ManageFavActivity;
import com.fenrelin.utils.Constants;
import com.fenrelin.utils.ViewUtils;
import com.fenrelin.widgets.CompactDialog;
import com.fenrelin.widgets.FontTextView;

public class FavouritesFrag extends Fragment implements FavouritesContract.View, View.OnClickListener {

    /**
     * Set by FavouritesPresenter's constructor through setPresenter; while it is null, onResume
     * loads nothing.
     */
    private FavouritesContract.Presenter presenter;
    private ImageView backImg, addFavImg,logoImg;
    private ListView favListView;
   private FontTextView NoData;
    private FavAdapter adapter;
    /**
     * Progress dialog created on first use and reused for later requests.
     */
    private Dialog progressDialog;

    public static FavouritesFrag newInstance() {
        return new FavouritesFrag();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_favourites, container, false);
    }

    @Override
    public void setPresenter(FavouritesContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Keeps this fragment instance, and with it the presenter field, across configuration
        // changes of the host activity.
        setRetainInstance(true);
        backImg = view.findViewById(R.id.iv_back);
        addFavImg = view.findViewById(R.id.iv_addFav);
        favListView = view.findViewById(R.id.lv_fav);
        logoImg= view.findViewById(R.id.iv_logo);
        NoData= view.findViewById(R.id.tv_nodata);

        favListView=view.findViewById(R.id.lv_fav);
        onClicklistener();
    }

    private void onClicklistener() {
        backImg.setOnClickListener(this);
        addFavImg.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the list is fetched again after returning from the
        // manage-favourite screen.
        if (presenter != null)
            presenter.start();


    }



    @Override
    public void favDetailResponse(FavouriteResponse favouriteResponse) {
        try {
            // A list is shown only when the status equals Constants.RES_OK and detail has at least
            // one entry. An OK response with an empty list and any other status both show the
            // server's message in NoData together with the logo.
            if(favouriteResponse.getStatus()==Constants.RES_OK)
            {
                if(favouriteResponse.detail.size()!=0)
                {
                    adapter = new FavAdapter(getActivity(), favouriteResponse.detail);
                    favListView.setAdapter(adapter);
                    NoData.setVisibility(View.GONE);
                    logoImg.setVisibility(View.GONE);
                    favListView.setVisibility(View.VISIBLE);
                }
                else
                {
                    NoData.setText(favouriteResponse.getMessage());
                    NoData.setVisibility(View.VISIBLE);
                    logoImg.setVisibility(View.VISIBLE);
                    favListView.setVisibility(View.GONE);
                }

            }else{
                NoData.setText(favouriteResponse.getMessage());
                NoData.setVisibility(View.VISIBLE);
                logoImg.setVisibility(View.VISIBLE);
                favListView.setVisibility(View.GONE);
            }
        }
        catch(Exception e){
            // Any exception, for example a null detail list, is only printed, and the views stay
            // as they were.
            e.printStackTrace();
        }
}
    @Override
    public void showMesage(int error_code, String message) {
        // error_code chooses the form. Constants.DIALOG_MESSAGE shows message in a dialog as
        // given, 400 shows the server-error text, 503 shows the network-error text with a retry
        // button, and any other code shows message as a toast. The presenter sends 400 for a
        // connection failure and 503 for a failed response, both with an empty message, so the
        // user sees the fixed texts.
        boolean showToast = false;
        String msg = message;
        String okButton = getString(R.string.ok);
        String title = getString(R.string.info);
        CompactDialog.DialogListener listnr = null;

        switch (error_code) {
            case Constants.DIALOG_MESSAGE:
                break;
            case 400:
                msg = getString(R.string.err_server);
                break;
            case 503:
                msg = getString(R.string.err_network);
                okButton = getString(R.string.retry);
                listnr = new CompactDialog.DialogListener() {
                    @Override
                    public void onClick(DialogFragment fragment) {
                        fragment.dismiss();
                    }
                };
                break;

            default:
                msg = message;
                showToast = true;
        }
        if (showToast)
            ViewUtils.showToast(getActivity(), msg);
        else
            ViewUtils.showMaterialAlertDialog(getActivity(), title, msg, okButton, null, listnr, null, true);
    }


    @Override
    public void showDismissProgress(boolean showProgress) {
        if (showProgress) {
            // Showing twice reuses the same dialog; hiding before any show does nothing because
            // the dialog is still null.
            if (progressDialog == null) progressDialog = ViewUtils.getDialog(getContext());
            progressDialog.show();
        } else if (progressDialog != null) progressDialog.dismiss();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                getActivity().onBackPressed();
                break;
            case R.id.iv_addFav:
                // Opens the manage-favourite screen with three empty strings, null and true;
                // returning from it resumes this fragment and reloads the list.
                ManageFavActivity.startActivity(getActivity(),"","","",null,true);
                break;

        }

    }
}
