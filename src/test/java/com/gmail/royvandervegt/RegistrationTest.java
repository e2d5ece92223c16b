/*
 * Drives the registration screen end to end. A test opens the screen from the add button or by
 * tapping a list row, and sets the date and times by calling the picker listeners directly. Saving
 * finishes the screen, and its result is handed back to the summary. The test then reads the row's
 * texts and the database. startWith seeds one row directly and relies on a pause and resume of the
 * summary to bring that row into the list. The remaining tests check ItemData rules: the break
 * must be strictly shorter than the span, an end at or before the start moves to the next day, and
 * an item survives a parcel round trip.
 */
package com.gmail.royvandervegt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Parcel;
import android.view.View;
import android.widget.ListAdapter;

import com.gmail.royvandervegt.model.FilterValue;
import com.gmail.royvandervegt.model.ItemData;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

public class RegistrationTest extends AppTest {

    private RegistrationActivity openNew() {
        summary.findViewById(R.id.fab).performClick();
        return follow(RegistrationActivity.class);
    }

    private RegistrationActivity openRow(int position) {
        row(position).performClick();
        // A row tap must start the screen for a result with request code 1.
        assertEquals(1, shadowOf(summary).peekNextStartedActivityForResult().requestCode);
        return follow(RegistrationActivity.class);
    }

    /** Picks the times as the dialogs report them. */
    private static void times(RegistrationActivity reg, int startHour, int startMinute, int endHour, int endMinute) {
        reg.findViewById(R.id.buttonStart).performClick();
        // Each button is clicked first so its dialog exists, then the listener is called as if the
        // person picked the time.
        reg.startTimeHelper.onTimeSet(reg.startTimePickerDialog, startHour, startMinute, 0);
        reg.findViewById(R.id.buttonEnd).performClick();
        reg.endTimeHelper.onTimeSet(reg.endTimePickerDialog, endHour, endMinute, 0);
    }

