package com.gmail.royvandervegt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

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
}
