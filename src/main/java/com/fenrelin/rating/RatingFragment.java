/*
 * Shows a finished trip's pickup, drop, driver name and circular driver photo, and opens a rating
 * bottom sheet when the user changes the star rating. Views are looked up in onViewCreated and the
 * rating listener is attached in onActivityCreated. onResume asks the presenter to start, which
 * calls back into showDisplay with the parsed trip. The rating list kept from showDisplay and the
 * presenter's trip id are handed to the sheet.
 */
package com.fenrelin.rating;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.fenrelin.R;
import com.fenrelin.tripinprogress.model.data.TripStatusResponse;
import com.fenrelin.utils.GlideCropCircleTransformation;
import com.fenrelin.utils.Utils;
import com.fenrelin.widgets.FontTextView;
import com.fenrelin.widgets.RatingBarBottomSheet;

import java.util.ArrayList;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class RatingFragment extends Fragment implements RatingContract.View {
    private RatingContract.Presenter presenter;
    private MaterialRatingBar ratingBar;
    private FontTextView pickUpTv, dropTv, driveNameTv, ratingTv;
    private AppCompatImageView profileIv;
    private TripStatusResponse response;
    /**
     * Set from showDisplay; it stays null when no trip data was given, and is then passed to the
     * sheet as null.
     */
    private ArrayList<TripStatusResponse.RatingInformation> ratings;

    public static RatingFragment newInstance() {
        return new RatingFragment();
    }

    public RatingFragment() {

    }

    @Override
    public void setPresenter(RatingContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_rating, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pickUpTv = view.findViewById(R.id.tv_pick_up);
        dropTv = view.findViewById(R.id.tv_drop);
        driveNameTv = view.findViewById(R.id.tv_name);
        ratingTv = view.findViewById(R.id.tv_rating_des);
        profileIv = view.findViewById(R.id.iv_profile);
        ratingBar = view.findViewById(R.id.rb_rating);
    }

    /**
     * Runs after onViewCreated, so ratingBar is already bound when the listener is attached; every
     * rating change opens a new sheet.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ratingBar.setOnRatingChangeListener(new MaterialRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChanged(MaterialRatingBar materialRatingBar, float rating) {
                openBottomSheet(rating);
            }
        });
    }

    /**
     * Runs on each resume, so the trip details are redrawn whenever the screen returns. The null
     * check covers a resume before setPresenter has been called.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.start();

        }
    }

    /**
     * Builds a fresh sheet for each call with the chosen rating, the trip id and the trip's rating
     * information, then shows it through the fragment manager.
     */
    private void openBottomSheet(float rating) {
        RatingBarBottomSheet ratingBarBottomSheet = new RatingBarBottomSheet();
        ratingBarBottomSheet.setScreenHeight(Utils.getRealDisplay(getActivity()).y);
        // Registers this fragment as the sheet's target with request code 342, so the sheet can
        // report results back to it.
        ratingBarBottomSheet.setTargetFragment(this, 342);
        // The trip id is the one the screen was opened with, so it is there even without trip
        // data.
        ratingBarBottomSheet.showRating(rating, presenter.getTripId());
        ratingBarBottomSheet.setRatings(ratings);
        ratingBarBottomSheet.show(getFragmentManager(), ratingBarBottomSheet.getTag());
    }

    @Override
    public void showDisplay(TripStatusResponse statusResponse) {
        response = statusResponse;
        // A null response leaves the views with their layout defaults and leaves ratings
        // unchanged.
        if (statusResponse != null) {
            pickUpTv.setText(statusResponse.getPickup());
            dropTv.setText(statusResponse.getDrop());
            ratings = statusResponse.getRating();
            driveNameTv.setText(statusResponse.getDriver_name());
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.transform(new GlideCropCircleTransformation(getContext()));
            Glide.with(this)
                    .load(statusResponse.getDriver_image())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(requestOptions)
                    .into(profileIv);
        }
    }
}
