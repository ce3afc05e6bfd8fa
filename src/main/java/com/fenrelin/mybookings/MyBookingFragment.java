package com.fenrelin.mybookings;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.fenrelin.AppController;
import com.fenrelin.R;
import com.fenrelin.adapter.MyBookingsAdapter;
import com.fenrelin.mybookings.model.data.CancelTripResponse;
import com.fenrelin.mybookings.model.data.MyBookingResponse;
import com.fenrelin.networkerror.NetWorkErrorActivity;
import com.fenrelin.utils.Constants;
import com.fenrelin.utils.ViewUtils;
import com.fenrelin.widgets.CompactDialog;
import com.fenrelin.widgets.FontTextView;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * List of bookings
 */

public class MyBookingFragment extends Fragment implements MyBookingContract.View,
        View.OnClickListener {

    private Dialog progressDialog;
    private Boolean isLoadMore = false;
    /**
     * pageCount is the last page that returned rows (0 at first), tempCount the page being
     * requested, and listItemPosition the row awaiting cancellation.
     */
    private int pageCount, listItemPosition, tempCount;
    /**
     * Page size sent with every booking request.
     */
    private static final int LIMIT = 7;
    private ImageView logoImg, iv_back;

    private FontTextView NoData;
    private MyBookingsAdapter adapter;
    private ListView TripsListView;
    private MaterialProgressBar progressBar;
    private MyBookingContract.Presenter presenter;

    /**
     * Require constructor for Fragment
     */
    public MyBookingFragment() {
    }

    /**
     * instances new fragment
     *
     * @return this fragment
     */
    public static MyBookingFragment newInstance() {
        return new MyBookingFragment();
    }

    @Nullable
    @Override
    public android.view.View onCreateView(LayoutInflater inflater,
                                          @Nullable ViewGroup container,
                                          @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_mybookings, container, false);
    }

    @Override
    public void setPresenter(MyBookingContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onViewCreated(android.view.View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept across configuration changes, so page counters and the adapter survive rotation.
        setRetainInstance(true);

        //initialize the ui components of this fragment
        TripsListView = view.findViewById(R.id.lv_bookinglist);
        NoData = view.findViewById(R.id.tv_nodata);
        iv_back = view.findViewById(R.id.iv_back);
        logoImg = view.findViewById(R.id.iv_logo);
        progressBar = view.findViewById(R.id.horizontalLoader);
        // Register event listeners
        clickListeners();

        TripsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                Log.d("TEST", "first : " + firstVisibleItem);
                Log.d("TEST", "visible : " + visibleItemCount);
                Log.d("TEST", "total : " + totalItemCount);

                // Loads the next page once the last row is visible. firstVisibleItem!=0 skips an
                // empty list (0+0==0) and a list that fits on one screen.
                if (firstVisibleItem + visibleItemCount == totalItemCount && !isLoadMore && firstVisibleItem!=0) {
                    isLoadMore = true;
                    loadBookingList();
                }
            }


        });


    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setRetainInstance(true);
        // A fragment restored without its presenter is replaced by the activity's new one, which
        // loads the list.
        if (presenter == null) return;
        // When offline, the network error screen opens and no request is made.
        if (AppController.isOnline(getActivity())) {
            loadBookingList();
        } else {
            NetWorkErrorActivity.startActivity(getActivity());
        }
    }

    /**
     * provide instances for all listeners
     */
    private void clickListeners() {
        iv_back.setOnClickListener(this);
    }


    public void loadBookingList() {
        // pageCount only advances on a non-empty page, so a failed page is requested again by
        // Retry. After pages 1 and 2 succeed, this asks for page 3.
        tempCount = pageCount + 1;
        presenter.passengerTrip(tempCount, LIMIT);
    }


    /**
     * cancels a trip and remembers its position in the list
     *
     * @param id       trip id
     * @param position position in list
     */
    public void cancelTripId(int id, int position) {
        presenter.cancelTrip(id);
        // Kept so callCancelledResponse can remove this row after the server confirms.
        listItemPosition = position;
    }


    @Override
    public void showDismissProgress(boolean isShow) {
        if (isShow) {
            // The first page uses a blocking dialog and later pages the thin bar. This also
            // applies to cancel requests, keyed on the last page requested.
            if (tempCount == 1) {
                if (progressDialog == null)
                    progressDialog = ViewUtils.getDialog(getContext());
                progressDialog.show();
                progressBar.setVisibility(android.view.View.GONE);

            } else progressBar.setVisibility(android.view.View.VISIBLE);
        } else {
            if (tempCount == 1) {
                if (progressDialog != null)
                    progressDialog.dismiss();
            }
            progressBar.setVisibility(android.view.View.GONE);
        }
    }

    @Override
    public void noData(String message) {
        // Past the last page the rows already shown stay, and no further page is asked for.
        if (pageCount > 0) return;
        NoData.setVisibility(android.view.View.VISIBLE);
        NoData.setText(message);
        logoImg.setVisibility(android.view.View.VISIBLE);
        TripsListView.setVisibility(android.view.View.GONE);
    }

    @Override
    public void callMyBookingsAdapter(MyBookingResponse myBookingResponse) {
        // A page that arrives after the fragment is gone has no activity for its adapter.
        if (!isAdded()) return;
        System.out.println("Array size-- "+String.valueOf(myBookingResponse.detail.size()));
        // An empty page leaves pageCount unchanged; an empty first page shows the no-data view in
        // place of the list, and past the last page the rows already shown stay.
        if (myBookingResponse.detail.size()!= 0) {
            pageCount = tempCount;
            isLoadMore = false;
            if (tempCount == 1) {
                // Page 1 builds a new adapter, replacing any earlier rows; later pages go to the
                // existing adapter.
                adapter = new MyBookingsAdapter(this, myBookingResponse.detail);
                TripsListView.setAdapter(adapter);
            } else {
                adapter.updateDate(myBookingResponse.detail);
            }
            NoData.setVisibility(android.view.View.GONE);
            logoImg.setVisibility(android.view.View.GONE);
            TripsListView.setVisibility(android.view.View.VISIBLE);
            progressBar.setVisibility(android.view.View.GONE);
        }else if (pageCount == 0){
            NoData.setVisibility(android.view.View.VISIBLE);
            logoImg.setVisibility(android.view.View.VISIBLE);
            TripsListView.setVisibility(android.view.View.GONE);
        }

    }

    @Override
    public void callCancelledResponse(CancelTripResponse cancelTripResponse) {
        showMesage(Constants.DIALOG_MESSAGE, cancelTripResponse.getMessage());
        // Uses the position saved in cancelTripId.
        adapter.deleteItem(listItemPosition);
    }

    /**
     * show error message
     *
     * @param errorcode error code for message
     * @param message   message
     */
    @Override
    public void showMesage(int errorcode, String message) {
        // Answers can arrive after the fragment is replaced, when getString would fail.
        if (!isAdded()) return;

        String alertButtLabel = getString(R.string.ok);

        String info = getString(R.string.info);
        boolean isToast = false;
        CompactDialog.DialogListener dialogListener = null;
        switch (errorcode) {
            case 400: //badrequest
                message = getString(R.string.err_server);
                break;
            case 503:// No connectivity
                // Retry always reloads the booking list, even when the failure came from
                // cancelTrip.
                alertButtLabel = getString(R.string.retry);
                message = getString(R.string.err_network);
                dialogListener = new CompactDialog.DialogListener() {
                    @Override
                    public void onClick(DialogFragment dialog) {
                        dialog.dismiss();
                        loadBookingList();
                    }
                };
                break;
            // Shows the caller's message in a dialog with an OK button.
            case Constants.DIALOG_MESSAGE:
                break;
            default:
                // The presenter's -1 status messages land here as a toast.
                isToast = true;
        }
        if (isToast)
            ViewUtils.showToast(getActivity(), message);
        else
            ViewUtils.showMaterialAlertDialog(getActivity(), info,
                    message, alertButtLabel, null,
                    dialogListener, null, true);
    }

    @Override
    public void onClick(android.view.View view) {
        if (view.getId() == R.id.iv_back)
            getActivity().onBackPressed();
    }
}
