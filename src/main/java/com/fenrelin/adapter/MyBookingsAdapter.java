/*
 * Renders the passenger's booking history as list rows and sends row actions back to the owning
 * fragment. Each row shows the pickup time, fare, taxi number and maker, the pickup and drop
 * addresses, and the driver photo cropped to a circle. The travel status string, together with the
 * driver reply when the status is "9", decides which badge and buttons appear. updateDate appends
 * more bookings and deleteItem marks one cancelled locally, and both refresh the list. Tapping a
 * completed row opens its trip details, and the cancel button hands the booking's log id and
 * position to the fragment.
 */
package com.fenrelin.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.fenrelin.AppController;
import com.fenrelin.R;
import com.fenrelin.mybookings.MyBookingFragment;
import com.fenrelin.mybookings.model.data.MyBookingResponse;
import com.fenrelin.tripdetails.TripDetailsActivity;
import com.fenrelin.utils.GlideCropCircleTransformation;
import com.fenrelin.widgets.FontButton;
import com.fenrelin.widgets.FontTextView;

import java.util.ArrayList;

public class MyBookingsAdapter extends BaseAdapter {
    LayoutInflater mInflater;
    private MyBookingFragment mFragment;
    /**
     * Shared with the caller and grown in place by updateDate, so the caller's list and the
     * displayed rows stay the same object.
     */
    private ArrayList<MyBookingResponse.Detail> mBookingList;
    private RequestOptions requestOptions;

    public MyBookingsAdapter(MyBookingFragment fragment, ArrayList<MyBookingResponse.Detail> bookingList) {
        this.mFragment = fragment;
        this.mBookingList = bookingList;
        requestOptions = new RequestOptions();

        // getActivity() and getContext() are read here, so the fragment must be attached when the
        // adapter is built.
        mInflater = (LayoutInflater) mFragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Every driver image goes through this circle-crop transformation, which is built once
        // with the fragment's context.
        requestOptions.transform(new GlideCropCircleTransformation(mFragment.getContext()));
    }

    @Override
    public int getCount() {
        return mBookingList.size();
    }

    @Override
    public Object getItem(int position) {
        return mBookingList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Appends rather than replaces, so each call adds rows after the existing ones. For example,
     * two calls of 10 bookings each give a count of 20. Bookings already in the list would appear
     * twice.
     */
    public void updateDate(ArrayList<MyBookingResponse.Detail> bookingList) {
        mBookingList.addAll(bookingList);
        notifyDataSetChanged();
    }

    /**
     * Marks the row cancelled without removing it. Status "4" makes getView show the cancelled
     * badge and hide the cancel button. Because the row keeps its place, positions held by other
     * rows stay valid.
     */
    public void deleteItem(int position) {
        mBookingList.get(position).travel_status = "4";
        // notifyDataSetChanged makes the ListView call getView again, so the new status is drawn
        // at once.
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Views are looked up only for a newly inflated row; a recycled row brings its holder in
        // the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_booking_list, parent, false);
            viewHolder = new MyBookingsAdapter.ViewHolder();
            viewHolder.tv_Datetime = convertView.findViewById(R.id.tv_Datetime);
            viewHolder.tv_Amt = convertView.findViewById(R.id.tv_Amt);
            viewHolder.tv_Taxino = convertView.findViewById(R.id.tv_Taxino);
            viewHolder.btn_cancel = convertView.findViewById(R.id.btn_cancel);
            viewHolder.tv_Taximodel = convertView.findViewById(R.id.tv_Taximodel);
            viewHolder.tv_pickup = convertView.findViewById(R.id.tv_pickup);
            viewHolder.tv_drop = convertView.findViewById(R.id.tv_drop);
            viewHolder.iv_connecter = convertView.findViewById(R.id.iv_connecter);
            viewHolder.iv_drop = convertView.findViewById(R.id.iv_drop);
            viewHolder.iv_Driverimg = convertView.findViewById(R.id.iv_Driverimg);
            viewHolder.iv_Tripstatus = convertView.findViewById(R.id.iv_Tripstatus);
            viewHolder.ll_bookinglist = convertView.findViewById(R.id.ll_bookinglist);
            viewHolder.iv_approx_fare = convertView.findViewById(R.id.iv_approx_fare);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MyBookingsAdapter.ViewHolder) convertView.getTag();
        }

