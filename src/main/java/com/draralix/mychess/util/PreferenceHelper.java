/*
 * Opens the app's private preferences file and reads the stored player name, which falls back to
 * "Player" when none is saved.
 */
package com.draralix.mychess.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads the player's settings from the app's shared preferences.
 */
public class PreferenceHelper {
    private static final String PREFERENCES = "mychess";
    private static final String PLAYER_NAME = "player_name";
    private final SharedPreferences preferences;

    public PreferenceHelper(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public String getPlayerName() {
        return preferences.getString(PLAYER_NAME, "Player");
    }
}