    private void save(RegistrationActivity reg) {
        reg.findViewById(R.id.toolbarSaveButton).performClick();
        // Only a valid save finishes the screen with RESULT_OK. returnResult then delivers that
        // result to the summary.
        assertTrue(reg.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
        returnResult(reg);
    }

    /** The row's texts once the list has laid out, with the formatter's thin spaces as plain ones. */
    private List<String> rowTexts(int position) {
        List<String> texts = new ArrayList<>();
        for (String text : texts(row(position))) {
            // \p{Zs} matches every space separator, so the narrow spaces the time formatter puts
            // before AM or PM compare as ordinary spaces.
            texts.add(text.replaceAll("\\p{Zs}", " "));
        }
        return texts;
    }

    /** The laid-out row view of the summary list at the position. */
    private View row(int position) {
        idle();
        // getChildAt counts attached children, which match list positions only while the list is
        // scrolled to its top.
        return summary.summaryListView.recyclerView.getChildAt(position);
    }

    private void startWith(String start, String end, int breakMinutes, String description, String filter) {
        start();
        addItem(start, end, breakMinutes, description, filter);
        summaryController.pause().resume();
    }

    @Test
    public void newItemIsListedAndItsFilterValueSuggestedNextTime() {
        start();
        RegistrationActivity reg = openNew();
        reg.findViewById(R.id.buttonDate).performClick();
        // Calendar months start at 0, so 0 is January.
        reg.dateHelper.onDateSet(reg.datePickerDialog, 2024, 0, 5);
        times(reg, 8, 0, 16, 30);
        // Index 2 is the 30-minute break, shown below as "Break: 30 min".
        reg.breakSpinnerHelper.spinner.setSelectedIndex(2);
        reg.descriptionField.setText("Site visit");
        // Moving focus into the filter field and then back to the description turns the typed text
        // into a chip.
        reg.filterView.requestFocus();
        reg.filterView.setText("acme");
        reg.descriptionField.requestFocus();
        assertEquals(Collections.singletonList("acme"), reg.filterView.getChipValues());
        assertEquals(Arrays.asList("Fri, Jan 5, 2024", "8:00 AM", "4:30 PM"), Arrays.asList(
                reg.dateButton.getText().toString(), reg.startTimeButton.getText().toString(),
                reg.endTimeButton.getText().toString()));
        save(reg);

        assertEquals(1, listed().size());
        // 08:00 to 16:30 is 8.5 hours; taking off the 30-minute break leaves "Hours: 8".
        assertEquals(Arrays.asList("Fri", "1/5/24", "8:00 AM – 4:30 PM", "Site visit", "Break: 30 min", "Hours: 8"),
                rowTexts(0));
        List<FilterValue> values = helper().getFilterValueDao().queryForAll();
        assertEquals(1, values.size());
        assertEquals("acme", values.get(0).getFilterValue());
        assertEquals(values.get(0).getId(), listed().get(0).getFilterValue().getId());

        // A second new registration offers the stored value as a suggestion.
        ListAdapter offered = openNew().filterView.getAdapter();
        assertEquals(1, offered.getCount());
        assertEquals("acme", offered.getItem(0).toString());
    }

    @Test
    public void editShowsSavedValuesAndUpdatesTheSameRow() {
        startWith("20240105T080000", "20240105T163000", 20, "Site visit", "acme");
        int filterId = helper().getFilterValueDao().queryForAll().get(0).getId();
        RegistrationActivity reg = openRow(0);
        assertEquals("Edit work time", reg.getSupportActionBar().getTitle());
        assertEquals("Site visit", reg.descriptionField.getText().toString());
        assertEquals(Collections.singletonList("acme"), reg.filterView.getChipValues());
        assertEquals("8:00 AM", reg.startTimeButton.getText().toString());
        assertEquals("4:30 PM", reg.endTimeButton.getText().toString());
        assertEquals("Fri, Jan 5, 2024", reg.dateButton.getText().toString());
        // 20 minutes is not a preset, so opening the edit adds it as entry 5. The custom row,
        // marked by −1 minutes, moves to index 6.
        assertEquals(5, reg.breakSpinnerHelper.spinner.getSelectedIndex());
        assertEquals("20 minutes", reg.breakSpinnerHelper.spinner.getText().toString());
        assertEquals(-1, reg.breakSpinnerHelper.adapter.items.get(6).minutes);

        // The new end of 17:00 gives 9 hours minus 20 minutes, which is 8 h 40, shown as 8.67.
        reg.endTimeHelper.onTimeSet(reg.endTimePickerDialog, 17, 0, 0);
        save(reg);

        // The count stays at one because the item keeps its id and is updated, not created again.
        assertEquals(1, helper().getItemDao().countOf());
        assertEquals(Arrays.asList("Fri", "1/5/24", "8 AM – 5 PM", "Site visit", "Break: 20 min", "Hours: 8.67"),
                rowTexts(0));
        List<FilterValue> values = helper().getFilterValueDao().queryForAll();
        assertEquals(1, values.size());
        // The existing filter value is reused, so its id is unchanged.
        assertEquals(filterId, values.get(0).getId());
        assertEquals(filterId, listed().get(0).getFilterValue().getId());
    }

    @Test
    public void swapExchangesStartAndEnd() {
        start();
        RegistrationActivity reg = openNew();
        times(reg, 8, 0, 16, 30);
        // Swapping exchanges both the button labels and the helpers' calendars.
        reg.findViewById(R.id.imageViewSwapTimes).performClick();
        assertEquals("4:30 PM", reg.startTimeButton.getText().toString());
        assertEquals("8:00 AM", reg.endTimeButton.getText().toString());
        assertEquals(16, reg.startTimeHelper.calendar.get(GregorianCalendar.HOUR_OF_DAY));
        assertEquals(8, reg.endTimeHelper.calendar.get(GregorianCalendar.HOUR_OF_DAY));
    }

    @Test
    public void breakNotShorterThanSpanIsRefused() {
        start();
        RegistrationActivity reg = openNew();
        // The span is 15 minutes and index 2 is a 30-minute break. The save is refused: the error
        // shows, the screen stays open and nothing is stored.
        times(reg, 8, 0, 8, 15);
        reg.breakSpinnerHelper.spinner.setSelectedIndex(2);
        reg.findViewById(R.id.toolbarSaveButton).performClick();
        assertTrue(shown(reg).contains(reg.getString(R.string.registration_error_break)));
        assertFalse(reg.isFinishing());
        assertEquals(0, helper().getItemDao().countOf());
    }

    @Test
    public void endAtOrBeforeStartMovesToNextDay() {
        startWith("20240105T080000", "20240105T160000", 0, null, "");
        RegistrationActivity reg = openRow(0);
        // 22:00 to 06:00 has its end before its start, so the end moves to the next day and the
        // item counts 8 hours.
        times(reg, 22, 0, 6, 0);
        save(reg);
        // With no description and no break, those views are not visible and texts() skips them, so
        // the hours text is fourth.
        assertEquals("Hours: 8", rowTexts(0).get(3));
        assertEquals("20240106T060000", listed().get(0).getEndTime());
        // A null description and an empty filter store no filter value at all.
        assertNull(listed().get(0).getFilterValue());
        assertEquals(0, helper().getFilterValueDao().countOf());

        reg = openRow(0);
        // An end equal to the 22:00 start also moves to the next day, giving a full 24 hours.
        reg.endTimeHelper.onTimeSet(reg.endTimePickerDialog, 22, 0, 0);
        save(reg);
        assertEquals("Hours: 24", rowTexts(0).get(3));
    }

    @Test
    public void breakMustBeStrictlyShorterThanSpan() {
        GregorianCalendar start = new GregorianCalendar(2024, 0, 5, 8, 0);
        GregorianCalendar end = new GregorianCalendar(2024, 0, 5, 16, 0);
        // 08:00 to 16:00 is 480 minutes. 479 is accepted and 480 is not.
        assertTrue(ItemData.isValidBreakLength(start, end, 479));
        assertFalse(ItemData.isValidBreakLength(start, end, 480));
    }

    @Test
    public void itemSurvivesParcelWithAndWithoutFilterValue() {
        ItemData item = new ItemData();
        item.setStartTime("20240105T080000");
        item.setEndTime("20240106T061500");
        item.setBreakDuration(20);
        item.setDescription("Site visit");
        // The id is compared as 7L below, because ItemData's id is a long.
        item.id = 7;
        FilterValue value = new FilterValue("acme");
        value.setId(3);
        item.setFilterValue(value);

        ItemData copy = parcelled(item);
        assertEquals(Arrays.asList("20240105T080000", "20240106T061500", 20, "Site visit", 7L, 3, "acme"),
                Arrays.asList(copy.getStartTime(), copy.getEndTime(), copy.getBreakDuration(),
                        copy.getDescription(), copy.id, copy.getFilterValue().getId(),
                        copy.getFilterValue().getFilterValue()));
        // Equal start millis show that the copy's calendar was rebuilt from the parcel.
        assertEquals(item.getStartMillis(), copy.getStartMillis());

        item.setFilterValue(null);
        item.setDescription(null);
        // Moving the returned end calendar changes the item's end millis, and the copy must carry
        // the new end.
        item.getEndTimeObject().add(Calendar.MINUTE, 15);
        copy = parcelled(item);
        assertNull(copy.getFilterValue());
        assertNull(copy.getDescription());
        assertEquals(item.getEndMillis(), copy.getEndMillis());
    }

    private static ItemData parcelled(ItemData item) {
        Parcel parcel = Parcel.obtain();
        // writeParcelable stores the class name, so readParcelable needs a class loader that can
        // find ItemData's creator.
        parcel.writeParcelable(item, 0);
        parcel.setDataPosition(0);
        ItemData copy = parcel.readParcelable(ItemData.class.getClassLoader());
        // Recycling hands the parcel back to Android's pool once the copy has been read.
        parcel.recycle();
        return copy;
    }
}
