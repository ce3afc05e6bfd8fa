// Stand-in for hbb20's CountryCodePicker: a text view showing the selected country's dialling code; a tap opens a list of countries to choose from.
package com.hbb20;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class CountryCodePicker extends TextView {

    public interface OnCountryChangeListener {
        void onCountrySelected();
    }

    /**
     * Only these 16 countries can be chosen, unlike hbb20's picker, which lists every country.
     */
    private static final String[] NAMES = {"Kuwait", "Saudi Arabia", "United Arab Emirates", "Qatar", "Bahrain", "Oman",
            "Egypt", "Jordan", "Lebanon", "India", "Pakistan", "Bangladesh", "Sri Lanka", "Philippines",
            "United Kingdom", "United States"};
    private static final String[] NAME_CODES = {"KW", "SA", "AE", "QA", "BH", "OM", "EG", "JO", "LB", "IN", "PK", "BD",
            "LK", "PH", "GB", "US"};
    private static final int[] PHONE_CODES = {965, 966, 971, 974, 973, 968, 20, 962, 961, 91, 92, 880, 94, 63, 44, 1};

    private int selected;
    private OnCountryChangeListener onCountryChangeListener;

    public CountryCodePicker(Context context) {
        this(context, null);
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        showSelected();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] items = new String[NAMES.length];
                for (int i = 0; i < NAMES.length; i++) {
                    items[i] = NAMES[i] + " (+" + PHONE_CODES[i] + ")";
                }
                new AlertDialog.Builder(getContext())
                        .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                select(which);
                            }
                        })
                        .show();
            }
        });
    }

    public void setContentColor(int color) {
        setTextColor(color);
    }

    public void setOnCountryChangeListener(OnCountryChangeListener listener) {
        onCountryChangeListener = listener;
    }

    public String getSelectedCountryCode() {
        return String.valueOf(PHONE_CODES[selected]);
    }

    public void setCountryForPhoneCode(int phoneCode) {
        for (int i = 0; i < PHONE_CODES.length; i++) {
            if (PHONE_CODES[i] == phoneCode) {
                select(i);
                return;
            }
        }
    }

    private void select(int index) {
        selected = index;
        showSelected();
        if (onCountryChangeListener != null) onCountryChangeListener.onCountrySelected();
    }

    private void showSelected() {
        setText(NAME_CODES[selected] + " +" + PHONE_CODES[selected] + " \u25BE");
    }
}
