/*
 * Opens the SQLite database "times" at schema version 5 through OrmLite, creates the item and
 * filter-value tables for a new database, and moves rows from older schemas into those tables on
 * upgrade. The two DAO getters create their DAO on first call and keep it in a public field for
 * later calls. Upgrading from version 2 reads the old registration table into memory before
 * onCreate builds the new tables. From versions 3 and 4 the item table is first renamed to
 * itemdata2, the tables are rebuilt, and every old row is copied back through an ItemData DAO.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.gmail.royvandervegt.model.FilterValue;
import com.gmail.royvandervegt.model.ItemData;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Database helper class used to manage the creation and upgrading of the database.
 *
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {


    /**
     * Raising this number makes Android call onUpgrade with the version stored on the device, and
     * that version picks the migration branch below.
     */
    private static final int DATABASE_VERSION = 5;

    /**
     * Null until getItemDao is first called; the upgrade branches for versions 3 and 4 fetch their
     * own DAO and leave this field unset.
     */
    public RuntimeExceptionDao<ItemData, Integer> itemDao;
    public RuntimeExceptionDao<FilterValue, Integer> filterValueDao;


    public DatabaseHelper(Context context) {
        super(context, "times", null, DATABASE_VERSION);
    }


    /**
     * The first call asks OrmLite for the DAO and later calls return the cached one, so the
     * per-row lookups in the version-4 upgrade don't fetch a new DAO each time.
     */
    public RuntimeExceptionDao<FilterValue, Integer> getFilterValueDao() {
        if (filterValueDao == null) {
            filterValueDao = getRuntimeExceptionDao(FilterValue.class);
        }
        return filterValueDao;
    }

    public RuntimeExceptionDao<ItemData, Integer> getItemDao() {
        if (itemDao == null) {
            itemDao = getRuntimeExceptionDao(ItemData.class);
        }
        return itemDao;
    }


    /**
     * Runs for a new database and is also called by the version-2 upgrade step. A SQLException is
     * wrapped in a RuntimeException because this override can't declare it.
     */
    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, ItemData.class);
            TableUtils.createTable(connectionSource, FilterValue.class);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        /*
         * Each step writes its version's rows straight as version 5 rows, so none falls through
         * into the next: the next one would read the new text dates as numbers.
         */
        switch (oldVersion) {
            // All rows are read and the cursor closed before onCreate, so the new tables are built
            // only once the old data is in memory.
            case 2:
                ArrayList<ItemData> data = new ArrayList<>();
                Cursor cursor = db.rawQuery("SELECT * FROM registration", null);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // getColumnIndexOrThrow throws IllegalArgumentException when the old table
                    // lacks the column, which aborts the upgrade.
                    int breakDuration = cursor.getInt(cursor.getColumnIndexOrThrow("breakduration"));
                    long startDate = cursor.getLong(cursor.getColumnIndexOrThrow("startdate"));
                    long endDate = cursor.getLong(cursor.getColumnIndexOrThrow("enddate"));
                    String description = cursor.getString(cursor.getColumnIndexOrThrow("description"));

                    ItemData entry = new ItemData(startDate, endDate, breakDuration, description);
                    // Rows of this version have no filter value.
                    entry.setFilterValue(null);

                    data.add(entry);
                    cursor.moveToNext();
                }
                cursor.close();

                // Builds itemdata and the filter-value table; the items are then inserted one by
                // one through the cached item DAO.
                onCreate(db, connectionSource);

                RuntimeExceptionDao<ItemData, Integer> itemDao = getItemDao();

                for (ItemData itemData : data) {
                    itemDao.create(itemData);
                }
                break;

            case 3:

                // Any earlier itemdata2 is dropped so the rename has a free name.
                db.execSQL("DROP TABLE IF EXISTS itemdata2;");
                // Renaming keeps the old rows under itemdata2, leaving the name itemdata free for
                // the table built next.
                db.execSQL("ALTER TABLE itemdata RENAME TO itemdata2;");

                // A failure here is only printed, and the copy loop below still runs.
                try {
                    TableUtils.createTable(connectionSource, ItemData.class);
                    TableUtils.createTable(connectionSource, FilterValue.class);
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                RuntimeExceptionDao<ItemData, Integer> newItemDao = getRuntimeExceptionDao(ItemData.class);
                Cursor itemCursor = db.query("itemdata2", null, null, null, null, null, null);
                itemCursor.moveToFirst();
                while (!itemCursor.isAfterLast()) {
                    String description = itemCursor.getString(itemCursor.getColumnIndexOrThrow("description"));
                    long startDate = itemCursor.getLong(itemCursor.getColumnIndexOrThrow("startdate"));
                    long endDate = itemCursor.getLong(itemCursor.getColumnIndexOrThrow("enddate"));
                    int breakDuration = itemCursor.getInt(itemCursor.getColumnIndexOrThrow("breakduration"));

                    ItemData item = new ItemData(startDate, endDate, breakDuration, description);
                    // Nothing is read for a filter value in this branch, so each copy is saved
                    // with none.
                    item.setFilterValue(null);
                    newItemDao.create(item);
                    itemCursor.moveToNext();
                }
                itemCursor.close();
                break;

            // Same rename and copy as for version 3, but each row's stored filter value id is
            // kept.
            case 4:
                db.execSQL("DROP TABLE IF EXISTS itemdata2;");
                db.execSQL("ALTER TABLE itemdata RENAME TO itemdata2;");

                try {
                    TableUtils.createTable(connectionSource, ItemData.class);
                    // createTableIfNotExists leaves an existing filter-value table and its rows in
                    // place, so the ids read below can still be looked up.
                    TableUtils.createTableIfNotExists(connectionSource, FilterValue.class);
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                RuntimeExceptionDao<ItemData, Integer> itemDao2 = getRuntimeExceptionDao(ItemData.class);
                Cursor cursor2 = db.query("itemdata2", null, null, null, null, null, null);
                cursor2.moveToFirst();
                while (!cursor2.isAfterLast()) {
                    String description = cursor2.getString(cursor2.getColumnIndexOrThrow("description"));
                    long startDate = cursor2.getLong(cursor2.getColumnIndexOrThrow("startdate"));
                    long endDate = cursor2.getLong(cursor2.getColumnIndexOrThrow("enddate"));
                    int breakDuration = cursor2.getInt(cursor2.getColumnIndexOrThrow("breakduration"));
                    int filterValueId = cursor2.getInt(cursor2.getColumnIndexOrThrow("filtervalueid"));

                    ItemData item = new ItemData(startDate, endDate, breakDuration, description);
                    // OrmLite's queryForId returns null when no filter value has that id, so such
                    // an item is saved with no filter value.
                    item.setFilterValue(getFilterValueDao().queryForId(filterValueId));
                    itemDao2.create(item);
                    cursor2.moveToNext();
                }
                cursor2.close();

                break;

            // Old versions other than 2, 3 and 4 are only logged; no table is changed.
            default:
                Log.e("DatabaseHelper", "Woah! Unknown database upgrade!");
        }

    }

}
