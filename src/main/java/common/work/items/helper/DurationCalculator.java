/*
 * Persists one work item together with its optional filter value, and totals the worked
 * milliseconds of a list of items. saveItem first resolves the filter text to a stored
 * FilterValue, reusing one or creating one. It then links that value to the item before creating
 * or updating the item, so the value must exist first. Database failures come back as unchecked
 * exceptions. calculateTotalMillis needs no database and uses only the items' own times.
 */
package common.work.items.helper;

import com.gmail.royvandervegt.model.FilterValue;
import com.gmail.royvandervegt.model.ItemData;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.List;

/**
 * Saves items with their filter value, and sums the time worked.
 */
public class DurationCalculator {

    /**
     * Blank filter text leaves the item without a filter value. Otherwise the stored filter value
     * with that text is used, or a new one is created. The item is created, or updated when it
     * already has an id.
     */
    public static void saveItem(Dao<ItemData, Integer> itemDao, Dao<FilterValue, Integer> filterValueDao,
                                ItemData itemData, String filterText) {
        try {
            FilterValue filterValue = null;
            // A null filterText throws NullPointerException here. The check trims, but the lookup
            // and any new row use the text as given, so only an exact match is reused.
            if (!filterText.trim().isEmpty()) {
                // SelectArg binds the text as a query parameter. When several rows match, the
                // first one returned is used.
                List<FilterValue> stored = filterValueDao.queryBuilder().where()
                        .eq("filtervalue", new SelectArg(filterText)).query();
                if (stored.isEmpty()) {
                    filterValue = new FilterValue(filterText);
                    filterValueDao.create(filterValue);
                } else {
                    filterValue = stored.get(0);
                }
            }
            itemData.setFilterValue(filterValue);
            // An id of 0 is taken to mean the item has never been stored.
            if (itemData.id == 0) {
                itemDao.create(itemData);
            } else {
                itemDao.update(itemData);
            }
        } catch (SQLException e) {
            // When the filter value was just created and the item write then fails, the filter
            // value row stays in the database.
            throw new RuntimeException(e);
        }
    }

    /**
     * Worked time of all items in milliseconds: end minus start minus the break, summed.
     */
    public static long calculateTotalMillis(List<ItemData> items) {
        // An empty list gives 0.
        long total = 0;
        for (ItemData item : items) {
            // The break is in minutes and is scaled by ItemData.MILLIS_TO_MIN. The cast makes that
            // product a long, so a large break cannot overflow int. For example, 08:00 to 16:30
            // adds 30,600,000 ms before the break is taken off.
            total += item.getEndMillis() - item.getStartMillis()
                    - (long) item.getBreakDuration() * ItemData.MILLIS_TO_MIN;
        }
        return total;
    }
}
