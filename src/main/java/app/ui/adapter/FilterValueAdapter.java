/*
 * Fills an auto-complete drop-down with every FilterValue stored in the database, read once
 * through the shared DatabaseHelper when the adapter is created, so rows added later don't appear
 * in it.
 */
package app.ui.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.gmail.royvandervegt.R;
import com.gmail.royvandervegt.model.FilterValue;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import app.db.DatabaseHelper;

public class FilterValueAdapter extends ArrayAdapter<FilterValue> {
    public FilterValueAdapter(Context context) {
        super(context, R.layout.dropdown_autocomplete);

        DatabaseHelper helper = OpenHelperManager.getHelper(getContext(), DatabaseHelper.class);
        RuntimeExceptionDao<FilterValue, Integer> filterValueDao = helper.getFilterValueDao();

        addAll(filterValueDao.queryForAll());
    }
}
