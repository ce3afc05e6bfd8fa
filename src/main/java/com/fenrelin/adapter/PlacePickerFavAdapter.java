/*
 * Binds favourite places to picker rows and returns the tapped place to the owning place-picker
 * fragment. The constructor reads the fragment's activity for the inflater, so the fragment must
 * be attached when the adapter is built. Each getView refills a recycled row through its
 * ViewHolder and attaches a new click listener. That listener builds an address and a LatLng from
 * the favourite at that position and passes them to sendLocationDetails.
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

import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.maps.model.LatLng;
import com.fenrelin.R;
import com.fenrelin.placepicker.PlacePickerFragment;
import com.fenrelin.placepicker.model.data.FavouritePlaceResponse;
import com.fenrelin.utils.GlideCropCircleTransformation;
import com.fenrelin.widgets.FontTextView;

import java.util.ArrayList;

/**
 * Lists favourite places in the place picker. isDrop switches the marker icon, the address shown
 * and the place sent back between pickup and drop mode.
 */
public class PlacePickerFavAdapter extends BaseAdapter {

    LayoutInflater mInflater;
    private PlacePickerFragment mFragment;
    /**
     * The caller's list is kept as given and indexed by position in both binding and clicks.
     */
    private ArrayList<FavouritePlaceResponse.Detail> mFavList;
    /**
     * Set once in the constructor. The same flag drives both what a row shows and what a tap
     * sends, so the shown address and the sent address always match.
     */
    boolean isDrop = false;
    private RequestOptions requestOptions;

    public PlacePickerFavAdapter(PlacePickerFragment fragment, ArrayList<FavouritePlaceResponse.Detail> favList, boolean isDrop) {
        this.mFragment = fragment;
        this.mFavList = favList;
        this.isDrop = isDrop;
        requestOptions = new RequestOptions();

        mInflater = (LayoutInflater) mFragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The circle-crop transformation is built with the fragment's context, which also requires
        // the fragment to be attached.
        requestOptions.transform(new GlideCropCircleTransformation(mFragment.getContext()));
    }

    @Override
    public int getCount() {
        return mFavList.size();
    }

    @Override
    public Object getItem(int position) {
        return mFavList.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Views are looked up only for a newly inflated row; a recycled row supplies its holder
        // from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_favouriteplaces, parent, false);
            viewHolder = new PlacePickerFavAdapter.ViewHolder();
            viewHolder.favPlaceName = convertView.findViewById(R.id.tv_favourite);
            viewHolder.favAddress = convertView.findViewById(R.id.tv_location);
            viewHolder.favImage = convertView.findViewById(R.id.iv_marker);
            viewHolder.favLayout = convertView.findViewById(R.id.ll_favlist);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PlacePickerFavAdapter.ViewHolder) convertView.getTag();
        }
        try {
            viewHolder.favPlaceName.setText(mFavList.get(position).getFav_loction_type());
            // The pickup address is set first as a default, and both branches below set the
            // address again for the current mode.
            viewHolder.favAddress.setText(mFavList.get(position).getP_favourite_place());
            if (!isDrop) {
                // Both branches set the marker background, because a recycled row could otherwise
                // keep the other mode's icon.
                viewHolder.favImage.setBackgroundResource(R.drawable.ic_placepicker_pickup);
                viewHolder.favAddress.setText(mFavList.get(position).getP_favourite_place());
            } else {
                viewHolder.favImage.setBackgroundResource(R.drawable.ic_placepicker_drop);
                // In drop mode, a favourite with an empty or null drop address falls back to its
                // pickup address. For example, an entry saved with only a pickup place still shows
                // that place here.
                if (TextUtils.isEmpty(mFavList.get(position).getD_favourite_place())) {
                    viewHolder.favAddress.setText(mFavList.get(position).getP_favourite_place());
                } else {
                    viewHolder.favAddress.setText(mFavList.get(position).getD_favourite_place());
                }

            }
        } catch (Exception e) {
            // A binding failure is printed, and the click listener below is still attached because
            // it sits outside this try block.
            e.printStackTrace();
        }

        // The listener is rebuilt on each bind so it captures this call's position rather than the
        // one a recycled row showed earlier.
        viewHolder.favLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both start null, and each branch below assigns both, so the fragment always
                // receives a pair from the same place.
                String currentAddress = null;
                LatLng latLng = null;
                // A drop place, in drop mode, is sent with its own coordinates; otherwise the
                // pickup place is sent with the pickup coordinates.
                if (!isDrop) {
                    currentAddress = mFavList.get(position).getP_favourite_place();
                    // Coordinates are stored as strings and parsed with Double.parseDouble. This
                    // parse is outside the binding try block, so a value that is not a number
                    // throws NumberFormatException from the click.
                    latLng = new LatLng(Double.parseDouble(mFavList.get(position).getP_fav_latitude()), Double.parseDouble(mFavList.get(position).getP_fav_longtitute()));
                } else {
                    if (TextUtils.isEmpty(mFavList.get(position).getD_favourite_place())) {
                        currentAddress = mFavList.get(position).getP_favourite_place();
                        latLng = new LatLng(Double.parseDouble(mFavList.get(position).getP_fav_latitude()), Double.parseDouble(mFavList.get(position).getP_fav_longtitute()));
                    }else {
                        currentAddress = mFavList.get(position).getD_favourite_place();
                        latLng = new LatLng(Double.parseDouble(mFavList.get(position).getD_fav_latitude()), Double.parseDouble(mFavList.get(position).getD_fav_longtitute()));
                    }

                }

                // The third argument is always false from this adapter.
                mFragment.sendLocationDetails(currentAddress, latLng, false);
            }
        });

        return convertView;
    }


    /**
     * Holds the row's label, address, marker and clickable layout so getView can refill a recycled
     * row directly.
     */
    private class ViewHolder {
        FontTextView favPlaceName, favAddress;
        ImageView favImage;
        LinearLayout favLayout;
    }
}
