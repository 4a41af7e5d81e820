package com.lorsalin.merge.fish.fishtopia.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Process-wide access to the app's SharedPreferences, so stored values outlive the process.
 * setSp must be called before any get or set.
 */
public class SpMgr {
    private static final SpMgr INSTANCE = new SpMgr();
    private SharedPreferences sp;

    public static SpMgr ins() {
        return INSTANCE;
    }

    public void setSp(@NonNull Context context) {
        // The file name is the package name plus "_sp"; changing the suffix opens a new, empty
        // file, so earlier values are no longer read.
        sp = context.getSharedPreferences(context.getPackageName() + "_sp", Context.MODE_PRIVATE);
    }

    @Nullable
    public String getString(@NonNull String key, @Nullable String defValue) {
        // sp stays null until setSp runs, so calling this first throws NullPointerException.
        return sp.getString(key, defValue);
    }

    public void setString(@NonNull String key, @Nullable String value) {
        sp.edit().putString(key, value).apply();
    }
}
