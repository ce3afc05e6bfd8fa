/*
 * Confirms a ride booking: the caller hands over the car models, the start page, the time type and
 * a presenter, and the dialog shows one page per model in a swipeable pager with a dot indicator.
 * Swiping keeps the selected model id and approximate fare in step with the page on screen. A
 * single promo code string is shared by every page through one text watcher. OK checks
 * connectivity, then either shows an info alert when the time type is TIME_ASAP and the model is
 * MODEL_LUX, or passes the selection to the presenter; close only dismisses.
 */
package com.fenrelin.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.AppCompatImageView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.bumptech.glide.Glide;
import com.fenrelin.AppController;
import com.fenrelin.R;
import com.fenrelin.home.HomeContract;
import com.fenrelin.home.model.data.ConfirmCarModel;
import com.fenrelin.networkerror.NetWorkErrorActivity;
import com.fenrelin.utils.Constants;
import com.fenrelin.utils.ViewUtils;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

/**
 * Full-screen dialog that pages through car models and books the one showing when OK is tapped.
 * setList must run before the view is created, because onViewCreated reads models; a dialog
 * recreated without it closes.
 */
public class ConfirmDialog extends AppCompatDialogFragment implements View.OnClickListener {

    private ArrayList<ConfirmCarModel> models;
    /**
     * modelId of the page in view, set by setList and by each onPageSelected, and sent when
     * booking.
     */
    private int selectionModelId;
    private HomeContract.Presenter presenter;
    /**
     * Fare of the page in view, updated together with selectionModelId.
     */
    private String approxFare = "";
    /**
     * Shared by all pages: typing on any page overwrites it, and every page built afterwards shows
     * it.
     */
    private String promoCodeStr = "";
    private String comments = "";
    /**
     * Compared with Constants.TIME_ASAP when OK is tapped.
     */
    private int selectedTimeType;
    private int selectionPos;

