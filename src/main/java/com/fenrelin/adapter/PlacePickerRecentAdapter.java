/*
 * Lists recent places in a ListView and passes the tapped one back to the owning
 * PlacePickerFragment. Rows are recycled through a ViewHolder stored in each row's tag. isDrop
 * chooses the same marker icon for every row. Each Detail supplies its own loc text and its own
 * latitude and longitude. That text is both shown in the row and sent to sendLocationDetails when
 * the row is tapped.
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
import com.fenrelin.placepicker.model.data.RecentPlaceResponse;
import com.fenrelin.utils.GlideCropCircleTransformation;
import com.fenrelin.widgets.FontTextView;

import java.util.ArrayList;

public class PlacePickerRecentAdapter extends BaseAdapter {

    private ArrayList<RecentPlaceResponse.Detail> mRecentPlaces;
    private PlacePickerFragment mFragment;
    private boolean isDrop;
    private RequestOptions requestOptions;

    private LayoutInflater mInflater;

    /**
     * getActivity() is dereferenced to get the inflater, so the fragment must be attached when
     * this adapter is built.
     */
    public PlacePickerRecentAdapter(PlacePickerFragment fragment,
                                    ArrayList<RecentPlaceResponse.Detail> recentplace, boolean isDrop) {
        mFragment = fragment;
        mRecentPlaces = recentplace;
        this.isDrop = isDrop;

        requestOptions = new RequestOptions();

        mInflater = (LayoutInflater)mFragment.getActivity().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // These options are set to crop images into circles using the fragment's context.
        requestOptions.transform(new GlideCropCircleTransformation(mFragment.getContext()));
    }

    @Override
    public int getCount() {
        return mRecentPlaces.size();
    }

    @Override
    public Object getItem(int position) {
        return mRecentPlaces.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids are not stable when the list contents change.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // Only a brand-new row is inflated and has its views looked up. A recycled row gets the
        // holder that was saved in its tag here.
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.adapter_recentplaces, parent, false);

            holder = new ViewHolder();
            holder.locationTxt = convertView.findViewById(R.id.tv_location);
            holder.locationImage = convertView.findViewById(R.id.iv_marker);
            holder.ll_recentlist = convertView.findViewById(R.id.ll_recentlist);

            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        // The label and icon are rebound each time, since a recycled row would otherwise keep the
        // previous position's content.
        try {
            holder.locationTxt.setText(mRecentPlaces.get(position).getLoc());
            holder.locationImage.setBackgroundResource(isDrop ?
                    R.drawable.ic_placepicker_drop : R.drawable.ic_placepicker_pickup);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The listener is set again on each bind so the click captures the position this row shows
        // now.
        holder.ll_recentlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LatLng location = new LatLng(
                        mRecentPlaces.get(position).getLat(),
                        mRecentPlaces.get(position).getLng());

                // The same loc string shown in the row is sent as the location text, along with
                // coordinates read straight from the Detail and false as the third argument.
                mFragment.sendLocationDetails(mRecentPlaces.get(position).getLoc(), location, false);
            }
        });

        return convertView;
    }

    private class ViewHolder {
        FontTextView locationTxt;
        ImageView locationImage;
        LinearLayout ll_recentlist;
    }
}
