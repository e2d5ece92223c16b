/*
 * Shows stored work-time items in a list, with an optional header giving the date range, the total
 * duration and the earnings for the active filter. The navigation drawer picks a filter, which is
 * stored in AppPreferences as a selected menu id plus "filterstart", "filterend" and
 * "filterkeyword" strings; refreshSummary reads those values back, queries the ORMLite database
 * and fills the list and header. Integer request codes tie each startActivityForResult or
 * permission request to its branch in onActivityResult or onRequestPermissionsResult: 0 for a new
 * item, 2 for the custom filter, 3 for settings, 4 and 5 for HTML and CSV export, and 6 for CSV
 * import.
 */
package com.gmail.royvandervegt;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.gmail.royvandervegt.model.FilterValue;
import com.gmail.royvandervegt.model.ItemData;
import com.gmail.royvandervegt.view.SummaryListView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.hootsuite.nachos.NachoTextView;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import app.csv.read.CsvImporter;
import app.csv.read.CsvParseException;
import app.db.DatabaseHelper;
import app.csv.schema.CsvExporter;
import app.csv.schema.Exporter;
import app.csv.schema.HtmlExporter;
import app.util.AppPreferences;
import app.util.UiUtils;
import common.work.items.helper.DurationCalculator;

import java.io.IOException;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Drawer host activity whose navigation listener switches between filters, export, import and
 * settings.
 */
