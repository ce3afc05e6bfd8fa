/*
 * Wraps a map fragment with a fixed marker image, so the user picks a place by dragging the map
 * beneath it. startMapInit inflates the layout, waits for the map and hooks camera listeners that
 * report to a CoordinateListener; updateMarker and updateLatLng need it to have run. The
 * isMapDragging flag is shared by touch dispatch and those listeners: a gesture start reports
 * startedMove once, and the next idle camera reports stopMoving and the point under the marker
 * tip.
 */
package com.fenrelin.widgets;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.AttrRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.fenrelin.R;
import com.fenrelin.utils.Logger;
import com.fenrelin.utils.Utils;

public class DragPlacePicker extends FrameLayout
{
	private GoogleMap map;
	private ImageView marker;
	/**
	 * True from the first gesture-driven camera move, or from a finger lifting, until the next
	 * idle camera or updateLatLng; an idle camera reports a location only while it is true.
	 */
	private boolean isMapDragging = false;
	private LatLng latLng;

	public DragPlacePicker(@NonNull Context context)
	{
		super(context);
	}

	public DragPlacePicker(@NonNull Context context, @Nullable AttributeSet attrs)
	{
		super(context, attrs);
	}

	public DragPlacePicker(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		switch (ev.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				// Each touch starts unflagged, so a drag after a tap that moved nothing still
				// reports startedMove.
				isMapDragging = false;
				Logger.i("ACTION_DOWN");
				break;

			// Setting the flag on lift lets the idle callback after a drag or fling report the new
			// centre even when no gesture start was seen.
			case MotionEvent.ACTION_UP:
				isMapDragging = true;
				Logger.i("ACTION_UP");
				break;

			case MotionEvent.ACTION_MOVE:
				Logger.i("ACTION_MOVE");
				break;

			case MotionEvent.ACTION_CANCEL:
				Logger.i("ACTION_CANCEL");
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	public void startMapInit(AppCompatActivity activity, final CoordinateListener listener)
	{
		try
		{
			// Inflated without attaching and then added as a child; the activity's fragment
			// manager must hold a fragment with id map.
			View rootView = LayoutInflater.from(activity).inflate(R.layout.drag_place_picker, this, false);

			addView(rootView);

			marker = rootView.findViewById(R.id.iv_marker);

			MapsInitializer.initialize(activity);

			SupportMapFragment mapFragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);

			// Any exception here is only printed, and the listener then never receives
			// mapInitialized.
			mapFragment.getMapAsync(new OnMapReadyCallback()
			{
				@Override
				public void onMapReady(GoogleMap googleMap)
				{

					map = googleMap;

					// Returning true consumes marker taps, so the map neither opens info windows
					// nor moves the camera for them.
					map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener()
					{
						@Override
						public boolean onMarkerClick(Marker marker)
						{
							return true;
						}
					});

					map.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener()
					{
						@Override
						public void onCameraMoveStarted(int reason)
						{
							// Only user gestures count; camera moves started by code never call
							// startedMove.
							if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE)
							{
								if (!isMapDragging)
									listener.startedMove();
								isMapDragging = true;
							}
							Logger.e("Map", "onCameraMoveStarted: " + reason);
						}
					});

					map.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener()
					{
						@Override
						public void onCameraMove()
						{
							Logger.e("Map", "onCameraMove");
						}
					});

					map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener()
					{
						@Override
						public void onCameraIdle()
						{
							// An idle camera after updateLatLng reports nothing because that call
							// cleared the flag; the order is stopMoving, then centerLocation.
							if (isMapDragging)
							{
								listener.stopMoving();
								isMapDragging = false;
								LatLng latLng = getCenterLatlng();
								listener.centerLocation(latLng);
								Logger.i("ACTION_UP: " + latLng);
							}

							Logger.e("Map", "onCameraIdle");
						}
					});

					UiSettings uiSettings = map.getUiSettings();
					uiSettings.setTiltGesturesEnabled(false);
					uiSettings.setRotateGesturesEnabled(false);
					uiSettings.setMapToolbarEnabled(false);
					uiSettings.setRotateGesturesEnabled(false);
					uiSettings.setCompassEnabled(false);

					// Called last, once every listener and gesture setting is in place.
					listener.mapInitialized(map);
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Needs startMapInit first, because the marker view exists only after its layout is inflated.
	 */
	public void updateMarker(@DrawableRes int res)
	{
		marker.setImageResource(res);
		marker.setVisibility(VISIBLE);
	}

	private LatLng getCenterLatlng()
	{
		int[] pos = new int[2];
		marker.getLocationInWindow(pos);

		Logger.e("X:" + pos[0] + ", Y:" + pos[1] +
				", H:" + marker.getHeight() +
				", W:" + marker.getWidth() +
				", T:" + marker.getTop() +
				", B:" + marker.getBottom() +
				", L:" + marker.getLeft() +
				", R:" + marker.getRight());

		// Example: at density factor 2 the offset is 24 px, so a marker with left 100 and width 80
		// gives x = 100 + 40 - 24 = 116, and y is its bottom edge.
		int miss = (int) Utils.convertDpToPixel(12, getContext());

		// Screen point at the tip of the marker image
		Point markerPoint = new Point(marker.getLeft() + (marker.getWidth() / 2) - miss, marker.getBottom());
		return map.getProjection().fromScreenLocation(markerPoint);
	}

	public void updateLatLng(LatLng latLng)
	{
		isMapDragging = false;

		this.latLng = latLng;

		// Before the map is ready the point is only stored.
		if (map == null || this.latLng == null)
			return;

		map.animateCamera(CameraUpdateFactory.newLatLngZoom(this.latLng, 16));
	}

	public boolean isMapInitialized()
	{
		return map != null;
	}

	/**
	 * For one drag the callbacks come as startedMove, stopMoving, centerLocation; mapInitialized
	 * comes once, when the map is ready.
	 */
	public interface CoordinateListener
	{
		void startedMove();

		void centerLocation(LatLng latLng);

		void stopMoving();

		void mapInitialized(GoogleMap map);
	}
}
