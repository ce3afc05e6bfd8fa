/*
 * Shows the fare screen's list of car models and a back button. onResume checks connectivity
 * first. When online it calls the presenter's start, which pushes the parsed models to
 * showCarModels. That method builds a FareAdapter with the presenter's currency and attaches it to
 * the list. When offline it opens the network error screen instead.
 */
package com.fenrelin.fare;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.fenrelin.AppController;
import com.fenrelin.R;
import com.fenrelin.adapter.FareAdapter;
import com.fenrelin.networkerror.NetWorkErrorActivity;
import com.fenrelin.splash.model.data.GetCoreResponse;
import com.fenrelin.utils.ViewUtils;

import java.util.ArrayList;

public class FareFragment extends Fragment implements FareContract.View, View.OnClickListener {

    private FareContract.Presenter presenter;

    private Dialog progressDialog;
    private ListView modelListview;
    private ImageView iv_back;
    private FareAdapter adapter;

    public static FareFragment newInstance() {
        return new FareFragment();
    }

    @Override
    public void setPresenter(FareContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_fare, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        iv_back = view.findViewById(R.id.iv_back);
        modelListview = view.findViewById(R.id.lv_carlist);

        setOnClickListener();
    }

    private void setOnClickListener() {
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Connectivity is checked on every resume, so returning to this screen reloads the list or
        // shows the error screen again.
        if (AppController.isOnline(getActivity())) {

            // The presenter is only present if it was set through setPresenter. A fragment without
            // one shows nothing on resume.
            if (presenter != null) {
                presenter.start();
            }
        } else {

            networkError();
        }
    }

    public void networkError() {

        NetWorkErrorActivity.startActivity(getActivity());
    }

    @Override
    public void showDismissProgress(boolean active) {

        if (active) {

            // The dialog is created on first use and then reused. Hiding it before it exists does
            // nothing.
            if (progressDialog == null) {

                progressDialog = ViewUtils.getDialog(getContext());
            }
            progressDialog.show();
        } else if (progressDialog != null) {

            progressDialog.dismiss();
        }
    }

    @Override
    public void showCarModels(ArrayList<GetCoreResponse.ModelDetails> modelList) {

        // A fresh adapter is built on every call, so each start replaces the whole list.
        adapter = new FareAdapter(this, presenter.currency(), modelList);
        modelListview.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_back:
                // The back icon behaves exactly like the system back button.
                getActivity().onBackPressed();
                break;
        }
    }
}
