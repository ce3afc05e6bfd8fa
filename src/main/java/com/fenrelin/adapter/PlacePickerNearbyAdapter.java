/*
 * Shows a list of nearby places in a ListView and reports the tapped one back to the owning
 * PlacePickerFragment. Each row reads its place from the list passed to the constructor at the
 * moment it is bound. A ViewHolder kept in the row's tag lets recycled rows skip the view lookups.
 * The isDrop flag picks one marker icon for every row. A click sends the place's vicinity and its
 * coordinates to sendLocationDetails.
 */
package com.fenrelin.adapter;

import android.content.Context;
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
import com.fenrelin.placepicker.model.data.NearbyPlaceResponse;
import com.fenrelin.utils.GlideCropCircleTransformation;
import com.fenrelin.widgets.FontTextView;

import java.util.ArrayList;

public class PlacePickerNearbyAdapter extends BaseAdapter {

    private ArrayList<NearbyPlaceResponse.Results> mNearbyPlaces;
    private PlacePickerFragment mFragment;
    private boolean isDrop;
    private RequestOptions requestOptions;

    LayoutInflater mInflater;

    /**
     * The fragment must already be attached, because getActivity() is dereferenced here to obtain
     * the inflater.
     */
    public PlacePickerNearbyAdapter(PlacePickerFragment fragment,
                                    ArrayList<NearbyPlaceResponse.Results> nearbyPlaces, boolean isDrop) {
        mFragment = fragment;
        mNearbyPlaces = nearbyPlaces;
        this.isDrop = isDrop;

        requestOptions = new RequestOptions();

        mInflater = (LayoutInflater)mFragment.getActivity().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Sets these options to crop images into circles using the fragment's context.
        requestOptions.transform(new GlideCropCircleTransformation(mFragment.getContext()));
    }

    @Override
    public int getCount() {
        return mNearbyPlaces.size();
    }

    @Override
    public Object getItem(int position) {
        return mNearbyPlaces.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an id names a different place once the list is reordered
        // or changed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // A null convertView means a brand-new row: it is inflated, its child views are looked up
        // once, and the holder is stored as its tag. A recycled row reuses the holder from its tag
        // instead.
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.adapter_nearbyplaces, parent, false);

            holder = new ViewHolder();
            holder.placeName = convertView.findViewById(R.id.p_favourite_place);
            holder.placeAddress = convertView.findViewById(R.id.fav_loction_type);
            holder.imageMarker = convertView.findViewById(R.id.iv_marker);
            holder.nearestLay = convertView.findViewById(R.id.ll_nearestLay);
            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        // Name, vicinity and icon are set on every call, because a recycled row still shows the
        // values of whatever position it displayed before.
        try {
            holder.placeName.setText(mNearbyPlaces.get(position).getName());
            holder.placeAddress.setText(mNearbyPlaces.get(position).getVicinity());
            holder.imageMarker.setBackgroundResource(isDrop ?
                    R.drawable.ic_placepicker_drop : R.drawable.ic_placepicker_pickup);
        } catch (Exception e) {
        }

        // The listener is replaced on each bind, so a recycled row sends the position it currently
        // shows rather than the one it was created for.
        holder.nearestLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LatLng location = new LatLng(
                        mNearbyPlaces.get(position).getGeometry().getLocation().getLat(),
                        mNearbyPlaces.get(position).getGeometry().getLocation().getLng());

                // The vicinity, not the name, is what goes back to the fragment as the location
                // text, together with false as the third argument.
                mFragment.sendLocationDetails(mNearbyPlaces.get(position).getVicinity(), location, false);
            }
        });

        return convertView;
    }

    private class ViewHolder {
        FontTextView placeName;
        FontTextView placeAddress;
        ImageView imageMarker;
        LinearLayout nearestLay;
    }
}
