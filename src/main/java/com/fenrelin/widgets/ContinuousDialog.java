package com.fenrelin.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.fenrelin.AppController;
import com.fenrelin.R;
import com.fenrelin.home.model.data.BookResponse;
import com.fenrelin.home.model.data.CancelDriverResponse;
import com.fenrelin.home.model.data.DriverUpdateRequest;
import com.fenrelin.retrofit.ApiManager;
import com.fenrelin.utils.Constants;
import com.fenrelin.utils.ViewUtils;
import com.fenrelin.utils.sessionManager.SessionManager;
import com.rodolfonavalon.shaperipplelibrary.ShapeRipple;
import com.rodolfonavalon.shaperipplelibrary.model.Circle;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Waiting dialog for a trip request. It reports to the target fragment through onActivityResult:
 * request code 456 when the reply status is 1, and 124 for any other status. The caller must call
 * setTripInfo and set a target fragment before the view is created; a dialog recreated without
 * them closes.
 */
public class ContinuousDialog extends AppCompatDialogFragment
{
	private BookResponse.Detail detail;
	private ApiManager apiManager;
	private SessionManager manager;
	private ShapeRipple ripple;
	private Handler handler = new Handler();
	// The request in flight: the trip update, then the cancel once the timer has fired
	private Call<CancelDriverResponse> call;
	// Runs when the request time has passed without a driver reply
	private Runnable runnable = new Runnable()
	{
		@Override
		public void run()
		{
			// The update call is dropped, so only the cancel reply reports to the target.
			call.cancel();
			DriverUpdateRequest driverUpdateReq = new DriverUpdateRequest();
			driverUpdateReq.passenger_tripid = detail.passengerTripId;
			call = apiManager.driverReplyCancel(driverUpdateReq, manager.getStringKey("lang"));
			call.enqueue(new Callback<CancelDriverResponse>()
			{
				@Override
				public void onResponse(Call<CancelDriverResponse> call, Response<CancelDriverResponse> response)
				{
					CancelDriverResponse cancelDriverResponse = response.body();

					// Clears any pending copy of the timeout, so a cancel reply never leads to a
					// second cancel call.
					handler.removeCallbacks(runnable);

					// With a null body, nothing is reported and the dialog stays open.
					if (cancelDriverResponse != null)
					{
						if (cancelDriverResponse.status == 1)
						{
							getTargetFragment().onActivityResult(Constants.CONTINOURS_TRIP_IN_PROGRESS, Activity.RESULT_OK, null);
						}
						else
						{
							getTargetFragment().onActivityResult(Constants.CONTINOURS_CLOSE, Activity.RESULT_OK, null);
						}
						dismiss();
					}
				}

				@Override
				public void onFailure(Call<CancelDriverResponse> call, Throwable t)
				{
					// A call cancelled with the dialog reports nothing.
					if (!call.isCanceled())
					{
						ViewUtils.showToast(getActivity(), getString(R.string.err_server));
					}
				}
			});
		}
	};

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.dia_request, container, false);
	}

	/**
	 * Must be called before onViewCreated, which closes the dialog without it.
	 */
	public void setTripInfo(BookResponse.Detail detail)
	{
		this.detail = detail;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		manager = AppController.getInstance().getSessionManager();
		apiManager = AppController.getInstance().getApiManager();

		ripple = view.findViewById(R.id.ripple);
		ripple.setRippleShape(new Circle());

		// Recreated by the system (after a rotation) without setTripInfo, it does not know the trip,
		// so it closes.
		if (detail == null)
		{
			dismiss();
			return;
		}

		// Stays 0 when totalRequestTime is null or not an integer, so the cancel is sent with no
		// delay. "30" gives a delay of 30000 ms.
		int time = 0;
		try
		{
			time = Integer.valueOf(detail.totalRequestTime);
		}
		catch (Exception ignored)
		{
		}
		// Posted before the update call. Whichever comes first, the timer or a callback of that
		// call, ends the wait, and every callback removes the timer.
		handler.postDelayed(runnable, time * 1000);

		DriverUpdateRequest driverUpdateReq = new DriverUpdateRequest();
		driverUpdateReq.passenger_tripid = detail.passengerTripId;
		call = apiManager.driverTripUpdate(driverUpdateReq, manager.getStringKey("lang"));
		call.enqueue(new Callback<CancelDriverResponse>()
		{
			@Override
			public void onResponse(Call<CancelDriverResponse> call, Response<CancelDriverResponse> response)
			{
				// Any reply cancels the timed cancel, so driverReplyCancel is not also sent.
				handler.removeCallbacks(runnable);

				CancelDriverResponse cancelDriverResponse = response.body();
				if (cancelDriverResponse != null && response.isSuccessful())
				{
					if (cancelDriverResponse.status == 1)
					{
						getTargetFragment().onActivityResult(Constants.CONTINOURS_TRIP_IN_PROGRESS, Activity.RESULT_OK, null);
					}
					else
					{
						getTargetFragment().onActivityResult(Constants.CONTINOURS_CLOSE, Activity.RESULT_OK, null);
					}
				}
				else
				{
					// The toast is skipped once the target fragment is no longer added.
					if (getTargetFragment().isAdded())
					{
						ViewUtils.showToast(getActivity(), getString(R.string.err_server));
					}
				}
			}

			@Override
			public void onFailure(Call<CancelDriverResponse> call, Throwable t)
			{
				handler.removeCallbacks(runnable);

				// A call cancelled by the timer or with the dialog reports nothing.
				if (!call.isCanceled() && getTargetFragment().isAdded())
				{
					ViewUtils.showToast(getActivity(), getString(R.string.err_network));
				}
			}
		});
	}

	@Override
	public void onStop()
	{
		ripple.stopRipple();
		super.onStop();
	}

	@Override
	public void onDestroy()
	{
		// Neither the timer nor a reply may reach the target once the dialog is gone.
		handler.removeCallbacks(runnable);
		if (call != null)
		{
			call.cancel();
		}
		super.onDestroy();
	}
}