        try {
            viewHolder.tv_Datetime.setText(mBookingList.get(position).getPickupTime());


            // The currency resource is a format template with one argument. A trip fare of 25
            // fills it with "25".
            viewHolder.tv_Amt.setText(String.format(mFragment.getString(R.string.currency), String.valueOf(mBookingList.get(position).getTripFare())));

            viewHolder.tv_Taxino.setText(mBookingList.get(position).getTaxiNumber());

            viewHolder.tv_pickup.setText(mBookingList.get(position).getPickupLocation());
            viewHolder.tv_drop.setText(mBookingList.get(position).getDropLocation());

            viewHolder.tv_Taximodel.setText(mBookingList.get(position).getTaxiManufacturer());

            // Bookings with an empty or null drop address hide the connector line and drop icon so
            // only the pickup shows. Both branches set visibility because a recycled row may carry
            // the other state.
            if (TextUtils.isEmpty(mBookingList.get(position).getDropLocation())) {
                viewHolder.iv_connecter.setVisibility(View.GONE);
                viewHolder.iv_drop.setVisibility(View.GONE);
            } else {
                viewHolder.iv_connecter.setVisibility(View.VISIBLE);
                viewHolder.iv_drop.setVisibility(View.VISIBLE);
            }

            // The driver photo is loaded with the shared circle-crop options and is tied to the
            // fragment's lifecycle through Glide.with(mFragment).
            Glide.with(mFragment).load(mBookingList.get(position).getDriverImage()).apply(requestOptions).into(viewHolder.iv_Driverimg);


            // Status "4" or "8" shows the cancelled badge with no cancel button. "3", "0" or "7"
            // (or "9" with driver reply "A") shows the cancel button and hides the badge; "9" with
            // reply "C" shows the cancelled badge. "1" shows the completed badge and also hides the
            // approximate-fare icon. Any other status sets no visibility, so a recycled row keeps
            // its earlier state.
            if (mBookingList.get(position).getTravelStatus().equals("4") || mBookingList.get(position).getTravelStatus().equals("8")) {
                if (!AppController.getInstance().isArabic()) {
                    viewHolder.iv_Tripstatus.setBackgroundResource(R.drawable.ic_book_cancelled);
                } else {
                    viewHolder.iv_Tripstatus.setBackgroundResource(R.drawable.ic_cancelled_arabic);
                }

                viewHolder.iv_Tripstatus.setVisibility(View.VISIBLE);
                viewHolder.btn_cancel.setVisibility(View.GONE);
                viewHolder.iv_approx_fare.setVisibility(View.VISIBLE);
            } else if (mBookingList.get(position).getTravelStatus().equals("3") || mBookingList.get(position).getTravelStatus().equals("0") || mBookingList.get(position).getTravelStatus().equals("7")) {
                if (!AppController.getInstance().isArabic()) {
                    viewHolder.iv_Tripstatus.setBackgroundResource(R.drawable.ic_book_upcoming);
                } else {
                    viewHolder.iv_Tripstatus.setBackgroundResource(R.drawable.ic_upcoming_arabic);
                }
                viewHolder.btn_cancel.setVisibility(View.VISIBLE);
                viewHolder.iv_Tripstatus.setVisibility(View.GONE);
                viewHolder.iv_approx_fare.setVisibility(View.VISIBLE);
            } else if (mBookingList.get(position).getTravelStatus().equals("9") && mBookingList.get(position).getDriverReply().equals("A")) {
                if (!AppController.getInstance().isArabic()) {
                    viewHolder.iv_Tripstatus.setBackgroundResource(R.drawable.ic_book_upcoming);
                } else {
                    viewHolder.iv_Tripstatus.setBackgroundResource(R.drawable.ic_upcoming_arabic);
                }
                viewHolder.btn_cancel.setVisibility(View.VISIBLE);
                viewHolder.iv_Tripstatus.setVisibility(View.GONE);
                viewHolder.iv_approx_fare.setVisibility(View.VISIBLE);
            } else if (mBookingList.get(position).getTravelStatus().equals("9") && mBookingList.get(position).getDriverReply().equals("C")) {

                if (!AppController.getInstance().isArabic()) {
                    viewHolder.iv_Tripstatus.setBackgroundResource(R.drawable.ic_book_cancelled);

                } else {
                    viewHolder.iv_Tripstatus.setBackgroundResource(R.drawable.ic_cancelled_arabic);
                }

                viewHolder.iv_Tripstatus.setVisibility(View.VISIBLE);
                viewHolder.btn_cancel.setVisibility(View.GONE);
                viewHolder.iv_approx_fare.setVisibility(View.VISIBLE);
            } else if (mBookingList.get(position).getTravelStatus().equals("1")) {
                if (!AppController.getInstance().isArabic()) {
                    viewHolder.iv_Tripstatus.setBackgroundResource(R.drawable.ic_book_completed);
                } else {
                    viewHolder.iv_Tripstatus.setBackgroundResource(R.drawable.ic_completed_arabic);
                }
                viewHolder.iv_Tripstatus.setVisibility(View.VISIBLE);
                viewHolder.btn_cancel.setVisibility(View.GONE);
                viewHolder.iv_approx_fare.setVisibility(View.GONE);
            }


        } catch (Exception e) {
            // If anything fails while binding, such as a null status or reply, the failure is
            // printed and the remaining fields keep the recycled row's values. The click listeners
            // below are still attached because they sit outside this try block.
            e.printStackTrace();
        }


        // Listeners are replaced on every bind so they capture this call's position. Otherwise a
        // recycled row would act on the booking it showed before.
        viewHolder.ll_bookinglist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only completed bookings (status "1") open trip details, and taps on other rows
                // do nothing. The log id string is parsed with Integer.parseInt, so it must be
                // numeric.
                if (mBookingList.get(position).getTravelStatus().equals("1")) {
                    TripDetailsActivity.startActivity(mFragment.getActivity(), Integer.parseInt(mBookingList.get(position).getPassengerLogid()));
                }
            }
        });

        viewHolder.btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment receives the numeric log id and this row's position. The position
                // is the same index that deleteItem takes.
                mFragment.cancelTripId(Integer.parseInt(mBookingList.get(position).getPassengerLogid()), position);
            }
        });
        return convertView;
    }

    /**
     * Caches the row's views, including the status badge, fare icon and cancel button that getView
     * toggles, so recycled rows skip findViewById.
     */
    private class ViewHolder {
        FontTextView tv_Datetime, tv_Amt, tv_Taxino, tv_Taximodel, tv_pickup, tv_drop;
        FontButton btn_cancel;
        ImageView iv_Driverimg, iv_connecter, iv_drop, iv_Tripstatus, iv_approx_fare;
        LinearLayout ll_bookinglist;

    }

}
