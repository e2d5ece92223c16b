/*
 * Supplies a MaterialSpinner with six fixed break choices: no break, 15, 30, 45 and 60 minutes,
 * and a custom entry. Each BreakOption's toString gives the label shown, while its minutes field
 * carries the value. getItemText returns those minutes as plain digits rather than the label.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.gmail.royvandervegt.R;

import com.jaredrummler.materialspinner.MaterialSpinnerBaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class BreakDurationAdapter extends MaterialSpinnerBaseAdapter {
    // Break length in minutes: 0 means no break, -1 means a custom length
    public static class BreakOption {
        public final Context context;
        public int minutes = 0;

        public BreakOption(Context context, int minutes) {
            this.context = context;
            this.minutes = minutes;
        }

        /**
         * For example 30 minutes gives "30 " followed by the break_minutes string; 0 and -1 use
         * their own string resources instead.
         */
        @Override
        public String toString() {
            if (minutes == 0) {
                return context.getString(R.string.registration_break_no_break);
            } else if (minutes == -1) {
                return context.getString(R.string.registration_break_custom);
            } else {
                return minutes + " " + context.getString(R.string.break_minutes);
            }
        }
    }

    public ArrayList<BreakOption> items;

    public BreakDurationAdapter(Context context) {
        super(context);

        items = new ArrayList<>();
        // List order is spinner position order, so position 0 is no break and position 5 is the
        // custom entry.
        items.add(new BreakOption(context, 0));
        items.add(new BreakOption(context, 15));
        items.add(new BreakOption(context, 30));
        items.add(new BreakOption(context, 45));
        items.add(new BreakOption(context, 60));
        items.add(new BreakOption(context, -1));
    }

    // All break options
    @Override
    public List<BreakOption> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    // Minutes of the option at the given position, as text
    @Override
    public String getItemText(int position) {
        return Integer.toString(items.get(position).minutes);
    }

    // Option at the given position
    @Override
    public Object get(int position) {
        return items.get(position);
    }

    /**
     * Drop-down rows are built by the same getView as the closed spinner.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }
}
