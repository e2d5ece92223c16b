/*
 * Checks what the summary screen shows: the empty start screen, the week, month, year and all-time
 * filters with their totals, a custom filter set on the filter screen, and the effect of settings.
 * Items are added through the shared base class. Screens opened from the drawer are followed into
 * their activity, driven there, and then handed back with returnResult before the summary is
 * checked.
 */
package com.gmail.royvandervegt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.View;

import org.junit.Test;

import java.util.GregorianCalendar;

import app.util.AppPreferences;

public class SummaryTest extends AppTest {

    @Test
    public void startShowsToolbarDrawerAddButtonAndEmptyList() {
        start();
        assertTrue(summary.findViewById(R.id.toolbar).isShown());
        assertEquals("Work Times", summary.getSupportActionBar().getTitle());
        assertEquals(9, summary.navigationView.getMenu().size());
        assertEquals(View.VISIBLE, summary.findViewById(R.id.fab).getVisibility());
        assertEquals(0, listed().size());
        assertTrue(shown(summary).contains("No work times yet"));
        assertEquals(View.GONE, summary.durationText.getVisibility());
    }

    /** An item from 8:00 to 16:30 with a 30 minute break (8 hours), the given days ago. */
    private void addDaysAgo(int days, String description) {
        // The calendar is moved back the given number of days; in the format, %<t reuses that same
        // calendar for the year, month and day digits.
        GregorianCalendar day = new GregorianCalendar();
        day.add(GregorianCalendar.DAY_OF_MONTH, -days);
        String date = String.format("%tY%<tm%<td", day);
        addItem(date + "T080000", date + "T163000", 30, description, "");
    }

    @Test
    public void weekMonthAndYearLimitTheListAndShowTotals() {
        start();
        // Each item is one filter step older than the last, so week, month, year and show all list
        // 1, 2, 3 and 4 items.
        addDaysAgo(3, "week");
        addDaysAgo(20, "month");
        addDaysAgo(200, "year");
        addDaysAgo(800, "older");
        drawer(R.id.nav_filter_week);
        assertEquals(1, listed().size());
        // By default the total is in decimal hours, so one 8-hour item shows 8.00.
        assertEquals("8.00", summary.durationText.getText().toString());
        assertTrue(summary.dateIntervalText.isShown());
        assertFalse(summary.dateIntervalText.getText().toString().isEmpty());
        drawer(R.id.nav_filter_month);
        assertEquals(2, listed().size());
        // The preferences are written before the year filter is picked, so that refresh already
        // uses them. Real hours shows 24:00 for three 8-hour items, and earnings adds 24 times the
        // wage of 20, which is $480.00.
        AppPreferences.preferences.edit().putBoolean("pref_key_real_hours", true)
                .putBoolean("pref_key_earnings", true).putString("pref_key_earnings_wage", "20").apply();
        drawer(R.id.nav_filter_year);
        assertEquals(3, listed().size());
        assertEquals("24:00 ($480.00)", summary.durationText.getText().toString());
        drawer(R.id.nav_filter_show_all);
        assertEquals(4, listed().size());
        // Show all has no bounding range, so neither the total nor the date interval is shown.
        assertEquals(View.GONE, summary.durationText.getVisibility());
        assertEquals(View.GONE, summary.dateIntervalText.getVisibility());
    }

