/*
 * Wraps the default shared preferences to read and write the list filter, sorting order, wage and
 * real-hours settings. getInstance() creates one instance on first call and returns it afterwards.
 * The preferences object sits in a static field, and each constructor call reassigns it. Filter
 * dates are stored as text in ItemData.DATE_TIME_FORMATTER format, the same format
 * UiUtils.parseDate reads back.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.gmail.royvandervegt.R;
import com.gmail.royvandervegt.model.ItemData;

import java.util.GregorianCalendar;

public class AppPreferences {
    public static AppPreferences instance;
    public static SharedPreferences preferences;

    public AppPreferences(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static AppPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new AppPreferences(context);
        }
        return instance;
    }

    public int getSelectedFilter() {
        return preferences.getInt("selectedfilter", R.id.nav_filter_show_all);
    }

    /**
     * apply() writes asynchronously, so later reads see the new value at once but it may reach
     * disk later.
     */
    public void setSelectedFilter(int resource) {
        preferences.edit().putInt("selectedfilter", resource).apply();
    }

    public void setFilterKeyword(String keyword) {
        preferences.edit().putString("filterkeyword", keyword).apply();
    }

    public void setFilterEnd(GregorianCalendar date) {
        // A null date stores null, which SharedPreferences treats as removing the key.
        if (date==null) {
            preferences.edit().putString("filterend", null).apply();
        } else {
            preferences.edit().putString("filterend", ItemData.DATE_TIME_FORMATTER.format(date.getTime())).apply();
        }
    }

    public float getWage() {
        // The wage is stored as a string, and a value that is not a number makes parseFloat throw
        // NumberFormatException.
        String wage = preferences.getString("pref_key_earnings_wage", "10");
        return Float.parseFloat(wage);
    }

    public void setFilterStart(GregorianCalendar date) {
        if (date==null) {
            preferences.edit().putString("filterstart", null).apply();
        } else {
            preferences.edit().putString("filterstart", ItemData.DATE_TIME_FORMATTER.format(date.getTime())).apply();
        }
    }

    public boolean isRealHours() {
        return preferences.getBoolean("pref_key_real_hours", false);
    }

    public String getSortOrder() {
        return preferences.getString("pref_key_list_sorting", "ASC");
    }
}
