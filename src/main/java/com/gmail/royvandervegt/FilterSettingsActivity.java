/*
 * Lets the user pick a start date, an end date and a keyword, and returns them to the caller as
 * formatted strings. onCreate builds two DatePickerModel instances, each with its own picker
 * dialog. The activity is also an Observer, and its update refreshes the two date buttons. The
 * toolbar save button widens the chosen range to whole days, writes it and the keyword as extras
 * on the launching intent and finishes with RESULT_OK. The navigation icon finishes with
 * RESULT_CANCELED. The keyword field shows its first chip as plain text while focused and turns
 * its text into chips when focus leaves.
 */
package com.gmail.royvandervegt;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import app.ui.adapter.FilterValueAdapter;
import app.picker.DatePickerModel;

import androidx.appcompat.app.AppCompatActivity;

import com.gmail.royvandervegt.model.ItemData;
import com.google.android.material.button.MaterialButton;
import com.hootsuite.nachos.NachoTextView;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Observable;
import java.util.Observer;

public class FilterSettingsActivity extends AppCompatActivity
  implements View.OnClickListener, View.OnFocusChangeListener, Observer
{
  public DatePickerDialog endPickerDialog;
  /**
   * Holds the calendar read for the end of the range; the save step in onClick changes it in
   * place.
   */
  public DatePickerModel endDateHelper;
  public MaterialButton endButton;
  public DatePickerDialog startPickerDialog;
  public DatePickerModel startDateHelper;
  public MaterialButton startButton;
  public NachoTextView keywordView;
  
  /**
   * Rewrites both button labels from the current model calendars; it runs once in onCreate and
   * again from update after each observed change.
   */
  public final void updateButtonTexts()
  {
    GregorianCalendar start = this.startDateHelper.calendar;
    GregorianCalendar end = this.endDateHelper.calendar;

    this.startButton.setText(DateUtils.formatDateTime(this, start.getTimeInMillis(), 0));
    this.endButton.setText(DateUtils.formatDateTime(this, end.getTimeInMillis(), 0));
  }

  @Override
  public void onClick(View v)
  {
    switch (v.getId())
    {
      case R.id.buttonEnd:
        // isAdded is true while the dialog fragment is already attached, so a second tap does not
        // show the same fragment again.
        if (!endPickerDialog.isAdded())
          endPickerDialog.show(getSupportFragmentManager(), "filter_end");
        break;
      case R.id.buttonStart:
        if (!startPickerDialog.isAdded())
          startPickerDialog.show(getSupportFragmentManager(), "filter_start");
        break;
      case R.id.toolbarSaveButton:
        // The start moves to 00:00:00 and the end to 23:59:59 of their chosen days so the range
        // covers both whole days; picking the 3rd to the 5th yields the 3rd 00:00:00 through the
        // 5th 23:59:59. These calls change the model calendars themselves.
        GregorianCalendar start = this.startDateHelper.calendar;
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);

        GregorianCalendar end = this.endDateHelper.calendar;
        end.set(Calendar.HOUR_OF_DAY, 23);
        end.set(Calendar.MINUTE, 59);
        end.set(Calendar.SECOND, 59);

        // The result goes back on the intent that started this activity, so any extras it already
        // carried are returned as well.
        Intent returnIntent = getIntent();

        String startDate = ItemData.DATE_TIME_FORMATTER.format(start.getTime());
        String endDate = ItemData.DATE_TIME_FORMATTER.format(end.getTime());

        returnIntent.putExtra("filter_start", startDate);
        returnIntent.putExtra("filter_end", endDate);
        // The keyword is the field's whole text, trimmed, and may be empty.
        returnIntent.putExtra("filter_keyword", this.keywordView.getText().toString().trim());

        setResult(RESULT_OK, returnIntent);
        finish();
        break;
      default:
        Log.e("FilterSettingsActivity", "Default case in onclick(View v), with id: " + v.getId());
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_filter_settings);
    this.startButton = findViewById(R.id.buttonStart);
    this.endButton = findViewById(R.id.buttonEnd);
    this.startButton.setOnClickListener(this);
    this.endButton.setOnClickListener(this);
    this.startDateHelper = new DatePickerModel(this);
    this.endDateHelper = new DatePickerModel(this);
    this.startPickerDialog = this.startDateHelper.createPicker();
    this.endPickerDialog = this.endDateHelper.createPicker();
    this.keywordView = findViewById(R.id.nacho_text_view);
    this.keywordView.setAdapter(new FilterValueAdapter(this));
    this.keywordView.setOnFocusChangeListener(this);
    Toolbar toolbar = findViewById(R.id.toolbar);
    // The save button is inflated with the toolbar only as its layout parent, then added at the
    // end edge; its clicks go to onClick like the date buttons.
    View button = getLayoutInflater().inflate(R.layout.save_button, toolbar, false);
    button.setOnClickListener(this);
    toolbar.setNavigationIcon(R.drawable.ic_clear_24dp);
    toolbar.addView(button, new Toolbar.LayoutParams(Gravity.END));
    setSupportActionBar(toolbar);
    // Fills the labels now so the buttons show the initial dates before any picker change arrives.
    updateButtonTexts();
  }

  @Override
  public void onFocusChange(View v, boolean hasFocus)
  {
    if (v == this.keywordView)
    {
      // Gaining focus with chips present replaces the content with the first chip's value as
      // editable text and puts the cursor at its end; any further chips are not kept in the text.
      if ((hasFocus) && (this.keywordView.getAllChips().size() > 0))
      {
        this.keywordView.setText(this.keywordView.getChipValues().get(0));
        this.keywordView.setSelection(keywordView.getText().length());
        return;
      }
      // Losing focus with text turns the entire text, from index 0 to its length, into chips.
      if ((!hasFocus) && (this.keywordView.getText().length() > 0))
        this.keywordView.chipify(0, this.keywordView.getText().length());
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    // This is the toolbar navigation icon. With RESULT_CANCELED the caller keeps its current
    // filter.
    if (item.getItemId() == android.R.id.home)
    {
      setResult(RESULT_CANCELED);
      onBackPressed();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void update(Observable observable, Object data)
  {
    // Called when an observed model changes; only the labels are refreshed here.
    updateButtonTexts();
  }
}
