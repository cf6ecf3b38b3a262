/*
 * Saves the token key and AES key together. Only the token key is read back here, as "" until
 * saveKeys runs.
 */
package app.prefs;

import android.content.Context;

import app.util.PrefsHelper;

public class TokenPrefs {
    public static String getTokenKey(Context c) {
        return PrefsHelper.getString(c, "TOKEN_KEY", "");
    }

    public static void saveKeys(Context c, String tokenkey, String aesKey) {
        PrefsHelper.putString(c, "TOKEN_KEY", tokenkey);
        PrefsHelper.putString(c, "AES_KEY", aesKey);
    }
}
