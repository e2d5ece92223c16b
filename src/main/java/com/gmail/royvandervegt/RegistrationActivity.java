/*
 * Creates a new work item or edits an existing one, then stores it through the ORMLite DAOs.
 * onCreate reads the "Edit" extra, which is true when absent. It either loads an ItemData parcel
 * or starts a fresh item spanning the last hour. It then builds one date model, two time models,
 * their picker dialogs and the break spinner, and in edit mode restores the item's break,
 * description and filter. The activity observes the models and relabels its buttons on each
 * update. Saving combines the date with both times, checks the break and writes the item with its
 * filter text. It then deletes filter values that no item uses and finishes with RESULT_OK.
 */
package com.gmail.royvandervegt;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import app.spinner.SpinnerController;
import app.ui.adapter.BreakDurationAdapter;
import app.ui.adapter.FilterValueAdapter;
import app.db.DatabaseHelper;
import app.picker.DatePickerModel;
import app.picker.TimePickerModel;

import common.work.items.helper.DurationCalculator;

import androidx.appcompat.app.AppCompatActivity;

import com.gmail.royvandervegt.model.FilterValue;
import com.gmail.royvandervegt.model.ItemData;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.hootsuite.nachos.NachoTextView;
import com.jaredrummler.materialspinner.MaterialSpinner;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.Observable;
import java.util.Observer;

