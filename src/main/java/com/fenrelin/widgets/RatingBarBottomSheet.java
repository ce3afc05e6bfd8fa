/*
 * Shows a trip-rating bottom sheet. The caller hands in the per-star rating entries, the screen
 * height and the starting rating and trip id before the dialog is set up. setupDialog inflates the
 * layout and wires the star bar so that each change rebuilds the tag list from the entry for that
 * star count. The OK button joins the checked tags, sends a RatingRequest through the app's API
 * manager, and on status 1 clears the stored trip id and opens the thank-you screen. The sheet is
 * kept expanded: a drag snaps it back, and hiding it dismisses the fragment.
 */
package com.fenrelin.widgets;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenrelin.AppController;
import com.fenrelin.R;
import com.fenrelin.home.model.data.CancelDriverResponse;
import com.fenrelin.rating.model.data.RatingRequest;
import com.fenrelin.thankyou.ThankYouActivity;
import com.fenrelin.tripinprogress.model.data.TripStatusResponse;
import com.fenrelin.utils.ViewUtils;

import java.util.ArrayList;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;
import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RatingBarBottomSheet extends BottomSheetDialogFragment
{

    private RecyclerView ratingComments;
    private RatingAdapter adapter;
    private MaterialProgressBar materialProgressBar;
    private FontTextView okTv, ratingTv;
    private FontEditText comments;
    /**
     * Current star value. updateList uses its integer part minus one as the index into ratings, so
     * 3.5 selects index 2.
     */
    private float rating;
    /**
     * Looked up by position, so index 0 is read for one star, index 1 for two, and so on.
     */
    private ArrayList<TripStatusResponse.RatingInformation> ratings;
    private String tripId;

    /**
     * Assigned only in setupDialog, so setBehaviorState and onStart rely on setupDialog having run
     * first.
     */
    private BottomSheetBehavior behavior;
    /**
     * Stays 0 unless setScreenHeight is called before setupDialog copies it into the background
     * image height.
     */
    private int screenHeight;

    /**
     * Turns any drag straight back into STATE_EXPANDED, so the user cannot pull the sheet down.
     * STATE_HIDDEN dismisses the fragment.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback()
    {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState)
        {
            if (newState == BottomSheetBehavior.STATE_DRAGGING)
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            else if (newState == BottomSheetBehavior.STATE_HIDDEN)
                dismiss();
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset)
        {

        }
    };

    public RatingBarBottomSheet()
    {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * Must be set before the dialog is built, because setupDialog calls updateList, which reads
     * this list at once.
     */
    public void setRatings(ArrayList<TripStatusResponse.RatingInformation> ratings)
    {
        this.ratings = ratings;
    }

    public void setScreenHeight(int screenHeight)
    {
        this.screenHeight = screenHeight;
    }

    /**
     * Only stores the values. setupDialog reads them when it pushes the rating into the star bar,
     * so calls made after setup do not change what is shown.
     */
    public void showRating(float rating, String tripId)
    {
        this.rating = rating;
        this.tripId = tripId;
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style)
    {
        super.setupDialog(dialog, style);

        View view = View.inflate(getContext(), R.layout.btm_rating, null);
        dialog.setContentView(view);

        // The inflated view's parent is the sheet container that setContentView placed it in, and
        // BottomSheetBehavior.from needs that container.
        behavior = BottomSheetBehavior.from((View) view.getParent());
        behavior.setBottomSheetCallback(mBottomSheetBehaviorCallback);

        ImageView ivBgm = view.findViewById(R.id.iv_bgm);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) ivBgm.getLayoutParams();
        // Writes into the image's existing layout params before the first layout pass.
        layoutParams.height = screenHeight;

        materialProgressBar = view.findViewById(R.id.mpb_bar);
        okTv = view.findViewById(R.id.tv_ok);
        comments = view.findViewById(R.id.edt_comments);

        ratingComments = view.findViewById(R.id.rv_later);
        ratingComments.setHasFixedSize(true);
        ratingComments.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false));

        MaterialRatingBar ratingBar = view.findViewById(R.id.rb_rating);
        ratingTv = view.findViewById(R.id.tv_rating_des);
        ratingBar.setRating(rating);
        ratingBar.setSecondaryProgressTintList(ContextCompat.getColorStateList(getContext(),
                R.color.white));
        ratingBar.setOnRatingChangeListener(new MaterialRatingBar.OnRatingChangeListener()
        {
            @Override
            public void onRatingChanged(MaterialRatingBar ratingBar, float rating)
            {
                // Values below 1, such as 0 or 0.5, are stored as 1. This keeps the index that
                // updateList computes at 0 or above.
                if (rating < 1)
                {
                    RatingBarBottomSheet.this.rating = 1;
                    updateList();
                } else
                {
                    RatingBarBottomSheet.this.rating = rating;
                    updateList();
                }
            }
        });

        // Fills the tag list and the title for the starting rating before any user input.
        updateList();

        view.findViewById(R.id.cv_ok).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showProgress(true);

                // Read from the session on each click, then passed to the API call with the
                // request.
                String lang = AppController.getInstance().getSessionManager().getStringKey("lang");

                RatingRequest ratingRequest = new RatingRequest();
                ratingRequest.pass_id = tripId;
                StringBuilder driverTags = new StringBuilder();
                // adapter stays null until updateList finds a non-empty tag list. With no adapter,
                // or with nothing checked, driver_tags is sent as an empty string.
                if (adapter != null)
                {
                    int size = adapter.getSelectedList().size();
                    if (size > 0)
                    {
                        // Joins the checked tags in the order they were checked, with commas only
                        // between them; ["Polite","Clean"] becomes "Polite,Clean".
                        for (int i = 0; i < size; i++)
                        {
                            driverTags.append(adapter.getSelectedList().get(i));
                            if (i < size - 1)
                                driverTags.append(",");
                        }
                        ratingRequest.driver_tags = driverTags.toString();
                    } else
                        ratingRequest.driver_tags = "";
                } else
                    ratingRequest.driver_tags = "";
                ratingRequest.comments = comments.getText().toString();
                // Sent as the float's text form, so 4 stars becomes "4.0".
                ratingRequest.ratings = String.valueOf(rating);
                // The request runs asynchronously. Both callbacks call showProgress(false) first,
                // so the window unfreezes whatever the outcome.
                AppController.getInstance().getApiManager().driverRating(ratingRequest, lang).enqueue(new Callback<CancelDriverResponse>()
                {
                    @Override
                    public void onResponse(Call<CancelDriverResponse> call, Response<CancelDriverResponse> response)
                    {
                        showProgress(false);
                        CancelDriverResponse res = response.body();
                        if (res != null && response.isSuccessful())
                        {
                            // Status 1 counts as success. Any other status shows the server's own
                            // message.
                            if (res.status == 1)
                            {
                                AppController.getInstance().getSessionManager().setSessionValue(
                                        "trip_id", "");
                                ThankYouActivity.startActivity(getActivity());
                            } else
                            {
                                // Toasts are shown only while the fragment set as this sheet's
                                // target is still added.
                                if (getTargetFragment().isAdded())
                                    com.fenrelin.utils.ViewUtils.showToast(getActivity(), res.message);
                            }
                        } else
                        {
                            if (getTargetFragment().isAdded())
                                com.fenrelin.utils.ViewUtils.showToast(getActivity(),
                                        getString(R.string.err_server));
                        }
                    }

                    @Override
                    public void onFailure(Call<CancelDriverResponse> call, Throwable t)
                    {
                        showProgress(false);
                        if (getTargetFragment().isAdded())
                            com.fenrelin.utils.ViewUtils.showToast(getActivity(),
                                    getString(R.string.err_network));
                    }
                });
            }
        });
    }

    /**
     * Shows the spinner in place of the OK label and freezes the activity window while a request
     * is in flight. The false branch restores both.
     */
    private void showProgress(boolean show)
    {
        if (show)
        {
            com.fenrelin.utils.ViewUtils.freezeWindow(getActivity(), true);
            materialProgressBar.setVisibility(View.VISIBLE);
            okTv.setVisibility(View.GONE);
        } else
        {
            com.fenrelin.utils.ViewUtils.freezeWindow(getActivity(), false);
            materialProgressBar.setVisibility(View.GONE);
            okTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Picks ratings[(int) rating - 1] and fills the list with its English or Arabic tags and
     * title, depending on the app language. If that entry's tag list is null or empty, the
     * previous adapter and title stay as they were. Otherwise a new adapter is made, which drops
     * any tags checked earlier. An index out of range or a null list is caught and printed, and
     * the view is left unchanged.
     */
    private void updateList()
    {
        try
        {
            TripStatusResponse.RatingInformation ratingInformation = ratings.get(((int) rating) - 1);
            if (ratingInformation != null)
            {
                if (!AppController.getInstance().isArabic())
                {
                    ArrayList<String> tagList = ratingInformation.getRatings_tags();
                    if (tagList != null && tagList.size() > 0)
                    {
                        adapter = new RatingAdapter(getContext(), tagList);
                        ratingComments.setAdapter(adapter);
                        ratingTv.setText(ratingInformation.getRatings_title());
                    }
                } else
                {
                    ArrayList<String> tagList = ratingInformation.getRatings_tags_ar();
                    if (tagList != null && tagList.size() > 0)
                    {
                        adapter = new RatingAdapter(getContext(), tagList);
                        ratingComments.setAdapter(adapter);
                        ratingTv.setText(ratingInformation.getRatings_title_ar());
                    }
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Works only after setupDialog has assigned behavior.
     */
    public void setBehaviorState(int state)
    {
        behavior.setState(state);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Runs each time the dialog starts, so the sheet always opens fully expanded rather than
        // peeking.
        setBehaviorState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Lists one row per tag string and records which tags are checked in selectedList. The OK
     * handler reads selectedList when it builds the request.
     */
    class RatingAdapter extends RecyclerView.Adapter<RatingViewHolder>
    {

        private LayoutInflater inflater;
        private ArrayList<String> list;
        /**
         * Holds tags in the order they were checked. A fresh adapter starts empty.
         */
        private ArrayList<String> selectedList = new ArrayList<>();

        RatingAdapter(Context context, ArrayList<String> list)
        {
            inflater = LayoutInflater.from(context);
            this.list = list;
        }

        public ArrayList<String> getSelectedList()
        {
            return selectedList;
        }

        @NonNull
        @Override
        public RatingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            return new RatingViewHolder(inflater.inflate(R.layout.view_rate_comnt, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RatingViewHolder holder, int position)
        {
            // A row shows the check icon when its text is in selectedList, so rows with equal text
            // show the same state.
            holder.check.setImageResource(selectedList.contains(list.get(position)) ? R.drawable.ic_check : R.drawable.ic_unckeck);
            holder.comments.setText(list.get(position));
            // The tag text is stored on the row view, so the click handler reads the value from
            // the view it was given and does not depend on the bound position.
            holder.itemView.setTag(list.get(position));

            holder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Toggles the tag: it is removed if present, otherwise appended. remove drops
                    // the first equal entry, and contains blocks duplicates.
                    String val = (String) view.getTag();
                    if (selectedList.contains(val))
                        selectedList.remove(val);
                    else
                        selectedList.add(val);
                    // Rebinds every row so that every check icon matches selectedList.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount()
        {
            return list.size();
        }

    }

    /**
     * Caches the tag text view and the check icon of one row layout.
     */
    class RatingViewHolder extends RecyclerView.ViewHolder
    {

        FontTextView comments;
        AppCompatImageView check;

        RatingViewHolder(View itemView)
        {
            super(itemView);
            comments = itemView.findViewById(R.id.tv_comments);
            check = itemView.findViewById(R.id.iv_check);
        }
    }

}
