package com.fenrelin.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView that fills the bounds its parent offers. The picture may be stretched, since the
 * video's aspect ratio is ignored.
 */
public class FullScreenVideoView extends VideoView
{
	public FullScreenVideoView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public FullScreenVideoView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	// Takes the full size offered by the parent instead of the video's aspect ratio
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
	}
}
