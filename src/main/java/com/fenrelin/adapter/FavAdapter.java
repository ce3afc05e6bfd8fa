/*
 * Shows the user's saved favourite places as list rows, each with a label, an address and an edit
 * icon. The adapter is also its own click listener. getView stores each row's Detail in the edit
 * icon's tag, and onClick reads it back to open the manage-favourite screen with that entry's id,
 * address, label and coordinates.
 */
package com.fenrelin.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.maps.model.LatLng;
import com.fenrelin.R;
import com.fenrelin.favourites.model.data.FavouriteResponse;
import com.fenrelin.manageFavourite.ManageFavActivity;
import com.fenrelin.widgets.FontTextView;

import java.util.ArrayList;

public class FavAdapter extends BaseAdapter implements View.OnClickListener {
    private LayoutInflater mInflater;
    /**
     * The caller's list is kept as given and read on each getCount, getItem and getView call.
     */
    private ArrayList<FavouriteResponse.Detail> mFavList;
    private Activity activity;

    public FavAdapter(Activity activity, ArrayList<FavouriteResponse.Detail> mFavList) {
        this.mFavList = mFavList;
        this.activity = activity;
        mInflater = LayoutInflater.from(activity);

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
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflating happens only when there is no recycled row; otherwise the holder is taken
            // back from the tag.
            convertView = mInflater.inflate(R.layout.adapter_favourites, parent, false);
            viewHolder = new FavAdapter.ViewHolder();
            viewHolder.favPlaceName = convertView.findViewById(R.id.tv_favourite);
            viewHolder.favAddress = convertView.findViewById(R.id.tv_location);
            viewHolder.editFav = convertView.findViewById(R.id.iv_edit);
            viewHolder.favLayout = convertView.findViewById(R.id.ll_favlist);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FavAdapter.ViewHolder) convertView.getTag();
        }
        try {
            FavouriteResponse.Detail fav = mFavList.get(position);
            // The tag carries the entry to onClick, so the one shared listener needs no position.
            // It is set again on every bind because recycled rows move between positions.
            viewHolder.editFav.setTag(fav);
            viewHolder.editFav.setOnClickListener(this);
            viewHolder.favPlaceName.setText(mFavList.get(position).getFav_loction_type());
            viewHolder.favAddress.setText(mFavList.get(position).getP_favourite_place());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }


    private class ViewHolder {
        FontTextView favPlaceName, favAddress;
        ImageView editFav;
        LinearLayout favLayout;
    }

    @Override
    public void onClick(View v) {

        // Only the edit icon's id is handled, and clicks from any other view fall through with no
        // effect.
        switch (v.getId()) {

            case R.id.iv_edit:

                FavouriteResponse.Detail fav = (FavouriteResponse.Detail) v.getTag();

                try {
                    // Latitude and longitude are stored as strings and parsed here. If either
                    // fails to parse, the exception is caught and the screen does not open. The
                    // final false is passed to the manage screen unchanged.
                    ManageFavActivity.startActivity(activity, fav._id, fav.p_favourite_place, fav.fav_loction_type, new LatLng(Double.parseDouble(fav.p_fav_latitude), Double.parseDouble(fav.p_fav_longtitute)), false);
                } catch (Exception e) {

                }

                break;


        }
    }
}
