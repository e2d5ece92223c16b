/*
 * Checks that database files from older schema versions still open with their data. For versions 2
 * to 4, the test writes the "times" database by hand in that version's shape, stamps the version
 * number and closes it. It then opens the file through DatabaseHelper and reads back the single
 * row. Version 2 names the table registration and later versions name it itemdata. Only version 4
 * has the filter value column and table, so only there is a filter value expected.
 */
package com.gmail.royvandervegt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.gmail.royvandervegt.model.ItemData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.db.DatabaseHelper;

public class DatabaseUpgradeTest extends AppTest {

    private static final long START = 1704441600000L; // 2024-01-05 08:00 UTC

    @Test
    public void olderVersionsOpenWithTheirRows() {
        Context context = RuntimeEnvironment.getApplication();
        for (int version = 2; version <= 4; version++) {
            // Deleting the file first means each version starts from an empty file.
            context.deleteDatabase("times");
            SQLiteDatabase db = context.openOrCreateDatabase("times", 0, null);
            String table = version == 2 ? "registration" : "itemdata";
            db.execSQL("CREATE TABLE " + table + " (id INTEGER PRIMARY KEY, startdate INTEGER,"
                    + " enddate INTEGER, breakduration INTEGER, description TEXT"
                    + (version == 4 ? ", filtervalueid INTEGER)" : ")"));
            db.execSQL("INSERT INTO " + table + " VALUES (1, ?, ?, 30, 'first'"
                    + (version == 4 ? ", 7)" : ")"), new Object[] {START, START + 30600000L});
            if (version == 4) {
                db.execSQL("CREATE TABLE filtervalue (filtervalueid INTEGER PRIMARY KEY, filtervalue TEXT UNIQUE)");
                db.execSQL("INSERT INTO filtervalue VALUES (7, 'Client A')");
            }
            // setVersion stores SQLite's user_version, which is what the helper compares when it
            // opens the file.
            db.setVersion(version);
            db.close();

            DatabaseHelper helper = new DatabaseHelper(context);
            List<ItemData> items = helper.getItemDao().queryForAll();
            // The helper is closed before the next pass deletes the file.
            helper.close();
            assertEquals(1, items.size());
            ItemData item = items.get(0);
            // The "v" + version message names the failing schema version.
            assertEquals("v" + version, START, item.getStartMillis());
            assertEquals(START + 30600000L, item.getEndMillis());
            assertEquals(30, item.getBreakDuration());
            assertEquals("first", item.getDescription());
            if (version == 4) {
                assertEquals("Client A", item.getFilterValue().getFilterValue());
            } else {
                assertNull(item.getFilterValue());
            }
        }
    }
}
