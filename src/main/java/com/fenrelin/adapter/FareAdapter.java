/*
 * Binds a list of vehicle model fare details to ListView rows for a fare fragment, one row per
 * model. The constructor takes its inflater from the fragment's activity, so the fragment must be
 * attached when the adapter is built, and it sets image options that every row uses. getView
 * reuses rows through a ViewHolder kept in the row's tag. It then fills the model name, base
 * minutes, base fare, free waiting time, waiting charge and minimum fare for that position, and
 * loads the model's fare image with Glide.
 */
package com.fenrelin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.fenrelin.AppController;
import com.fenrelin.R;
import com.fenrelin.fare.FareFragment;
import com.fenrelin.splash.model.data.GetCoreResponse;
import com.fenrelin.widgets.FontTextView;

import java.util.ArrayList;

public class FareAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private FareFragment mFragment;
    /**
     * The caller's list is kept as given, and getCount, getItem and getView read it on each call.
     */
    private ArrayList<GetCoreResponse.ModelDetails> mCarList;
    private RequestOptions requestOptions = new RequestOptions();
    private String cuurency;

    public FareAdapter(FareFragment fragment, String currency, ArrayList<GetCoreResponse.ModelDetails> mCarList) {
        this.mFragment = fragment;
        this.mCarList = mCarList;
        this.cuurency = currency;
        // getActivity() must be non-null here, so the adapter can only be built while the fragment
        // is attached.
        mInflater = (LayoutInflater) mFragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // These options make Glide skip both its memory and disk caches, so each bind loads the
        // image again. The car drawable is shown while the image loads and if the load fails.
        requestOptions.skipMemoryCache(true);
        requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE);

        requestOptions.error(R.drawable.ic_car_vc);
        requestOptions.placeholder(R.drawable.ic_car_vc);
    }

    @Override
    public int getCount() {
        return mCarList.size();
    }

    @Override
    public Object getItem(int position) {
        return mCarList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means there is no recycled row, so the layout is inflated and its
        // views are looked up once. The holder stored in the tag lets later reuse skip
        // findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_fare, parent, false);
            viewHolder = new FareAdapter.ViewHolder();
            viewHolder.modelName = convertView.findViewById(R.id.tv_modelName);
            viewHolder.modelFare = convertView.findViewById(R.id.tv_basefare);
            viewHolder.modelWaitingTime = convertView.findViewById(R.id.tv_waitingtime);
            viewHolder.modelWaitingCharge = convertView.findViewById(R.id.tv_waitingCharge);

            viewHolder.modelMinFare = convertView.findViewById(R.id.tv_minfare);

            viewHolder.TaxiImage = convertView.findViewById(R.id.iv_Taxi);
            viewHolder.baseLbl = convertView.findViewById(R.id.tv_mins_lbl);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FareAdapter.ViewHolder) convertView.getTag();
        }
        try {
            final GetCoreResponse.ModelDetails modelObj = mCarList.get(position);
            // The app-wide Arabic flag chooses between the two localized model names.
            if (!AppController.getInstance().isArabic()) {
                viewHolder.modelName.setText(mCarList.get(position).getModel_name());
            } else {
                viewHolder.modelName.setText(mCarList.get(position).getModel_name_ar());
            }
            // Each text is a string resource used as a format template with one argument. For
            // example, a model with base_mins 10 fills the base_fare template with "10", and a
            // base fare of 5 fills the currency template with "5".
            viewHolder.baseLbl.setText(String.format(mFragment.getString(R.string.base_fare), String.valueOf(modelObj.getBase_mins())));
            viewHolder.modelFare.setText(String.format(mFragment.getString(R.string.currency), String.valueOf(modelObj.getBase_fare())));
            viewHolder.modelWaitingTime.setText(String.format(mFragment.getString(R.string.minsss), modelObj.getWaiting_free()));
            viewHolder.modelWaitingCharge.setText(String.format(mFragment.getString(R.string.currency), String.valueOf(modelObj.getWaiting_cost_per_hour())));

            viewHolder.modelMinFare.setText(String.format(mFragment.getString(R.string.currency), String.valueOf(modelObj.getMin_fare())));

            // Glide.with(mFragment) ties the request to the fragment's lifecycle.
            Glide.with(mFragment).load(mCarList.get(position).getModel_image_fare()).apply(requestOptions).into(viewHolder.TaxiImage);

        } catch (Exception e) {
            // A failure while binding is printed and the row is still returned, so the fields set
            // before the failure keep their new values and the rest keep what the recycled row
            // showed.
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Caches the row's views so a recycled row is refilled without searching its layout again.
     */
    private class ViewHolder {
        FontTextView modelName, modelFare, modelWaitingTime, modelWaitingCharge, modelMinFare, baseLbl;
        ImageView TaxiImage;

    }

}
