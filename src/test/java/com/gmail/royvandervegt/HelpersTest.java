/*
 * Checks the utility methods against fixed inputs and StringAppender against a live summary
 * screen. Only the second test calls start(), because it needs resources and the summary's list
 * views.
 */
package com.gmail.royvandervegt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.PorterDuff;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import app.text.StringAppender;
import app.util.UiUtils;

public class HelpersTest extends AppTest {

    @Test
    public void uiUtilsComputeWhatTheySay() {
        // 135 minutes is 2 hours 15, giving "2:15". Hours are not wrapped at 24, so 1500 minutes
        // gives "25:00".
        assertEquals("2:15", UiUtils.formatDuration(135));
        assertEquals("0:05", UiUtils.formatDuration(5));
        assertEquals("25:00", UiUtils.formatDuration(1500));
        assertEquals("1,234.50", UiUtils.formatTwoDecimals(1234.5));
        // 10 + (20 − 10) × 0.25 = 12.5.
        assertEquals(12.5f, UiUtils.lerp(10, 20, 0.25f), 0f);
        int light = UiUtils.lightenColor(Color.argb(128, 100, 0, 255), 0.5f);
        // Each channel moves halfway to 255 and is truncated: red 100 gives 177, green 0 gives
        // 127, blue stays 255. Alpha is kept at 128.
        assertEquals(Color.argb(128, 177, 127, 255), light);
        assertEquals(PorterDuff.Mode.SRC_IN, UiUtils.toPorterDuffMode(5, PorterDuff.Mode.ADD));
        // A code with no mapping returns the default that was passed in.
        assertEquals(PorterDuff.Mode.ADD, UiUtils.toPorterDuffMode(7, PorterDuff.Mode.ADD));
        assertEquals("20240105T000000", com.gmail.royvandervegt.model.ItemData.DATE_TIME_FORMATTER
                .format(UiUtils.truncateToDay(UiUtils.parseDate("20240105T081530")).getTime()));
    }

    @Test
    public void stringAppenderBuildsItsTexts() {
        start();
        StringBuilder builder = new StringBuilder("<");
        StringAppender.appendResourceString(summary, R.string.export_total, builder, ">");
        assertEquals("<Total>", builder.toString());
        // A null object is written as the text "null".
        assertEquals("a null b", StringAppender.concatWithObject("a ", null, " b"));
        RecyclerView list = summary.summaryListView.getRecyclerView();
        String text = StringAppender.appendViewText(list, new StringBuilder());
        assertTrue(text.contains(", adapter:" + list.getAdapter() + ", layout:" + list.getLayoutManager()));
    }
}