public class SummaryActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * The public view fields are assigned in onCreate; refreshSummary and exportData dereference
     * them, so they must not run before onCreate.
     */
    public TextView dateIntervalText;
    public TextView durationText;
    public NachoTextView filterEditText;
    public View divider;
    public TextView dateIntervalDescriptionText;
    public TextView durationDescriptionText;
    public SummaryListView summaryListView;
    public NavigationView navigationView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summary);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = findViewById(R.id.fab);
        // Opens RegistrationActivity in create mode ("Edit" false); request code 0 makes
        // onActivityResult reload the list when it returns.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent registrationIntent = new Intent(view.getContext(),
                        RegistrationActivity.class);
                registrationIntent.putExtra("Edit", false);
                startActivityForResult(registrationIntent, 0);
            }
        });

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's hamburger icon to the drawer; syncState sets the icon to
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        // This activity receives drawer clicks in onNavigationItemSelected.
        navigationView.setNavigationItemSelectedListener(this);

        // Initialize the views
        divider = findViewById(R.id.divider);
        dateIntervalText = findViewById(R.id.textViewPeriod);
        dateIntervalDescriptionText = findViewById(R.id.textViewPeriodDescription);
        durationText = findViewById(R.id.textViewTotals);
        durationDescriptionText = findViewById(R.id.textViewTotalsDescription);
        filterEditText = findViewById(R.id.filterEditText);
        summaryListView = findViewById(R.id.summaryListView);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.summary_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Request code 3 has no branch in onActivityResult, so returning from settings reloads
        // only through onResume.
        if (id == R.id.action_settings) {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivityForResult(intent, 3);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // The custom filter screen returns its range and keyword as extras; they are stored
            // under the same keys that refreshSummary reads.
            case 2:
                if (resultCode != RESULT_CANCELED) {
                    AppPreferences sharedPrefs = AppPreferences.getInstance(this);

                    // The custom filter becomes the selected filter only once the filter screen
                    // returns a result that is not a cancel.
                    sharedPrefs.setSelectedFilter(R.id.nav_filter_custom);
                    String start = data.getStringExtra("filter_start");
                    AppPreferences.preferences.edit().putString("filterstart", start).apply();
                    String end = data.getStringExtra("filter_end");
                    AppPreferences.preferences.edit().putString("filterend", end).apply();
                    sharedPrefs.setFilterKeyword(data.getStringExtra("filter_keyword"));

                    refreshSummary();
                } else {
                    AppPreferences sharedPrefs = AppPreferences.getInstance(this);
                    // On cancel the drawer was already showing custom as checked, because
                    // onNavigationItemSelected returned true for it, so the previously stored
                    // filter is checked again.
                    navigationView.setCheckedItem(sharedPrefs.getSelectedFilter());
                }

                break;
            // Codes 0 and 1 only need the list reloaded from the database.
            case 0:
            case 1:
                refreshSummary();
                break;

            // Import from the file picked in the chooser started with code 6; nothing happens
            // unless the picker returns RESULT_OK.
            case 6:
                if (resultCode == RESULT_OK) {
                    Uri uri = data.getData();
                    CsvImporter csvImporter = new CsvImporter(this);

                    // getHelper here is balanced by releaseHelper after the cleanup query below;
                    // both must stay paired.
                    DatabaseHelper helper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
                    Dao<ItemData, Integer> itemDao = helper.getItemDao();
                    Dao<FilterValue, Integer> filterValueDao = helper.getFilterValueDao();

                    try {
                        for (ItemData itemData : csvImporter.readItems(uri)) {
                            // Rows whose break does not fit between their start and end times, as
                            // judged by ItemData.isValidBreakLength, are skipped rather than
                            // saved.
                            if (ItemData.isValidBreakLength(itemData.getStartTimeObject(), itemData.getEndTimeObject(), itemData.getBreakDuration())) {
                                // A missing filter value is saved as the empty string.
                                String filterValue = itemData.getFilterValue().getFilterValue() == null ? "" : itemData.getFilterValue().getFilterValue();
                                DurationCalculator.saveItem(itemDao, filterValueDao, itemData, filterValue);
                            }
                        }
                    } catch (CsvParseException e) {
                        // Indefinite snackbar with a no-op OK action, so the parse error stays
                        // visible until the user dismisses it.
                        Snackbar.make(
                                findViewById(R.id.fab), "CSV invalid: " + e.getMessage(),
                                Snackbar.LENGTH_INDEFINITE)
                                .setAction("OK", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                })
                                .show();
                    } catch (IOException e) {
                        Snackbar.make(
                                findViewById(R.id.fab), "CSV invalid: " + e.getMessage(),
                                Snackbar.LENGTH_INDEFINITE)
                                .setAction("OK", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                })
                                .show();
                    }

                    // Remove filter values that are no longer used by any item
                    try {
                        // Runs after the import whether or not it threw, deleting every
                        // filtervalue row that no itemdata row references; an SQLException here is
                        // rethrown unchecked.
                        filterValueDao.updateRaw("DELETE FROM filtervalue WHERE NOT EXISTS(" +
                                " SELECT filtervalueid FROM itemdata i WHERE i.filtervalueid = filtervalue.filtervalueid);");
                    } catch (SQLException e) {
                        throw new RuntimeException(e);
                    }
                    OpenHelperManager.releaseHelper();
                    refreshSummary();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        AppPreferences sharedPrefs = AppPreferences.getInstance(this);
        navigationView.setCheckedItem(sharedPrefs.getSelectedFilter());

        refreshSummary();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean selectItem = true;
        boolean refreshList = false;

        if (id == R.id.nav_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            selectItem = false;
        } else if (id == R.id.nav_export) {
            // The export id doubles as the permission request code, so onRequestPermissionsResult
            // can repeat the same export after the grant.
            exportOrRequestPermission(4);
            selectItem = false;
        } else if (id == R.id.nav_export_csv) {
            exportOrRequestPermission(5);
            selectItem = false;
        } else if (id == R.id.nav_import_csv) {
            // Any text MIME type can be picked; the result comes back to onActivityResult with
            // code 6.
            Intent importIntent = new Intent(Intent.ACTION_GET_CONTENT);
            importIntent.setType("text/*");
            Intent intent = Intent.createChooser(importIntent, "Choose a file");
            startActivityForResult(intent, 6);
            selectItem = false;
        } else if (item.getGroupId() == R.id.group_nav) {
            AppPreferences sharedPrefs = AppPreferences.getInstance(this);
            GregorianCalendar calendarBegin = new GregorianCalendar();
            GregorianCalendar calendarEnd = new GregorianCalendar();
            switch (id) {
                // Show-all clears the stored range but keeps the keyword; refreshSummary ignores
                // both in this mode.
                case R.id.nav_filter_show_all:
                    sharedPrefs.setSelectedFilter(id);
                    AppPreferences.preferences.edit().putString("filterstart", null).apply();
                    AppPreferences.preferences.edit().putString("filterend", null).apply();
                    refreshList = true;
                    break;
                // The range runs from exactly one week before now to now. For example, when opened
                // on a Thursday at 14:00, it starts at 14:00 on the Thursday before. The keyword
                // is cleared.
                case R.id.nav_filter_week:
                    sharedPrefs.setSelectedFilter(id);
                    calendarBegin.add(GregorianCalendar.WEEK_OF_YEAR, -1);
                    sharedPrefs.setFilterStart(calendarBegin);
                    sharedPrefs.setFilterEnd(calendarEnd);
                    sharedPrefs.setFilterKeyword(null);
                    refreshList = true;
                    break;
                case R.id.nav_filter_month:
                    sharedPrefs.setSelectedFilter(id);
                    // Same as the week case with a one-month offset; GregorianCalendar clamps the
                    // day, so from the 31st it lands on the last day of a shorter previous month.
                    calendarBegin.add(GregorianCalendar.MONTH, -1);
                    sharedPrefs.setFilterStart(calendarBegin);
                    sharedPrefs.setFilterEnd(calendarEnd);
                    sharedPrefs.setFilterKeyword(null);
                    refreshList = true;
                    break;
                case R.id.nav_filter_year:
                    sharedPrefs.setSelectedFilter(id);
                    calendarBegin.add(GregorianCalendar.YEAR, -1);
                    sharedPrefs.setFilterStart(calendarBegin);
                    sharedPrefs.setFilterEnd(calendarEnd);
                    sharedPrefs.setFilterKeyword(null);
                    refreshList = true;
                    break;
                // The custom filter is not stored here; onActivityResult stores it, for code 2,
                // once the filter screen returns a result.
                case R.id.nav_filter_custom:
                    Intent filterIntent = new Intent(
                            this, FilterSettingsActivity.class);
                    startActivityForResult(filterIntent, 2);
                    break;
                default:
                    break;
            }
        }

        // The custom filter and the action entries rely on onActivityResult or onResume to reload
        // instead.
        if (refreshList) {
            refreshSummary();
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return selectItem;
    }

    /**
     * Reloads items for the stored filter. Show-all lists every item with the header hidden; any
     * other filter restricts by date range and optional keyword, then fills the header. Database
     * errors are printed and the list shows whatever data held at that point.
     */
    public final void refreshSummary() {
        String filterValue = null;
        List<ItemData> data = null;

        AppPreferences sharedPrefs = AppPreferences.getInstance(this);
        DatabaseHelper helper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        Dao<ItemData, Integer> itemDao = helper.getItemDao();
        // The summary header is shown for every filter except show-all, and this flag drives the
        // visibility block at the end.
        boolean showSummary = sharedPrefs.getSelectedFilter() != R.id.nav_filter_show_all;
        if (showSummary) {
            String filterStart = AppPreferences.preferences.getString("filterstart", null);
            String filterEnd = AppPreferences.preferences.getString("filterend", null);
            filterValue = AppPreferences.preferences.getString("filterkeyword", null);

            GregorianCalendar calendarBegin = new GregorianCalendar();
            GregorianCalendar calendarEnd = new GregorianCalendar();
            // When either stored bound is missing or fails to parse, the calendars stay at the
            // current time, and the header then shows a range of that instant.
            if (filterStart != null && filterEnd != null) {
                try {
                    calendarBegin.setTime(
                            ItemData.DATE_TIME_FORMATTER.parse(filterStart));
                    calendarEnd.setTime(
                            ItemData.DATE_TIME_FORMATTER.parse(filterEnd));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            Dao<FilterValue, Integer> filterValuesDao = helper.getFilterValueDao();

            String sortOrder = sharedPrefs.getSortOrder();

            data = new ArrayList<>();
            // Quotes are doubled because the value ends up in the SQL statement
            String escapedValue = filterValue != null ? filterValue.replaceAll("'", "''") : null;
            // Any sort order other than "ASC" sorts descending.
            boolean ascending = sortOrder.equals("ASC");
            try {
                QueryBuilder<ItemData, Integer> builder =
                        itemDao.queryBuilder();
                // The keyword restricts results only when it is non-empty, by joining items to
                // filter values whose text matches it through LIKE.
                if (escapedValue != null && escapedValue.length() > 0) {
                    QueryBuilder<FilterValue, Integer> builderFilter =
                            filterValuesDao.queryBuilder();
                    Where<FilterValue, Integer> where = builderFilter.where();
                    where.like("filtervalue", escapedValue);

                    builder = builder.join(builderFilter);
                }

                // The raw stored strings bound the query, with the start date at or after
                // filterStart and the end date at or before filterEnd; the comparison therefore
                // follows the formatted text written by DATE_TIME_FORMATTER.
                builder.orderBy("startdate", ascending)
                        .where()
                        .ge(
                                "startdate",
                                filterStart)
                        .and()
                        .le(
                                "enddate",
                                filterEnd);
                PreparedQuery<ItemData> preparedQuery = builder.prepare();
                data = itemDao.query(preparedQuery);
            } catch (SQLException e) {
                e.printStackTrace();
            }

            dateIntervalText.setText(DateUtils.formatDateRange(
                    this,
                    calendarBegin.getTimeInMillis(),
                    calendarEnd.getTimeInMillis(),
                    0));

            filterEditText.setText(filterValue);
            long totalMillis = DurationCalculator.calculateTotalMillis(data);
            String durationLabel;
            // Real-hours mode prints hours and minutes. For example, 29,700,000 ms is 8 hours, and
            // 495 minutes mod 60 is 15, giving "8:15".
            if (sharedPrefs.isRealHours()) {
                durationLabel = String.format(Locale.getDefault(), "%d:%02d",
                        TimeUnit.MILLISECONDS.toHours(totalMillis),
                        TimeUnit.MILLISECONDS.toMinutes(totalMillis) % TimeUnit.HOURS.toMinutes(1));
            } else {
                // Decimal mode sums per-item hours, each being minutes worked minus break minutes,
                // divided by 60. For example, 09:00–17:30 with a 30-minute break gives (510 − 30)
                // / 60 = 8.0.
                float hours = 0f;
                for (ItemData item : data) {
                    hours += (((item.getEndMillis() - item.getStartMillis()) / 60000.0F -
                            item.getBreakDuration()) / 60);
                }
                durationLabel = UiUtils.formatTwoDecimals(hours);
            }

            if (AppPreferences.preferences.getBoolean(
                    "pref_key_earnings",
                    false)) {
                // Earnings use the calculator's total truncated to whole minutes. For example, 495
                // minutes / 60 = 8.25 hours, and at a wage of 20 that is 165.00.
                float fractionalHours = (float)
                        TimeUnit.MILLISECONDS.toMinutes(totalMillis) /
                        TimeUnit.HOURS.toMinutes(1);
                float wage = sharedPrefs.getWage();
                DecimalFormat df = new DecimalFormat("\u00a40.00");
                durationLabel += " (" + df.format(wage * fractionalHours) + ")";
            }

            durationText.setText(durationLabel);

            if (filterValue != null) {
                // Turns the whole keyword text into a single chip; this runs after setText because
                // it works on the text just set.
                filterEditText.chipify(0, filterValue.length());
            }
        } else {
            String sortOrder = sharedPrefs.getSortOrder();
            try {
                data = itemDao.queryBuilder()
                        .orderBy("startdate", sortOrder.equals("ASC"))
                        .query();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        // Released before the UI update, matching the getHelper at the start of the method.
        OpenHelperManager.releaseHelper();
        summaryListView.updateList(data);

        int headerVisibility = showSummary ? View.VISIBLE : View.GONE;
        divider.setVisibility(headerVisibility);
        dateIntervalText.setVisibility(headerVisibility);
        dateIntervalDescriptionText.setVisibility(headerVisibility);
        durationText.setVisibility(headerVisibility);
        durationDescriptionText.setVisibility(headerVisibility);
        // The keyword chip is shown only in summary mode and only when a non-empty keyword is
        // stored.
        filterEditText.setVisibility((showSummary && filterValue != null && filterValue.length() > 0)
                ? View.VISIBLE : View.GONE);
    }

    /**
     * Exports the items currently in the list adapter through the HTML (4) or CSV (5) exporter;
     * any other id throws IllegalStateException.
     */
    public final boolean exportData(int id) {
        Exporter exporter;
        switch (id) {
            case 5:
                exporter = new CsvExporter(this);
                break;
            case 4:
                exporter = new HtmlExporter(this);
                break;
            default:
                throw new IllegalStateException("Invalid exporter");
        }

        List<ItemData> data;
        GregorianCalendar begin;
        GregorianCalendar end;
        AppPreferences sharedPrefs = AppPreferences.getInstance(this);
        // Show-all has no stored range, so the bounds come from the first and last item dates in
        // the list; filters use the stored range strings.
        if (sharedPrefs.getSelectedFilter() == R.id.nav_filter_show_all) {
            data = summaryListView.getAdapter().entries;
            begin = UiUtils.parseDate(summaryListView.getFirstItemDataDate());
            end = UiUtils.parseDate(summaryListView.getLastItemDataDate());
        } else {
            data = summaryListView.getAdapter().entries;
            String beginString = AppPreferences.preferences.getString("filterstart", null);
            begin = UiUtils.parseDate(beginString);
            end = UiUtils.parseDate(AppPreferences.preferences.getString("filterend", null));
        }

        return exporter.export(data, begin, end);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 5:
                // Got access to external storage?
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    boolean result = exportData(requestCode);
                    showExportResult(result);
                } else {
                    // Permission to write external storage denied
                    Snackbar.make(
                            findViewById(R.id.fab), R.string.error_permission_external_storage,
                            Snackbar.LENGTH_LONG)
                            .show();
                }
                break;
            case 4:
                // Got access to external storage?
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    boolean result = exportData(requestCode);
                    showExportResult(result);
                } else {
                    // Permission to write external storage denied
                    Snackbar.make(
                            findViewById(R.id.fab), R.string.error_permission_external_storage,
                            Snackbar.LENGTH_LONG)
                            .show();
                }
                break;
            // Any other request code also shows the storage-permission error.
            default:
                Snackbar.make(
                        findViewById(R.id.fab), R.string.error_permission_external_storage,
                        Snackbar.LENGTH_LONG)
                        .show();
                break;
        }
    }

    public final void showExportResult(boolean result) {
        // One snackbar reports the success or failure that the exporter returned.
        String message = (result ? "Exported work times" : "Exporting work times failed");
        Snackbar.make(
                findViewById(R.id.fab), message,
                Snackbar.LENGTH_LONG)
                .show();
    }

    /**
     * Exports at once when write access is already granted; otherwise the system prompt answers
     * through onRequestPermissionsResult with id as the request code.
     */
    public final void exportOrRequestPermission(int id) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            boolean result = exportData(id);
            showExportResult(result);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, id);
        }
    }
}