public class RegistrationActivity extends AppCompatActivity
        implements Observer, View.OnClickListener, View.OnFocusChangeListener
{
    /**
     * The entity being edited or created; the save step in onClick writes the chosen values into
     * it before saving.
     */
    public ItemData itemData;

    public MaterialButton dateButton;
    public TimePickerModel endTimeHelper;
    public TimePickerDialog endTimePickerDialog;
    public MaterialButton endTimeButton;
    public DatePickerDialog datePickerDialog;
    public DatePickerModel dateHelper;
    public SpinnerController breakSpinnerHelper;
    public TimePickerModel startTimeHelper;
    public TimePickerDialog startTimePickerDialog;
    public MaterialButton startTimeButton;
    public NachoTextView filterView;
    public EditText descriptionField;
    /**
     * Set from the "Edit" extra in onCreate; it is true when the extra is missing.
     */
    public boolean isEditMode = false;

    /**
     * The date label shows weekday and year in abbreviated form, and each time label uses the
     * device's 12- or 24-hour format from DateFormat.getTimeFormat.
     */
    public final void updateTimeButtons()
    {
        this.dateButton.setText(DateUtils.formatDateTime(this, this.dateHelper.calendar.getTimeInMillis(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR
                        | DateUtils.FORMAT_ABBREV_ALL));
        this.startTimeButton.setText(DateFormat.getTimeFormat(this).format(this.startTimeHelper.calendar.getTimeInMillis()));
        this.endTimeButton.setText(DateFormat.getTimeFormat(this).format(this.endTimeHelper.calendar.getTimeInMillis()));
    }

    @Override
    public void onClick(View v)
    {
        // Every case except toolbarSaveButton returns, so only the save button reaches the code
        // after the switch.
        switch (v.getId())
        {
            default:
                return;
            // Only the hour of day, minute and second are passed to onTimeSet.
            case R.id.imageViewSwapTimes:
                // cached is a separate copy of the date model's calendar, taken before either
                // onTimeSet call, so its hour, minute and second are read as they stood before the
                // swap.
                GregorianCalendar cached = new GregorianCalendar();
                cached.setTime(this.dateHelper.calendar.getTime());

                GregorianCalendar end = this.endTimeHelper.calendar;

                this.startTimeHelper.onTimeSet(null, end.get(Calendar.HOUR_OF_DAY), end.get(Calendar.MINUTE),
                        end.get(Calendar.SECOND));
                this.endTimeHelper.onTimeSet(null, cached.get(Calendar.HOUR_OF_DAY), cached.get(Calendar.MINUTE),
                        cached.get(Calendar.SECOND));
                return;
            case R.id.buttonDate:
                if (!this.datePickerDialog.isAdded())
                    this.datePickerDialog.show(getSupportFragmentManager(), "datePickerDialog");
                return;
            case R.id.buttonStart:
                if (!this.startTimePickerDialog.isAdded())
                    this.startTimePickerDialog.show(getSupportFragmentManager(), "timePickerDialogStart");
                return;
            case R.id.buttonEnd:
                if (!this.endTimePickerDialog.isAdded())
                    this.endTimePickerDialog.show(getSupportFragmentManager(), "timePickerDialogEnd");
                return;
            case R.id.toolbarSaveButton:
        }

        // Both times are built with copyDate against the calendar of the date model.
        GregorianCalendar startTime = this.startTimeHelper.copyDate(this.dateHelper.calendar);
        GregorianCalendar endTime = this.endTimeHelper.copyDate(this.dateHelper.calendar);

        // An end at or before the start means the entry crosses midnight, so the end moves one day
        // on. For example, 22:00 to 06:00 becomes 22:00 to 06:00 on the next day. Equal times give
        // 24 hours.
        if (startTime.compareTo(endTime) >= 0)
            endTime.add(Calendar.DAY_OF_MONTH, 1);

        BreakDurationAdapter breakAdapter = this.breakSpinnerHelper.adapter;
        // The break length is the minutes of the spinner option at the selected index.
        int breakMinutes= breakAdapter.items.get(this.breakSpinnerHelper.spinner.getSelectedIndex()).minutes;
        // ItemData.isValidBreakLength applies the rule; if it fails, a long Snackbar is shown and
        // the activity stays open with nothing saved.
        boolean invalidEntry = !ItemData.isValidBreakLength(startTime, endTime, breakMinutes);

        if (invalidEntry)
        {
            Snackbar.make(findViewById(android.R.id.content), getString(R.string.registration_error_break),
                    Snackbar.LENGTH_LONG).show();
            return;
        }

        // The helper comes from OpenHelperManager; its item and filter-value DAOs are both handed
        // to DurationCalculator.saveItem.
        DatabaseHelper helper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        RuntimeExceptionDao<ItemData, Integer> itemDAO = helper.getItemDao();
        RuntimeExceptionDao<FilterValue, Integer> valueDAO= helper.getFilterValueDao();

        String description = this.descriptionField.getText().toString().trim();

        this.itemData.setBreakDuration(breakMinutes);
        this.itemData.setStartTimeObject(startTime);
        this.itemData.setEndTimeObject(endTime);
        // A blank or whitespace-only description is stored as null, not as an empty string.
        this.itemData.setDescription(description.equals("") ? null : description);

        // The filter is passed as the field's whole trimmed text.
        DurationCalculator.saveItem(itemDAO, valueDAO, this.itemData, this.filterView.getText().toString().trim());
        // Deletes every filtervalue row whose filtervalueid no itemdata row references. It runs
        // after saveItem, so the saved item's current reference is already counted.
        valueDAO.updateRaw("DELETE FROM filtervalue WHERE NOT EXISTS( SELECT filtervalueid FROM itemdata i WHERE i.filtervalueid = filtervalue.filtervalueid);");

        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        Toolbar toolbar = findViewById(R.id.toolbar);
        LayoutInflater inflater = getLayoutInflater();
        // The save button is inflated with the toolbar only as its layout parent, then added at
        // the end edge; its clicks reach onClick.
        View button = inflater.inflate(R.layout.save_button, toolbar, false);

        button.setOnClickListener(this);
        toolbar.setNavigationIcon(R.drawable.ic_clear_24dp);
        toolbar.addView(button, new Toolbar.LayoutParams(Gravity.END));

        setSupportActionBar(toolbar);

        Intent receivingIntent = getIntent();

        this.isEditMode = receivingIntent.getBooleanExtra("Edit", true);

        if (this.isEditMode)
        {
            getSupportActionBar().setTitle(getString(R.string.title_activity_registration_edit));
            // In edit mode the item comes from the "itemdata" parcelable extra, and its own start
            // and end times seed the pickers.
            this.itemData = receivingIntent.getParcelableExtra("itemdata");
        }
        else
        {
            this.itemData = new ItemData();
        }

        this.descriptionField = findViewById(R.id.editTextDescription);
        this.dateButton = findViewById(R.id.buttonDate);
        this.startTimeButton = findViewById(R.id.buttonStart);
        this.endTimeButton = findViewById(R.id.buttonEnd);

        ImageView swapTimesButton = findViewById(R.id.imageViewSwapTimes);

        this.filterView = findViewById(R.id.filterEditText);
        this.filterView.setAdapter(new FilterValueAdapter(this));
        this.filterView.setOnFocusChangeListener(this);
        // Touching a chip makes it editable text again, moved to the end
        this.filterView.enableEditChipOnTouch(true, false);

        this.dateButton.setOnClickListener(this);
        this.startTimeButton.setOnClickListener(this);
        this.endTimeButton.setOnClickListener(this);
        swapTimesButton.setOnClickListener(this);

        GregorianCalendar startTime;
        GregorianCalendar endTime;

        if (isEditMode)
        {
            startTime = this.itemData.getStartTimeObject();
            endTime = this.itemData.getEndTimeObject();
        }
        else
        {
            // A new entry defaults to the last hour, from now minus one hour to now; opened at
            // 14:30 it shows 13:30 to 14:30.
            startTime = new GregorianCalendar();
            startTime.add(Calendar.HOUR_OF_DAY, -1);
            endTime = new GregorianCalendar();
        }

        // The date model is seeded from the start time, so the entry's date is the start's date.
        this.dateHelper = new DatePickerModel(startTime, this);
        this.startTimeHelper = new TimePickerModel(startTime, this);
        this.endTimeHelper = new TimePickerModel(endTime, this);

        this.datePickerDialog = this.dateHelper.createPicker();
        this.startTimePickerDialog = this.startTimeHelper.createPicker(this);
        this.endTimePickerDialog = this.endTimeHelper.createPicker(this);

        MaterialSpinner spinner = findViewById(R.id.spinner);
        this.breakSpinnerHelper = new SpinnerController(spinner);

        if (this.isEditMode)
        {
            // Edit mode selects the spinner option whose minutes equal the stored break; the loop
            // stops at the first match.
            boolean isFound = false;
            BreakDurationAdapter.BreakOption value = new BreakDurationAdapter.BreakOption(this, this.itemData.getBreakDuration());
            BreakDurationAdapter adapter = this.breakSpinnerHelper.adapter;

            for (int index = 0; index < adapter.getCount(); index++)
            {
                if (adapter.items.get(index).minutes != value.minutes)
                    continue;
                isFound = true;
                this.breakSpinnerHelper.spinner.setSelectedIndex(index);
                break;
            }

            if (!isFound)
            {
                // If no option matches, the stored length is inserted before the last option and
                // selected. With five options it goes in at index 4, and the former last option
                // moves to index 5.
                int index = adapter.getCount() - 1;

                adapter.items.add(index, value);
                adapter.notifyDataSetChanged();

                this.breakSpinnerHelper.spinner.setSelectedIndex(index);
                this.breakSpinnerHelper.spinner.setSelectedIndex(index);
            }

            // A null description leaves the field empty.
            if (this.itemData.getDescription() != null)
                this.descriptionField.setText(this.itemData.getDescription());

            if (this.itemData.getFilterValue() != null)
            {
                this.filterView.setText(this.itemData.getFilterValue().getFilterValue());
                // Process the restored filter text with the view's tokenizer
                this.filterView.chipifyAllUnterminatedTokens();
            }
        }

        updateTimeButtons();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        if (v == this.filterView)
        {
            // Gaining focus with chips turns the first chip's value back into editable text, with
            // the cursor at its end.
            if ((hasFocus) && (this.filterView.getAllChips().size() > 0))
            {
                this.filterView.setText(this.filterView.getChipValues().get(0));
                this.filterView.setSelection(this.filterView.getText().length());
            }
            else if ((!hasFocus) && (this.filterView.getText().length() > 0))
            {
                // Losing focus with text first chipifies the remaining tokens. It then joins all
                // chip and token values with no separator and sets the field to that single value,
                // so chips "a" and "b" become "ab".
                this.filterView.chipifyAllUnterminatedTokens();

                StringBuilder builder = new StringBuilder();

                for (String element : this.filterView.getChipAndTokenValues())
                    builder.append(element);

                this.filterView.setText(Collections.singletonList(builder.toString()));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            // The navigation icon acts as back. No result is set here, so only the save path
            // reports RESULT_OK.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void update(Observable observable, Object data)
    {
        // Called by an observed model; relabels the date button and both time buttons.
        updateTimeButtons();
    }
}
