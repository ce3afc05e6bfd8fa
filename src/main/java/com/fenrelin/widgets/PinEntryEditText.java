/*
 * Numeric OTP field that hides the cursor and the default background and draws its own look. The
 * width between the paddings is split into equal slots, each with an underline, and each typed
 * digit is centred above its slot's line. Every constructor calls init, so the length, the input
 * filter and the line paint are ready before the first onDraw.
 */
package com.fenrelin.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

import com.fenrelin.R;

/**
 * Numeric field for the OTP code, R.integer.otp_len digits long, drawn as one underlined slot per
 * digit.
 */
public class PinEntryEditText extends FontEditText {

    private int length;
    private Paint linePaint;

    public PinEntryEditText(Context context) {
        super(context);
        init();
    }

    public PinEntryEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PinEntryEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        length = getResources().getInteger(R.integer.otp_len);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // Typed and set text both pass this filter, so onDraw never has more characters than
        // slots.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        setCursorVisible(false);
        setBackgroundResource(0);
        // Copying the text paint keeps its anti-aliasing for the lines; the stroke is 2 dp.
        linePaint = new Paint(getPaint());
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density * 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For example, a width of 300 with no padding and 6 digits gives slots of 50 and a gap of
        // 6.25, so each line runs from left+6.25 to left+43.75.
        float slot = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) length;
        float gap = slot / 8;
        float bottom = getHeight() - getPaddingBottom();
        Editable text = getText();
        // Colours are reset on each draw, so the lines and digits follow the current state's text
        // colour.
        getPaint().setColor(getCurrentTextColor());
        linePaint.setColor(getCurrentTextColor());
        for (int i = 0; i < length; i++) {
            float left = getPaddingLeft() + i * slot;
            canvas.drawLine(left + gap, bottom, left + slot - gap, bottom, linePaint);
            if (i < text.length()) {
                float x = left + (slot - getPaint().measureText(text, i, i + 1)) / 2;
                // The baseline sits two stroke widths plus the descent above the line, so
                // descenders clear it.
                canvas.drawText(text, i, i + 1, x, bottom - 2 * linePaint.getStrokeWidth() - getPaint().descent(), getPaint());
            }
        }
    }
}
