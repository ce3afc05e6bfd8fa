/*
 * Edit field whose typeface is read from the font assets at construction: the file named by the
 * first attribute of the defind_font styleable when it is set, otherwise the one named by the
 * font_robot string, which also applies when no attributes are given.
 */
package com.fenrelin.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.fenrelin.R;

public class FontEditText extends AppCompatEditText
{
	public FontEditText(Context context)
	{
		super(context);
		init(null, context);
	}

	public FontEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(attrs, context);
	}

	public FontEditText(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(attrs, context);
	}

	private void init(AttributeSet attrs, Context context)
	{
		if (attrs != null)
		{
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.defind_font);
			// Index 0 is the first attribute of defind_font; an empty or absent value falls back
			// to font_robot.
			if (!TextUtils.isEmpty(a.getString(0)))
			{
				setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + a.getString(0)));
			}
			else
			{
				setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + context.getString(R.string.font_robot)));
			}
			// Released only after the name has been read in both branches.
			a.recycle();
		}
		else
		{
			setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + context.getString(R.string.font_robot)));
		}
	}

}
