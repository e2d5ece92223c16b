/*
 * Declares one operation that exports work items for a date range and reports success.
 */
package app.csv.schema;

import com.gmail.royvandervegt.model.ItemData;

import java.util.GregorianCalendar;
import java.util.List;

public interface Exporter {
	boolean export(List<ItemData> items, GregorianCalendar startDate, GregorianCalendar endDate);
}
