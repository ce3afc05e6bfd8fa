/*
 * Wraps one private preferences file, writing each value by its runtime type and reading values
 * back with fixed defaults of 0, false and the empty string. clearSession wipes the file but
 * carries three keys across.
 */
package com.fenrelin.utils.sessionManager;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager {

    private SharedPreferences mPreferences;

    public SessionManager(Context context) {
        mPreferences = context.getSharedPreferences("fenrelin_session", Context.MODE_PRIVATE);
    }

    /**
     * Boolean and Integer go to their typed setters; anything else is cast to String, so a Long
     * would throw ClassCastException, and null goes to putString, which removes the key.
     */
    public void setSessionValue(String key, Object value) {
        SharedPreferences.Editor editor = mPreferences.edit();

        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, (String) value);
        }
        editor.apply();
    }

    public int getIntKey(String key) {
        return mPreferences.getInt(key, 0);
    }

    public boolean getBooleanKey(String key) {
        return mPreferences.getBoolean(key, false);
    }

    public String getStringKey(String key) {
        return mPreferences.getString(key, "");
    }

    /**
     * The values are read before clear because clear removes them; a dial code that was never set
     * reads as 0 and is written back as 0.
     */
    public void clearSession() {
        String phoneNumber = getStringKey(SessionKeys.PHONE_NUMBER);
        int dialCode = getIntKey(SessionKeys.DIAL_CODE);
        String language = getStringKey(SessionKeys.LANGUAGE);
        mPreferences.edit().clear().apply();
        setSessionValue(SessionKeys.PHONE_NUMBER, phoneNumber);
        setSessionValue(SessionKeys.DIAL_CODE, dialCode);
        setSessionValue(SessionKeys.LANGUAGE, language);
    }

}