    @Test
    public void customFilterTakesRangeAndKeywordFromTheFilterScreen() {
        start();
        // The first two items fall in the first month; the third lies outside the range set below.
        addItem("20240105T080000", "20240105T163000", 30, "in", "Client A");
        addItem("20240110T080000", "20240110T163000", 0, "other", "Client B");
        addItem("20240301T080000", "20240301T163000", 0, "later", "Client A");
        // The filter screen is run twice over the same range, first with a keyword and then with
        // an empty one.
        for (String keyword : new String[] {"client a", ""}) {
            drawer(R.id.nav_filter_custom);
            FilterSettingsActivity filter = follow(FilterSettingsActivity.class);
            // Date picker months are zero-based, so month 0 with days 1 and 31 spans the whole
            // first month.
            filter.startDateHelper.onDateSet(filter.startPickerDialog, 2024, 0, 1);
            filter.endDateHelper.onDateSet(filter.endPickerDialog, 2024, 0, 31);
            filter.keywordView.setText(keyword);
            // Leaving the keyword field makes it a chip; coming back makes it text again.
            filter.keywordView.requestFocus();
            filter.keywordView.clearFocus();
            // Only a non-empty keyword turns into a chip.
            assertEquals(keyword.length() > 0, filter.keywordView.getAllChips().size() == 1);
            filter.keywordView.requestFocus();
            assertEquals(0, filter.keywordView.getAllChips().size());
            filter.findViewById(R.id.toolbarSaveButton).performClick();
            returnResult(filter);
        }
        // The empty keyword filters by range alone and hides the keyword field.
        assertEquals(2, listed().size());
        assertEquals(View.GONE, summary.filterEditText.getVisibility());
        // Writing the keyword straight to the preference shows that matching ignores case: "client
        // a" keeps only the in-range Client A item. The field then reappears with the keyword as a
        // single chip.
        AppPreferences.preferences.edit().putString("filterkeyword", "client a").apply();
        summary.refreshSummary();
        assertEquals(1, listed().size());
        assertEquals("in", listed().get(0).getDescription());
        assertEquals(1, summary.filterEditText.getAllChips().size());
        assertTrue(summary.filterEditText.isShown());

        // Going back from the filter screen keeps the checked filter.
        drawer(R.id.nav_filter_week);
        drawer(R.id.nav_filter_custom);
        // The drawer highlight is moved to the custom entry as a tap would move it, so the check
        // below shows that leaving with the up button puts the week filter back.
        summary.navigationView.setCheckedItem(R.id.nav_filter_custom);
        FilterSettingsActivity filter = follow(FilterSettingsActivity.class);
        shadowOf(filter).clickMenuItem(android.R.id.home);
        returnResult(filter);
        assertEquals(R.id.nav_filter_week, summary.navigationView.getCheckedItem().getItemId());
    }

    @Test
    public void settingsChangeWhatTheSummaryShows() {
        start();
        addItem("20240105T080000", "20240105T163000", 30, "first", "");
        addItem("20240110T080000", "20240110T163000", 30, "second", "");
        shadowOf(summary).clickMenuItem(R.id.action_settings);
        // The toolbar settings entry starts an activity for a result, with request code 3.
        assertEquals(3, shadowOf(summary).getNextStartedActivityForResult().requestCode);
        drawer(R.id.nav_settings);
        SettingsActivity settings = follow(SettingsActivity.class);
        // Earnings are off at first, so the wage shows its default of $10.00 and cannot be edited
        // until the earnings box is checked.
        assertEquals("$10.00", settings.wagePreference.getSummary().toString());
        assertFalse(settings.wagePreference.isEnabled());
        settings.earningsCheckBox.setChecked(true);
        assertTrue(settings.wagePreference.isEnabled());
        // An empty wage is shown as $0.00.
        settings.wagePreference.setText("");
        assertEquals("$0.00", settings.wagePreference.getSummary().toString());
        ((ListPreference) settings.findPreference("pref_key_list_sorting")).setValue("DESC");
        ((CheckBoxPreference) settings.findPreference("pref_key_real_hours")).setChecked(true);
        // Pausing and resuming lets the summary pick up the new settings. Descending sort puts the
        // later item first, and real hours shows 8:00 instead of decimal hours.
        summaryController.pause().resume();
        idle();
        assertEquals("second", listed().get(0).getDescription());
        assertTrue(texts(summary.summaryListView).contains("Hours: 8:00"));
    }
}