    public static ConfirmDialog newInstance() {
        return new ConfirmDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        //noinspection ConstantConditions
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    public void setList(final String comments, final ArrayList<ConfirmCarModel> models, final int selectionPos, final int selectedTimeType, final HomeContract.Presenter presenter) {
        this.models = models;
        this.comments = comments;
        this.selectedTimeType = selectedTimeType;
        // The loop only picks out index selectionPos; for example, selectionPos 1 with three
        // models takes models.get(1). If selectionPos is outside the list, the id stays at its
        // previous value, 0 on a fresh dialog, and approxFare stays "".
        for (int i = 0; i < models.size(); i++) {
            if (i == selectionPos) {
                this.selectionModelId = this.models.get(i).modelId;
                this.approxFare = this.models.get(i).approxFare;
                break;
            }
        }
        this.selectionPos = selectionPos;
        this.presenter = presenter;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dia_confirm_trip, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();

        if (dialog != null) {
            // Stretches the dialog window to fill the screen; done in onStart, once the dialog and
            // its window exist.
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Recreated by the system (after a rotation) without setList, it has nothing to show or
        // book, so it closes.
        if (models == null) {
            dismiss();
            return;
        }
        view.findViewById(R.id.cv_ok).setOnClickListener(this);
        view.findViewById(R.id.cv_close).setOnClickListener(this);

        ViewPager modelPager = view.findViewById(R.id.vw_pager);
        CircleIndicator circleIndicator = view.findViewById(R.id.indicator);
        modelPager.setAdapter(new CustomPagerAdapter(getContext(), this.models));
        circleIndicator.setViewPager(modelPager);

        // Runs before the page listener is added below, so this jump does not fire onPageSelected
        // and the id and fare for the start page come from setList.
        modelPager.setCurrentItem(selectionPos, true);

        modelPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                // Swiping to page 2 takes models.get(2)'s id and fare, so OK always acts on the
                // page that is on screen.
                selectionModelId = models.get(position).modelId;
                approxFare = models.get(position).approxFare;
            }

            @Override
            public void onPageScrollStateChanged(final int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cv_close:
                dismiss();
                break;
            case R.id.cv_ok:
                // Offline taps open the network error screen and book nothing.
                if (AppController.isOnline(getActivity())) {
                    // The time type is fixed by setList while the model follows the pager, so
                    // swiping away from the luxury model lets the same tap book.
                    if (selectedTimeType == Constants.TIME_ASAP && selectionModelId == Constants.MODEL_LUX) {
                        ViewUtils.showMaterialAlertDialog(getActivity(), getString(R.string.info), getString(R.string.info_lux_asap),
                                getString(R.string.ok), null, null, null, true);
                    } else {
                        // promoCodeStr holds whatever was last typed on any page, or "" if nothing
                        // was.
                        presenter.bookRequest(selectionModelId, promoCodeStr, approxFare);
                    }
                } else {
                    NetWorkErrorActivity.startActivity(getActivity());
                }
                break;
        }
    }

    public class CustomPagerAdapter extends PagerAdapter {

        private Context mContext;
        private ArrayList<ConfirmCarModel> list;
        /**
         * Seven icons loaded once per adapter and reused as leading drawables on every page; the
         * indexes below tie each one to its field.
         */
        private Drawable drawable[] = new Drawable[7];
        /**
         * These fields point at the views of the page built most recently; viewedRef rebinds them
         * on each instantiateItem, so they describe only that page during that call.
         */
        private FontTextView modelName, modelTypeName, timeTv, timeTypeTv, pickup, drop, passenger, baggage,
                amount, reminingTime;
        private AppCompatImageView shapeIv, carIcon, pickIv, lineVw, dropIv;
        private FontEditText promoCode;
        private FontTextView commentsTv;

        CustomPagerAdapter(Context mContext, ArrayList<ConfirmCarModel> list) {
            this.mContext = mContext;
            this.list = list;
            drawable[0] = AppCompatResources.getDrawable(this.mContext, R.drawable.ic_car_vc);
            drawable[1] = AppCompatResources.getDrawable(this.mContext, R.drawable.ic_seat);
            drawable[2] = AppCompatResources.getDrawable(this.mContext, R.drawable.ic_luggage);
            drawable[3] = AppCompatResources.getDrawable(this.mContext, R.drawable.ic_fare);
            drawable[4] = AppCompatResources.getDrawable(this.mContext, R.drawable.ic_confm_history);
            drawable[5] = AppCompatResources.getDrawable(this.mContext, R.drawable.ic_clock_picker);
            drawable[6] = AppCompatResources.getDrawable(this.mContext, R.drawable.ic_promocode);
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.view_confirm, collection, false);
            viewedRef(layout);
            final ConfirmCarModel model = list.get(position);
            modelName.setText(model.carName);
            modelTypeName.setText(model.carTypeName);
            pickup.setText(model.pickUp);
            drop.setText(model.drop);
            timeTv.setText(model.pickUpTime);
            timeTv.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable[5], null, null, null);
            timeTypeTv.setText(model.timeType);
            timeTypeTv.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable[0], null, null, null);
            passenger.setText(model.passenger);
            passenger.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable[1], null, null, null);
            baggage.setText(model.baggage);
            baggage.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable[2], null, null, null);
            amount.setText(String.format(getString(R.string.currency), model.amount));
            amount.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable[3], null, null, null);
            reminingTime.setText(model.reminingTime);
            reminingTime.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable[4], null, null, null);
            shapeIv.setImageResource(model.carShapeId);

            promoCode.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable[6], null, null, null);
            // The watcher is detached while setText writes the shared code into the new page, so
            // filling the page does not fire onTextChanged. It is attached again below, so typing
            // then updates promoCodeStr.
            promoCode.removeTextChangedListener(promoCodeWatcher);
            promoCode.setText(promoCodeStr);

            // Comments are the same for every page; empty or null hides the field entirely instead
            // of leaving a blank line.
            if (TextUtils.isEmpty(comments)) {
                commentsTv.setVisibility(View.GONE);
            } else {
                commentsTv.setVisibility(View.VISIBLE);
                commentsTv.setText(comments);
            }

            promoCode.addTextChangedListener(promoCodeWatcher);

            // Glide loads the car image asynchronously into this page's icon view.
            Glide.with(mContext).load(model.carImageUrl).into(carIcon);
            collection.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            // Removes the page view that instantiateItem returned as the key.
            collection.removeView((View) view);
        }

        /**
         * One watcher instance is added to every page's promo field, so text typed in any of them
         * becomes the single promoCodeStr.
         */
        private TextWatcher promoCodeWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                promoCodeStr = s.toString();
            }

            @Override
            public void afterTextChanged(final Editable s) {

            }
        };

        /**
         * Rebinds the adapter's view fields to the views inside the given page; instantiateItem
         * calls it before filling them.
         */
        private void viewedRef(View view) {
            modelName = view.findViewById(R.id.tv_car);
            modelTypeName = view.findViewById(R.id.tv_car_type);
            pickup = view.findViewById(R.id.tv_pick_up);
            drop = view.findViewById(R.id.tv_drop);
            timeTv = view.findViewById(R.id.iv_time);
            timeTypeTv = view.findViewById(R.id.iv_time_type);
            passenger = view.findViewById(R.id.iv_pasngr);
            baggage = view.findViewById(R.id.iv_bagg);
            amount = view.findViewById(R.id.iv_amt);
            reminingTime = view.findViewById(R.id.iv_dur);
            shapeIv = view.findViewById(R.id.iv_shape);
            carIcon = view.findViewById(R.id.iv_car_ico);
            pickIv = view.findViewById(R.id.iv_pick);
            lineVw = view.findViewById(R.id.iv_line);
            dropIv = view.findViewById(R.id.iv_drop);
            promoCode = view.findViewById(R.id.edt_promo);
            commentsTv = view.findViewById(R.id.tv_comments);
        }

        @Override
        public int getCount() {
            // One page per model, so an empty list gives an empty pager.
            return list.size();
        }

        @Override
        public boolean isViewFromObject(View view, @NonNull Object object) {
            // Each page's key is its own view, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Every page has an empty title.
            return "";
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes notifyDataSetChanged rebuild every page instead of keeping the
            // existing ones.
            return POSITION_NONE;
        }
    }
}
