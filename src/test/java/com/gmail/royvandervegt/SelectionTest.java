/*
 * Drives multi-select and delete on the summary list through the running UI. startWith seeds items
 * and lays the list out, row and badge reach a laid-out row and its flip badge, flippedOver and
 * actionModeShown let animations finish before reading state, and delete taps the action mode's
 * delete entry and returns its confirmation dialog. After any change to the list, layout must run
 * again before row or badge is used.
 */
package com.gmail.royvandervegt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.gmail.royvandervegt.model.ItemData;
import com.gmail.royvandervegt.view.FlippableView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.ui.adapter.SummaryAdapter;

public class SelectionTest extends AppTest {

    private SummaryAdapter adapter;

    private void startWith(int items) {
        start();
        for (int i = 0; i < items; i++) {
            // Item i gets day digit i + 1 and is described Day i + 1, with a start of 8:00, an end
            // of 16:00 and no break.
            addItem("2024010" + (i + 1) + "T080000", "2024010" + (i + 1) + "T160000", 0, "Day " + (i + 1), "");
        }
        summary.refreshSummary();
        adapter = summary.summaryListView.getAdapter();
        layout();
    }

    private void layout() {
        idle();
        RecyclerView list = summary.summaryListView.getRecyclerView();
        // RecyclerView creates view holders only while laying out, so without this fixed 1080 by
        // 1920 pass row() gets no holder and throws a NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    private View row(int position) {
        return summary.summaryListView.getRecyclerView().findViewHolderForAdapterPosition(position).itemView;
    }

    private FlippableView badge(int position) {
        return row(position).findViewById(R.id.flippableView);
    }

    /** Lets the card flips run, then tells whether the row shows its second side. */
    private boolean flippedOver(int position) {
        // One second of looper time lets the flips end, so the alphas are final; the checks then
        // require the visible side and the row's selected state to agree with flipped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        FlippableView badge = badge(position);
        assertEquals(badge.flipped ? 1f : 0f, badge.secondView.getAlpha(), 0f);
        assertEquals(badge.flipped ? 0f : 1f, badge.firstView.getAlpha(), 0f);
        assertEquals(badge.flipped, row(position).isSelected());
        return badge.flipped;
    }

    private boolean actionModeShown() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The bar may not exist before any action mode has started, hence the null check; isShown
        // also needs every ancestor to be visible.
        View bar = summary.findViewById(androidx.appcompat.R.id.action_mode_bar);
        return bar != null && bar.isShown();
    }

    private AlertDialog delete() {
        // performIdentifierAction is true only when the item was handled, so a missing or ignored
        // delete entry fails here.
        assertTrue(adapter.actionMode.getMenu().performIdentifierAction(R.id.item_delete, 0));
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static List<String> descriptions(List<ItemData> items) {
        List<String> result = new ArrayList<>();
        for (ItemData item : items) result.add(item.getDescription());
        return result;
    }

    @Test
    public void selectedRowsAreDeletedAfterConfirming() {
        startWith(3);
        assertTrue(row(0).performLongClick());
        assertTrue(flippedOver(0));
        assertTrue(actionModeShown());
        // A badge click adds row 2 to the selection that the long click on row 0 started, and row
        // 1 stays unselected.
        badge(2).performClick();
        assertTrue(flippedOver(2));
        assertFalse(flippedOver(1));
        // Confirming removes rows 0 and 2 from both the list and the database, and ends the action
        // mode.
        delete().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        layout();
        assertEquals(List.of("Day 2"), descriptions(listed()));
        assertEquals(List.of("Day 2"), descriptions(helper().getItemDao().queryForAll()));
        assertFalse(shown(summary).contains("No work times yet"));
        assertFalse(actionModeShown());

        row(0).performLongClick();
        delete().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        layout();
        assertEquals(0, listed().size());
        assertEquals(0, helper().getItemDao().countOf());
        assertTrue(shown(summary).contains("No work times yet"));
    }

    @Test
    public void cancellingOrEndingTheActionModeKeepsRowsAndDeselects() {
        startWith(2);
        row(1).performLongClick();
        badge(0).performClick();
        delete().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        layout();
        assertEquals(2, listed().size());
        assertEquals(2, helper().getItemDao().countOf());
        assertFalse(flippedOver(0));
        assertFalse(flippedOver(1));
        assertTrue(adapter.selectedPositions.isEmpty());
        assertFalse(actionModeShown());

        // A badge click with no action mode active selects the row and starts one again; the
        // finish call below needs adapter.actionMode to be set.
        badge(1).performClick();
        assertTrue(flippedOver(1));
        adapter.actionMode.finish();
        assertFalse(flippedOver(1));
        assertTrue(adapter.selectedPositions.isEmpty());
        assertFalse(actionModeShown());
    }
}
