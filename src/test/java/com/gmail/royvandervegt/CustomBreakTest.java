/*
 * Tests the custom entry of the break dropdown on a new registration. The tests open the screen
 * from the summary's add button and pick the dropdown's last row. They type minutes into the
 * dialog it shows and then confirm or cancel it. A valid number becomes a new selected entry that
 * is saved with the item. Cancelling, a blank entry or a number too large for an int all go back
 * to the first option and add no entry.
 */
package com.gmail.royvandervegt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.jaredrummler.materialspinner.MaterialSpinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CustomBreakTest extends AppTest {

    /**
     * Set by openRegistration, and used afterwards by chooseCustom.
     */
    private MaterialSpinner spinner;

    private RegistrationActivity openRegistration() {
        start();
        summary.findViewById(R.id.fab).performClick();
        RegistrationActivity registration = follow(RegistrationActivity.class);
        spinner = registration.findViewById(R.id.spinner);
        return registration;
    }

    /** Taps the dropdown's last row, the custom option, and returns the dialog it opens. */
    private AlertDialog chooseCustom() {
        ListView list = spinner.getListView();
        int last = list.getAdapter().getCount() - 1;
        // The popup is never shown, so the row view is built straight from the adapter. For
        // example, a count of 6 gives index 5 as the last row.
        View row = list.getAdapter().getView(last, null, list);
        assertEquals("Custom…", texts(row).get(0));
        list.performItemClick(row, last, list.getAdapter().getItemId(last));
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static EditText input(View view) {
        // Searches depth first and returns the edit text of the first TextInputLayout found, or
        // null if there is none.
        if (view instanceof TextInputLayout) return ((TextInputLayout) view).getEditText();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = input(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private void confirm(AlertDialog dialog, String minutes) {
        // The text must be set before the positive button is pressed, because the press reads it.
        input(dialog.getWindow().getDecorView()).setText(minutes);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void customMinutesAreAddedSelectedAndSaved() {
        RegistrationActivity registration = openRegistration();
        confirm(chooseCustom(), "20");
        // The adapter grows from 6 to 7 entries. The new 20-minute entry sits at index 5, and the
        // custom row moves behind it.
        assertEquals(5, spinner.getSelectedIndex());
        assertEquals("20 minutes", spinner.getText().toString());
        assertEquals(7, registration.breakSpinnerHelper.adapter.getCount());
        registration.findViewById(R.id.toolbarSaveButton).performClick();
        returnResult(registration);
        // The break is checked both in the stored row and in the list reloaded after the result.
        assertEquals(20, helper().getItemDao().queryForAll().get(0).getBreakDuration());
        assertEquals(20, listed().get(0).getBreakDuration());
    }

    @Test
    public void cancelEmptyOrNoIntEntryGoesBackToNoBreak() {
        RegistrationActivity registration = openRegistration();
        // Cancelling without typing anything must also reset the selection.
        chooseCustom().cancel();
        idle();
        assertEquals(0, spinner.getSelectedIndex());
        assertEquals("No break", spinner.getText().toString());
        confirm(chooseCustom(), "");
        assertEquals(0, spinner.getSelectedIndex());
        assertEquals("No break", spinner.getText().toString());
        // This value is larger than int can hold, so it is treated like invalid input. The adapter
        // stays at 6 entries.
        confirm(chooseCustom(), "99999999999");
        assertEquals(0, spinner.getSelectedIndex());
        assertEquals(6, registration.breakSpinnerHelper.adapter.getCount());
    }
}
