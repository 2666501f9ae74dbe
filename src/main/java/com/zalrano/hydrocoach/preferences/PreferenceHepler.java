/*
 * Stores app state in the default shared preferences: the current account name and a page number
 * for each app widget, with every write committed synchronously. It also copies the entries of one
 * preferences store into another. The two-store copy clears the target first unless told otherwise
 * and commits once at the end, while the editor variant only stages puts and leaves committing to
 * its caller.
 */
package com.zalrano.hydrocoach.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Map;

public class PreferenceHepler {

    public static final String CURRENT_ACCOUNT_PREF_KEY = "current_account";
    public static final String APP_WIDGET_PAGE_PREF_KEY = "app_widget_";

    public static String getCurrentAccount(Context context){

        // Returns "guest" when no account has been stored yet.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(CURRENT_ACCOUNT_PREF_KEY, "guest");
    }

    public static void setCurrentAccount(Context context, String aName){

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(CURRENT_ACCOUNT_PREF_KEY, aName);
        editor.commit();
    }

    public static void copySharedPreferences(SharedPreferences fromPrefs, SharedPreferences toPrefs){

        copySharedPreferences(fromPrefs, toPrefs, true);
    }

    public static void copySharedPreferences(SharedPreferences fromPrefs, SharedPreferences toPrefs, boolean aResetFirst){

        SharedPreferences.Editor toPrefsEditor = toPrefs.edit();
        if (aResetFirst) {
            // On an Android editor, clear() takes effect at commit before any staged puts, so the
            // copied values below survive it.
            toPrefsEditor.clear();
        }
        copySharedPreferences(fromPrefs, toPrefsEditor);
        toPrefsEditor.commit();
    }

    /**
     * Stages puts on the given editor without committing; the caller must commit or apply it.
     */
    public static void copySharedPreferences(SharedPreferences fromPrefs, SharedPreferences.Editor toPrefsEditor){

        // Only String, Integer, Long, Float and Boolean values are copied; any other type, such as
        // a string set, is skipped silently.
        for(Map.Entry<String,?> entry : fromPrefs.getAll().entrySet()){

            Object value = entry.getValue();
            String key = entry.getKey();
            if(value instanceof String){
                toPrefsEditor.putString(key, ((String) value));
            } else if(value instanceof Integer){
                toPrefsEditor.putInt(key, ((Integer) value));
            } else if(value instanceof Long){
                toPrefsEditor.putLong(key, ((Long) value));
            } else if(value instanceof Float){
                toPrefsEditor.putFloat(key, ((Float) value));
            } else if(value instanceof Boolean){
                toPrefsEditor.putBoolean(key, ((Boolean) value));
            }
        }
    }

    public static void setWidgetPage(Context aContext, int appWidgetId, int aPage) {

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(aContext).edit();
        // The key is the prefix followed by the widget id, so widget 7 uses "app_widget_7".
        editor.putInt(APP_WIDGET_PAGE_PREF_KEY + appWidgetId, aPage);
        editor.commit();
    }

    public static void removeWidgetPage(Context aContext, int appWidgetId) {

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(aContext).edit();
        editor.remove(APP_WIDGET_PAGE_PREF_KEY + appWidgetId);
        editor.commit();
    }

    public static int getWidgetPage(Context aContext, int appWidgetId) {

        // Returns page 0 for a widget with no stored page, including after removeWidgetPage.
        return PreferenceManager.getDefaultSharedPreferences(aContext).getInt(APP_WIDGET_PAGE_PREF_KEY + appWidgetId, 0);
    }
}
